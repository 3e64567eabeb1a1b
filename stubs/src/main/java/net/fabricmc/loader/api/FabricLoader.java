package net.fabricmc.loader.api;

import launcher.Launcher;

/** Stand-in for Fabric Loader's FabricLoader: the mods are those the host has loaded. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return Launcher.installed(id);
    }
}
