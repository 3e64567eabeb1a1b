package net.minecraftforge.fml;

import launcher.Launcher;

/** Stand-in for Forge's ModList: the mods are those the host has loaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return Launcher.installed(modId);
    }
}
