package com.pedro.dominotrees.domino;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared logger for the domino module. */
public final class DominoLog {
    /**
     * Uses the same name as DominoTreesFabric.MOD_ID, so both classes log under one logger name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("dominotrees");

    private DominoLog() {
    }
}
