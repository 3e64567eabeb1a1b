package com.pichau.timbertales.tree;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Stand-in for Timber Tales' TreeScan: one tree's blocks, found from the cut at {@code base}. */
public record TreeScan(BlockPos base, List<BlockPos> logs, List<BlockPos> leaves, List<BlockPos> vines) {
    public int logCount() {
        return logs.size();
    }

    public int leafCount() {
        return leaves.size();
    }

    public int vineCount() {
        return vines.size();
    }
}
