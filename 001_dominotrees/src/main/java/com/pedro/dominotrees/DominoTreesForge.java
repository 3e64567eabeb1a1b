package com.pedro.dominotrees;

import com.mojang.logging.LogUtils;
import com.pedro.dominotrees.domino.DominoBridges;
import com.pedro.dominotrees.domino.DominoHandler;
import com.pedro.dominotrees.timbertales.TimberTalesDomino;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Forge 26.2 entry point. On load it wires the active compatibility bridges into the shared
 * DominoBridges registry.
 */
@Mod(DominoTreesForge.MOD_ID)
public class DominoTreesForge {
    public static final String MOD_ID = "dominotrees";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DominoTreesForge(FMLJavaModLoadingContext context) {
        // Without Timber Tales the constructor returns early, so TimberTalesDomino is never
        // referenced and neither bridge is assigned here.
        if (!ModList.get().isLoaded(Compat.TIMBER_TALES_ID)) {
            LOGGER.warn("[DominoTrees] Timber Tales is not installed - the domino effect has nothing to act on.");
            return;
        }

        // These assignments are what activate the bridges; the success message is logged only
        // after them.
        DominoBridges.timberTales = TimberTalesDomino.BRIDGE;
        if (ModList.get().isLoaded(Compat.DYNAMIC_TREES_ID)) DominoBridges.dynamicTrees = DominoHandler.BRIDGE;

        LOGGER.info("[DominoTrees] Loaded (Forge 26.2) - domino effect active for: Timber Tales.");
    }
}
