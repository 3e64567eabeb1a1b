package com.dtteam.dynamictrees.tree;

import com.dtteam.dynamictrees.tree.species.Species;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Dynamic Trees' TreeHelper. */
public final class TreeHelper {
    private TreeHelper() {
    }

    /** True for Dynamic Trees' own leaves. */
    public static boolean isLeaves(BlockState state) {
        return state.getBlock() == Species.OAK.leaves;
    }
}
