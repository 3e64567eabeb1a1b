/*
 * Entry point registered under MOD_ID; the constructor receives the mod event bus but only logs
 * one line, and LOGGER is shared with the domino code.
 */
package com.pedro.dominotrees;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(DominoTrees.MOD_ID)
public class DominoTrees {
    public static final String MOD_ID = "dominotrees";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DominoTrees(IEventBus modEventBus) {
        LOGGER.info("[DominoTrees] Carregado — efeito dominó de árvores ativo.");
    }
}
