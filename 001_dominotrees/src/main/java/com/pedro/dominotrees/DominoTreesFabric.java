package com.pedro.dominotrees;

import com.pedro.dominotrees.domino.DominoBridges;
import com.pedro.dominotrees.timbertales.TimberTalesDomino;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point. Wires the Timber Tales bridge when Timber Tales is installed.
 */
public class DominoTreesFabric implements ModInitializer {
    public static final String MOD_ID = "dominotrees";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Gating by mod presence: without Timber Tales there's nothing to wire up.
        if (Compat.timberTales()) {
            // This is the only place the Timber Tales bridge is set, so without Timber Tales it
            // stays null. This entry point never sets the DynamicTrees bridge.
            DominoBridges.timberTales = TimberTalesDomino.BRIDGE;
            LOGGER.info("[DominoTrees] Loaded (Fabric 26.3) - domino effect active for: Timber Tales.");
        } else {
            LOGGER.warn("[DominoTrees] Timber Tales is not installed - the domino effect has nothing to act on.");
        }
    }
}
