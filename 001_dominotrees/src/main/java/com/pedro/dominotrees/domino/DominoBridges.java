package com.pedro.dominotrees.domino;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reference cells for the per-mod adapters. Each stays null when its mod's
 * adapter has not been set.
 */
public final class DominoBridges {
    /**
     * Plain static fields, read on every fall-collision check. Readers copy a field to a local
     * before the null check.
     */
    private DominoBridges() {}

    /** Dynamic Trees adapter: recognises branches and handles a branch being hit. */
    public static DynamicTreesSide dynamicTrees;

    /** Timber Tales: classifies natural-tree trunks and starts their falling animation. */
    public static TimberTalesSide timberTales;

    /**
     * toppledBases is the falling tree's own set. Implementations add each base they topple so
     * that one fall never queues the same tree twice.
     */
    public interface TimberTalesSide {
        /** True if {@code state} is a trunk log of a natural tree (not a cut stump). */
        boolean isNaturalTreeLog(Level level, BlockPos pos, BlockState state, Object faller);

        /** Topple the tree whose trunk contains {@code hitPos} the way the hit tree is falling. */
        void onTrunkHit(Level level, BlockPos hitPos, Direction fallDir, int fallingHeight, Set<BlockPos> toppledBases);
    }

    /**
     * isBranch is checked before any leaf or log test, so a branch that also counts as a log is
     * handled as a branch.
     */
    public interface DynamicTreesSide {
        /** True if {@code state} is a DynamicTrees branch. */
        boolean isBranch(BlockState state);

        /** A DynamicTrees branch at {@code pos} was struck by a falling trunk. */
        void onBranchHit(Level level, BlockPos pos, Direction fallDir, int fallingHeight, Set<BlockPos> toppledBases);
    }
}
