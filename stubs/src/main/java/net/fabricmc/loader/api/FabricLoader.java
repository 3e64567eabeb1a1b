package net.fabricmc.loader.api;

import java.util.List;

/**
 * Stand-in for Fabric Loader's FabricLoader. The host lists the mods it has loaded in the system
 * property {@code host.mods}, comma-separated.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return List.of(System.getProperty("host.mods", "").split(",")).contains(id);
    }
}
