package com.pedro.dominotrees.domino;

/**
 * Pure domino logic - no mod or version calls. A fall topples a neighbour
 * only if the neighbour isn't meaningfully taller than the falling tree (so
 * small trees can't knock over tall ones).
 */
public final class DominoRules {
    private DominoRules() {
    }

    /** Master switch - flip false to disable the effect everywhere. */
    public static boolean enableDomino = true;

    /**
     * Max height a struck part may exceed the falling one and still topple.
     * 0 = only equal/shorter parts fall (strict). A small positive number lets
     * slightly-taller trunks fall.
     */
    public static final int SAME_SIZE_TOLERANCE = 2;

    /** Runaway safeguard: most topples triggered by one fall. */
    public static final int MAX_TOPPLES_PER_FALL = 16;

    /** Runaway safeguard: how far a trunk scan walks. */
    public static final int MAX_TRUNK_SCAN = 32;

    /**
     * True if a part of {@code neighborHeight} may be toppled by a fall of
     * {@code fallingHeight}: topple iff the part is no more than
     * {@link #SAME_SIZE_TOLERANCE} taller than the falling part.
     */
    public static boolean canTopple(int neighborHeight, int fallingHeight) {
        // Example: a falling height of 5 topples neighbours up to 7 tall but not 8. A height of 0
        // always topples, because falls are at least 1 tall.
        return neighborHeight <= fallingHeight + SAME_SIZE_TOLERANCE;
    }
}
