package com.pichau.timbertales.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Timber Tales' TreeScanner. */
public final class TreeScanner {
    private TreeScanner() {
    }

    /**
     * The logs joined to {@code base} at and above it, up to {@code maxLogs}, and the leaves and
     * vines that touch them.
     */
    public static TreeScan scanFromCut(Level level, BlockPos base, int maxLogs) {
        List<BlockPos> logs = new ArrayList<>();
        List<BlockPos> leaves = new ArrayList<>();
        List<BlockPos> vines = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>(List.of(base.immutable()));
        if (TreeCompatibility.isLog(level.getBlockState(base))) logs.add(base.immutable());
        for (int i = 0; i < logs.size(); i++) {
            BlockPos log = logs.get(i);
            for (BlockPos near : BlockPos.betweenClosed(log.getX() - 1, log.getY() - 1, log.getZ() - 1,
                    log.getX() + 1, log.getY() + 1, log.getZ() + 1)) {
                if (near.getY() < base.getY() || !seen.add(near)) continue;
                BlockState state = level.getBlockState(near);
                if (TreeCompatibility.isLog(state)) {
                    if (logs.size() < maxLogs) logs.add(near);
                } else if (TreeCompatibility.isLeaves(state)) {
                    leaves.add(near);
                } else if (state.getBlock() == Blocks.VINE) {
                    vines.add(near);
                }
            }
        }
        return new TreeScan(base.immutable(), logs, leaves, vines);
    }
}
