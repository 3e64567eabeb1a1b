package com.pichau.timbertales.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Timber Tales' TreeCompatibility: which blocks count as logs and leaves, its own and other mods'. */
public final class TreeCompatibility {
    /** The stump a cut leaves behind. */
    public static final Block CUT_STUMP = new Block("timber_tales:cut_stump", true);

    private TreeCompatibility() {
    }

    public static boolean isLog(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.OAK_LOG || block == CUT_STUMP || block instanceof BranchBlock;
    }

    public static boolean isLeaves(BlockState state) {
        return state.getBlock() instanceof LeavesBlock;
    }

    public static boolean isCutVisual(BlockState state) {
        return state.getBlock() == CUT_STUMP;
    }
}
