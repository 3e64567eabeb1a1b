package com.pedro.dominotrees;

import com.mojang.logging.LogUtils;
import com.pedro.dominotrees.domino.DominoBridges;
import com.pedro.dominotrees.domino.DominoHandler;
import com.pedro.dominotrees.timbertales.TimberTalesDomino;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Domino Trees - the actual toppling is delegated to Timber Tales (via a DominoBridge),
 * so the mod only activates when Timber Tales is installed.
 */
@Mod(DominoTrees.MOD_ID)
public class DominoTrees {
    public static final String MOD_ID = "dominotrees";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DominoTrees(IEventBus modEventBus) {
        // Without Timber Tales the constructor stops here, so neither bridge is assigned and
        // nothing else is set up.
        if (!ModList.get().isLoaded(Compat.TIMBER_TALES_ID)) {
            LOGGER.warn("[DominoTrees] Timber Tales is not installed - the domino effect has nothing to act on.");
            return;
        }
        // TimberTalesDomino is only referenced once the check above has passed.
        DominoBridges.timberTales = TimberTalesDomino.BRIDGE;
        if (ModList.get().isLoaded(Compat.DYNAMIC_TREES_ID)) DominoBridges.dynamicTrees = DominoHandler.BRIDGE;
        LOGGER.info("[DominoTrees] Loaded (NeoForge 26.2) - domino effect active for: Timber Tales.");
    }
}
