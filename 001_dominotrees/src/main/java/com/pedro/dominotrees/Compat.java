/*
 * Reports whether the Dynamic Trees and Timber Tales mods are loaded by asking FabricLoader on
 * every call, with nothing cached.
 */
package com.pedro.dominotrees;

import net.fabricmc.loader.api.FabricLoader;

/** Mod-presence checks through FabricLoader. */
public final class Compat {
    /**
     * An id that differs from the mod's declared id makes its check return false even when that
     * mod is installed.
     */
    public static final String DYNAMIC_TREES_ID = "dynamictrees";
    public static final String TIMBER_TALES_ID = "timber_tales";

    private Compat() {
    }

    public static boolean dynamicTrees() {
        return FabricLoader.getInstance().isModLoaded(DYNAMIC_TREES_ID);
    }

    public static boolean timberTales() {
        return FabricLoader.getInstance().isModLoaded(TIMBER_TALES_ID);
    }
}
