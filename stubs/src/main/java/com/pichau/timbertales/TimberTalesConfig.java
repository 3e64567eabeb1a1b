package com.pichau.timbertales;

import java.util.function.IntSupplier;

/** Stand-in for Timber Tales' config: the two values the mods read, at their defaults here. */
public final class TimberTalesConfig {
    /** Most logs one tree scan takes. */
    public static final IntSupplier MAX_SCANNED_LOGS = () -> 256;
    /** Fewest logs a tree needs to fall as one. */
    public static final IntSupplier MIN_LOGS_FOR_TREE_FALL = () -> 3;

    private TimberTalesConfig() {
    }
}
