package com.pichau.timbertales.tree;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/** Stand-in for Timber Tales' FallingTreeManager: the trees falling in each level, ticked by the server. */
public class FallingTreeManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<ActiveTree> trees = new ArrayList<>();

    /**
     * Takes the scanned tree out of the world, leaving {@code replacements} where it names a
     * block, and starts it falling toward {@code dir}.
     */
    public void startOrQueue(ServerLevel level, TreeScan scan, Direction dir, Map<BlockPos, BlockState> replacements) {
        trees.add(new ActiveTree(level, scan, dir, replacements));
    }

    /** Ticks the trees falling in {@code level}; a tree that has landed is done. */
    public void tick(ServerLevel level) {
        trees.removeIf(tree -> tree.level == level && tree.tick());
    }

    public boolean isIdle() {
        return trees.isEmpty();
    }

    private static final class ActiveTree {
        private final ServerLevel level;
        private final BlockPos base;
        private final Direction dir;
        private final List<Segment> visuals = new ArrayList<>();
        private final int logCount;
        private int age;
        private boolean landed;

        ActiveTree(ServerLevel level, TreeScan scan, Direction dir, Map<BlockPos, BlockState> replacements) {
            this.level = level;
            this.base = scan.base();
            this.dir = dir;
            this.logCount = scan.logCount();
            take(scan.logs(), Kind.LOG, replacements);
            take(scan.leaves(), Kind.LEAVES, replacements);
            take(scan.vines(), Kind.VINE, replacements);
            LOGGER.info("Timber Tales tree at {} falls {} ({} logs)", base, dir, logCount);
        }

        private void take(List<BlockPos> blocks, Kind kind, Map<BlockPos, BlockState> replacements) {
            for (BlockPos pos : blocks) {
                visuals.add(new Segment(kind, pos.getX() - base.getX(), pos.getY() - base.getY(), pos.getZ() - base.getZ()));
                level.setBlock(pos, replacements.getOrDefault(pos, Blocks.AIR.defaultBlockState()));
            }
        }

        /** Ages the fall a tick; true once the tree has landed, on a hit or flat, and settled. */
        boolean tick() {
            age++;
            if (!collidesWithSolid(level, fallingAngleAt(age), 0) && fallingAngleAt(age) < 90) return false;
            landed = true;
            int drop = 0;
            while (drop < 16 && canMoveDown(level, -drop)) drop++;
            int loose = 0;
            for (Segment segment : visuals) {
                if (segment.kind != Kind.LOG && canDetachedSegmentMoveDown(level, segment, -drop)) loose++;
            }
            LOGGER.info("Timber Tales tree from {} landed at {} degrees, {} blocks lower, {} loose pieces falling on",
                    base, fallingAngleAt(age), drop, loose);
            return true;
        }

        /** Degrees from upright, speeding up, at the given age. */
        private double fallingAngleAt(int age) {
            return Math.min(90, 0.25 * age * age);
        }

        private double fallDirX() {
            return dir.getStepX();
        }

        private double fallDirZ() {
            return dir.getStepZ();
        }

        /** Anything with a collision shape stops a falling tree, leaves aside. */
        private static boolean isFallBlockingBlock(ServerLevel level, BlockPos pos, BlockState state) {
            return !state.getCollisionShape(level, pos).isEmpty() && !TreeCompatibility.isLeaves(state);
        }

        private boolean collidesWithSolid(ServerLevel level, double angle, double offset) {
            for (Segment segment : visuals) {
                if (segment.kind != Kind.LOG) continue;
                BlockPos pos = cell(segment, angle, offset);
                if (isFallBlockingBlock(level, pos, level.getBlockState(pos))) return true;
            }
            return false;
        }

        private boolean canMoveDown(ServerLevel level, double offset) {
            for (Segment segment : visuals) {
                if (segment.kind != Kind.LOG) continue;
                BlockPos pos = cell(segment, fallingAngleAt(age), offset - 1);
                if (isFallBlockingBlock(level, pos, level.getBlockState(pos))) return false;
            }
            return true;
        }

        private boolean canDetachedSegmentMoveDown(ServerLevel level, Segment segment, double offset) {
            BlockPos pos = cell(segment, fallingAngleAt(age), offset - 1);
            return !isFallBlockingBlock(level, pos, level.getBlockState(pos));
        }

        /**
         * The block a segment is in when the tree has turned {@code angle} degrees about the
         * bottom edge of its base on the fall side, and moved {@code offset} blocks up.
         */
        private BlockPos cell(Segment segment, double angle, double offset) {
            double radians = Math.toRadians(angle);
            double along = segment.dx * fallDirX() + segment.dz * fallDirZ() - 0.5;
            double up = segment.up + 0.5;
            double turnedAlong = 0.5 + along * Math.cos(radians) + up * Math.sin(radians);
            double turnedUp = up * Math.cos(radians) - along * Math.sin(radians) + offset;
            double x = base.getX() + 0.5 + (fallDirX() == 0 ? segment.dx : turnedAlong * fallDirX());
            double z = base.getZ() + 0.5 + (fallDirZ() == 0 ? segment.dz : turnedAlong * fallDirZ());
            return new BlockPos((int) Math.floor(x), (int) Math.floor(base.getY() + turnedUp), (int) Math.floor(z));
        }
    }

    private enum Kind {
        LOG, LEAVES, VINE
    }

    /** One block of a falling tree, where it stood from the base; {@code up} is its height above it. */
    private record Segment(Kind kind, int dx, double up, int dz) {
    }
}
