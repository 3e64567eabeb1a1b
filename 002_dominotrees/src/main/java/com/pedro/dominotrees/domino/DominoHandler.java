/*
 * Knocks over shorter neighbouring Dynamic Trees trees for a falling tree entity. onTrunkCollision
 * rebuilds the falling trunk's line from the entity's rotation and destruction data, then sweeps a
 * small box along it one segment at a time. For each branch block near a box it walks down to that
 * tree's base, measures the trunk, and destroys the tree if it is shorter than the falling one. A
 * per-call set of bases keeps one tree from being toppled twice, and counting stops the call after
 * MAX_TOPPLES_PER_HIT successful topples.
 */
package com.pedro.dominotrees.domino;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.tree.TreeHelper;
import com.pedro.dominotrees.DominoTrees;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class DominoHandler {

    /**
     * Public mutable switch; when false, onTrunkCollision returns before reading anything.
     */
    public static boolean enableDomino = true;
    /**
     * Counts only topples that succeeded within one onTrunkCollision call.
     */
    private static final int MAX_TOPPLES_PER_HIT = 16;

    /**
     * Bounds both the downward base search and the upward height count.
     */
    private static final int MAX_TRUNK_SCAN = 32;

    private DominoHandler() {}

    public static void onTrunkCollision(FallingTreeEntity entity) {
        if (!enableDomino) return;
        Level level = entity.level();
        // Blocks are only changed on the server side of the level.
        if (level == null || level.isClientSide) return;

        BranchDestructionData data = entity.getDestroyData();
        Direction toolDir = data.toolDir;
        int fallingHeight = data.trunkHeight;

        float actingAngle = toolDir.getAxis() == Direction.Axis.X ? entity.getYRot() : entity.getXRot();
        int offsetX = toolDir.getStepX();
        int offsetZ = toolDir.getStepZ();
        // toolDir is horizontal, so one step is 0 and the other is ±1, and the OR gives that
        // signed step; h is the sideways lean per block and v the vertical rise per block.
        float h = Mth.sin((float) Math.toRadians(actingAngle)) * (offsetX | offsetZ);
        float v = Mth.cos((float) Math.toRadians(actingAngle));

        // Upright (h=0, v=1) the x offset is -0.5+0.5=0 and ybase is Y+0.5; lying flat along +X
        // (h=1, v=0) it is -0.5+0.5=0 again, with ybase at Y-0.5.
        float xbase = (float) (entity.getX() + offsetX * (-0.5f + v * 0.5f + h * 0.5f));
        float ybase = (float) (entity.getY() - h * 0.5f + v * 0.5f);
        float zbase = (float) (entity.getZ() + offsetZ * (-0.5f + v * 0.5f + h * 0.5f));

        // Only the sweep is capped at 24 segments; the height comparison below still uses the full
        // fallingHeight.
        int trunkHeight = Math.min(fallingHeight, 24);
        // Branch radius is in sixteenths of a block, so radius 8 gives a largest half-width of
        // 0.5.
        float maxRadius = data.getBranchRadius(0) / 16f;

        Set<BlockPos> toppledBases = new HashSet<>();
        int topples = 0;

        for (int segment = 0; segment < trunkHeight; segment++) {
            float segX = xbase + h * segment * offsetX;
            float segY = ybase + v * segment;
            float segZ = zbase + h * segment * offsetZ;

            float tex = 1f / 16f;
            // The box grows with the segment: segment 0 gives 2/16, segment 3 gives 8/16, never
            // past maxRadius.
            float half = Mth.clamp(tex * (segment + 1) * 2f, tex, maxRadius);

            AABB box = new AABB(
                    segX - half, segY - half, segZ - half,
                    segX + half, segY + half, segZ + half);

            // The scanned block range is the box rounded outward plus one block on every side.
            for (BlockPos pos : BlockPos.betweenClosed(
                    (int) Math.floor(box.minX) - 1, (int) Math.floor(box.minY) - 1, (int) Math.floor(box.minZ) - 1,
                    (int) Math.ceil(box.maxX) + 1, (int) Math.ceil(box.maxY) + 1, (int) Math.ceil(box.maxZ) + 1)) {

                BlockState state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof BranchBlock branch)) continue;

                BlockPos base = findTrunkBase(level, pos);
                // A null base means the branch is a limb resting on air or leaves, so it is
                // skipped.
                if (base == null || toppledBases.contains(base)) continue;

                int neighborHeight = measureTrunkHeight(level, base);

                // so derruba vizinhas mais baixas que a arvore que cai
                if (neighborHeight >= fallingHeight) continue;

                toppledBases.add(base.immutable());
                // The counter rises only when topple returns true, so failed attempts never use up
                // the limit.
                if (topple(level, branch, base, toolDir) && ++topples >= MAX_TOPPLES_PER_HIT) return;
            }
        }
    }

    /**
     * If no non-branch block is found within 32 steps, this returns the position 32 blocks below.
     * A limb, with air or leaves beneath it, has no base of its own: this returns null.
     */
    private static BlockPos findTrunkBase(Level level, BlockPos branchPos) {
        BlockPos.MutableBlockPos cursor = branchPos.mutable();
        for (int i = 0; i < MAX_TRUNK_SCAN; i++) {
            BlockState below = level.getBlockState(cursor.below());
            if (!(below.getBlock() instanceof BranchBlock)) {
                // Otherwise the lowest branch block, standing on something solid, is the base.
                return below.isAir() || TreeHelper.isLeaves(below) ? null : cursor.immutable();
            }
            cursor.move(Direction.DOWN);
        }
        return cursor.immutable();
    }

    private static int measureTrunkHeight(Level level, BlockPos base) {
        int height = 0;
        BlockPos.MutableBlockPos cursor = base.mutable();
        // Counts consecutive branch blocks upward, the base included, stopping at 32.
        while (height < MAX_TRUNK_SCAN && level.getBlockState(cursor).getBlock() instanceof BranchBlock) {
            height++;
            cursor.move(Direction.UP);
        }
        return height;
    }

    private static boolean topple(Level level, BranchBlock branch, BlockPos base, Direction toolDir) {
        try {
            // The falling tree's toolDir is passed on, so the neighbour's destruction data carries
            // the same direction.
            BranchDestructionData destroyData = branch.destroyBranchFromNode(
                    level, base, toolDir, false, null);
            // A missing result or species counts as not toppled.
            if (destroyData == null || destroyData.species == null) return false;

            List<ItemStack> woodDrops = new ArrayList<>(
                    destroyData.species.getBranchesDrops(level, destroyData.woodVolume));
            // The neighbour's wood drops go with it, and it is dropped with the HARVEST destroy
            // type.
            FallingTreeEntity.dropTree(
                    level, destroyData, woodDrops, FallingTreeEntity.DestroyType.HARVEST);
            return true;
        } catch (Exception e) {
            DominoTrees.LOGGER.warn("[DominoTrees] Falha ao derrubar vizinha em {}: {}", base, e.toString());
            return false;
        }
    }
}
