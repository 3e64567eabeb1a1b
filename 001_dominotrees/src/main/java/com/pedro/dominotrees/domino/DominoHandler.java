package com.pedro.dominotrees.domino;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.tree.TreeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The core domino-topple logic, invoked when a falling tree's collision test reports a hit.
 *
 * <p>The falling trunk is swept segment by segment. Branches of other trees in the sweep either
 * topple their tree (if it is eligible) or get broken, leaves are destroyed, and any other block
 * with a collision shape inside the sweep counts as a solid hit.
 */
public final class DominoHandler {

    /** Largest branch radius that the sweep breaks when the struck tree is not toppled. */
    private static final int PATH_BREAK_MAX_RADIUS = 4;

    /**
     * Trunk base positions already toppled by each falling tree, so a single falling tree
     * topples each neighbor at most once. Weakly keyed on the {@link FallingTreeEntity}, and
     * synchronized, as the client and integrated-server threads both run the collision hook.
     */
    private static final Map<FallingTreeEntity, Set<BlockPos>> toppledByEntity =
            Collections.synchronizedMap(new WeakHashMap<>());

    private DominoHandler() {}

    /** Entry point for the {@code testCollision} mixin hook. Returns {@code true} if tree parts
     *  were hit and no solid block was in the sweep, so the collision should be ignored;
     *  {@code false} otherwise. */
    public static boolean onTrunkCollision(final FallingTreeEntity trunk) {
        // When domino is disabled, returning false keeps the original hit, so the fall stops as it
        // normally would.
        if (!DominoRules.enableDomino) return false;

        final Level level = trunk.level();
        if (level == null) return false;
        final boolean server = !level.isClientSide();

        final BranchDestructionData destroyData = trunk.getDestroyData();
        final Direction toolDir = destroyData.toolDir;
        final int fallingHeight = destroyData.trunkHeight;

        // The fall angle is read from yaw for X-axis tool directions and from pitch otherwise.
        final float rotation = toolDir.getAxis() == Direction.Axis.X ? trunk.getYRot() : trunk.getXRot();

        final int offsetX = toolDir.getStepX();
        final int offsetZ = toolDir.getStepZ();
        // For a horizontal direction one step is ±1 and the other 0, so the OR gives the sign:
        // east (1|0) gives 1, west (-1|0) gives -1.
        final float nearComponent = Mth.sin((float) Math.toRadians(rotation)) * (offsetX | offsetZ);
        final float upDisplace = Mth.cos((float) Math.toRadians(rotation));
        // At rotation 0 (upDisplace 1, nearComponent 0) this gives the trunk's x and z and y +
        // 0.5; at 90° toward east it gives the trunk's x and y - 0.5.
        final float x = (float) (trunk.getX() + offsetX * (-0.5f + 0.5f * upDisplace + 0.5f * nearComponent));
        final float y = (float) (trunk.getY() - 0.5f * nearComponent + 0.5f * upDisplace);
        final float z = (float) (trunk.getZ() + offsetZ * (-0.5f + 0.5f * upDisplace + 0.5f * nearComponent));

        // The sweep never goes beyond 24 segments, however tall the falling trunk is.
        final int maxDepth = Math.min(fallingHeight, 24);
        // The branch radius is in sixteenths of a block, so radius 8 gives a half-width of at most
        // 0.5.
        final float maxDist = destroyData.getBranchRadius(0) / 16f;

        // The set is kept per falling entity across calls, so a neighbor toppled on an earlier
        // tick is not toppled again.
        final Set<BlockPos> toppledBases = toppledByEntity.computeIfAbsent(trunk, t -> new HashSet<>());
        boolean hitTree = false;
        boolean hitNonTree = false;

        for (int i = 0; i < maxDepth; ++i) {
            final float tx = x + nearComponent * i * offsetX;
            final float ty = y + upDisplace * i;
            final float tz = z + nearComponent * i * offsetZ;

            // The half-width grows 0.125 per segment (i=0 gives 0.125, i=3 gives 0.5) and is
            // capped at maxDist.
            final float width = Mth.clamp(0.0625f * (i + 1) * 2.0f, 0.0625f, maxDist);
            final AABB box = new AABB(tx - width, ty - width, tz - width,
                    tx + width, ty + width, tz + width);

            // The scan reaches one block past the box on every side, so tree parts count even near
            // the box; solids count only when they intersect it.
            for (final BlockPos checkPos : BlockPos.betweenClosed(
                    (int) Math.floor(box.minX) - 1, (int) Math.floor(box.minY) - 1, (int) Math.floor(box.minZ) - 1,
                    (int) Math.ceil(box.maxX) + 1, (int) Math.ceil(box.maxY) + 1, (int) Math.ceil(box.maxZ) + 1)) {

                final BlockState state = level.getBlockState(checkPos);
                if (state.isAir()) continue;
                final Block block = state.getBlock();

                if (block instanceof BranchBlock branchBlock) {
                    hitTree = true;
                    // hitTree is set before this check, so client and server return the same
                    // result while only the server changes the world.
                    if (!server) continue;
                    handleBranchInPath(level, checkPos, state, branchBlock,
                            toolDir, fallingHeight, toppledBases, destroyData.cutPos);
                } else if (TreeHelper.isLeaves(state) || block instanceof LeavesBlock) {
                    hitTree = true;
                    // Positions from betweenClosed are copied with immutable() before use, so a
                    // kept position does not change as the loop advances.
                    if (server) level.destroyBlock(checkPos.immutable(), true);
                } else {
                    final DominoBridges.TimberTalesSide tt = DominoBridges.timberTales;
                    if (tt != null && tt.isNaturalTreeLog(level, checkPos, state, trunk)) {
                        hitTree = true;
                        if (server) tt.onTrunkHit(level, checkPos, toolDir.getOpposite(), fallingHeight, toppledBases);
                        // Logs claimed by the TimberTales bridge never count as solid hits.
                        continue;
                    }
                    if (!state.getCollisionShape(level, checkPos).isEmpty()) {
                        final AABB blockBox = new AABB(checkPos);
                        if (box.intersects(blockBox)) {
                            // A real solid (stone/dirt/fence/etc.) inside the sweep — stop the fall
                            hitNonTree = true;
                        }
                    }
                }
            }
        }

        // Ignore the collision only if tree parts were hit and nothing solid was in the sweep.
        return hitTree && !hitNonTree;
    }

    /**
     * Resolves which trunk base a branch hit belongs to and either topples it (if eligible)
     * or breaks the struck branch (if it is small enough).
     */
    private static void handleBranchInPath(final Level level, final BlockPos hitBlockPos, final BlockState state,
                                            final BranchBlock branch, final Direction fallingDir,
                                            final int fallingHeight, final Set<BlockPos> toppledBases,
                                            final BlockPos cutPos) {
        // Find the trunk base of this tree via straight-down walk.
        final BlockPos baseTrunkPos = findTrunkBase(level, hitBlockPos);
        // Skip the falling tree's own trunk: its base lies in the same (x,z) column as cutPos.
        if (baseTrunkPos != null && cutPos != null
                && baseTrunkPos.getX() == cutPos.getX() && baseTrunkPos.getZ() == cutPos.getZ()) {
            // The falling tree's own branches are neither toppled nor broken.
            return;
        }
        // A limb or an already toppled base falls through to the small-branch break below.
        if (baseTrunkPos != null && !toppledBases.contains(baseTrunkPos)) {
            final int neighborHeight = measureTrunkHeight(level, baseTrunkPos);
            if (DominoRules.canTopple(neighborHeight, fallingHeight)) {
                // There are at most 16 topples per falling tree. Past that cap an eligible tree is
                // left whole, because the return below skips the break.
                if (toppledBases.size() < DominoRules.MAX_TOPPLES_PER_FALL) {
                    toppledBases.add(baseTrunkPos.immutable());
                    topple(level, branch, baseTrunkPos, fallingDir);
                }
                return;
            }
        }
        // Not eligible to topple (or a limb, or already toppled) — destroy the struck branch, but only
        // small branches (radius ≤ PATH_BREAK_MAX_RADIUS) so the main trunk isn't vaporized.
        if (branch.getRadius(state) <= PATH_BREAK_MAX_RADIUS) {
            // Branches thicker than PATH_BREAK_MAX_RADIUS stay in place.
            level.destroyBlock(hitBlockPos.immutable(), true);
        }
    }

    /**
     * Walks downward from the hit block while the block below is a branch, for at most 32 steps,
     * and returns the lowest position reached, or {@code null} when that is a limb.
     */
    private static BlockPos findTrunkBase(final Level level, final BlockPos hitPos) {
        // A limb has air or leaves beneath it, so it has no trunk base of its own. For columns
        // taller than 32 the result can sit above the real base.
        final BlockPos.MutableBlockPos mp = hitPos.mutable();
        for (int i = 0; i < DominoRules.MAX_TRUNK_SCAN; ++i) {
            final BlockPos below = mp.below();
            final BlockState belowState = level.getBlockState(below);
            if (!(belowState.getBlock() instanceof BranchBlock)) {
                if (belowState.isAir() || TreeHelper.isLeaves(belowState)
                        || belowState.getBlock() instanceof LeavesBlock) return null;
                break;
            }
            mp.move(Direction.DOWN);
        }
        return mp.immutable();
    }

    /** Returns how many branch blocks are stacked vertically from {@code trunkBase} (at most 32). */
    private static int measureTrunkHeight(final Level level, final BlockPos trunkBase) {
        // The base block itself counts, and only the straight vertical column is measured, so side
        // branches end the count.
        int height = 0;
        final BlockPos.MutableBlockPos mp = trunkBase.mutable();
        for (int i = 0; i < DominoRules.MAX_TRUNK_SCAN; ++i) {
            final BlockState state = level.getBlockState(mp);
            if (!(state.getBlock() instanceof BranchBlock)) {
                break;
            }
            ++height;
            mp.move(Direction.UP);
        }
        return height;
    }

    /**
     * Severs the tree at {@code trunkBase} and drops it as a falling tree in {@code fallingDir}.
     * Returns {@code false} if the base is no longer a branch or the tree could not be destroyed.
     */
    private static boolean topple(final Level level, final BranchBlock branch,
                                   final BlockPos trunkBase, final Direction fallingDir) {
        // Any exception becomes a logged false, so the collision test keeps running.
        try {
            final BlockState trunkState = level.getBlockState(trunkBase);
            // The base is read again because earlier sweep work may have changed it.
            if (!(trunkState.getBlock() instanceof BranchBlock trunkBranch)) return false;
            final BranchDestructionData destroyData = trunkBranch.destroyBranchFromNode(
                    level, trunkBase, fallingDir, false, null);
            if (destroyData == null || destroyData.species == null) return false;
            final List<ItemStack> drops = new ArrayList<>(
                    destroyData.species.getBranchesDrops(level, destroyData.woodVolume));
            // HARVEST is the destroy type FallingTreeEntityMixin checks before it forces the
            // fallover animation, so toppled neighbors can fall in turn.
            FallingTreeEntity.dropTree(level, destroyData, drops, FallingTreeEntity.DestroyType.HARVEST);
            return true;
        } catch (Exception e) {
            DominoLog.LOGGER.warn("[DominoTrees] Failed to topple neighboring tree at {}: {}", trunkBase, e.toString());
            return false;
        }
    }

    /** {@link DominoBridges.DynamicTreesSide} wired to this handler. */
    public static final DominoBridges.DynamicTreesSide BRIDGE = new DominoBridges.DynamicTreesSide() {
        @Override public boolean isBranch(final BlockState state) {
            return state.getBlock() instanceof BranchBlock;
        }
        @Override public void onBranchHit(final Level level, final BlockPos pos, final Direction fallDir,
                                           final int fallingHeight, final Set<BlockPos> toppledBases) {
            final BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof BranchBlock branch) {
                // The direction is reversed before toppling. A null cutPos skips the same-column
                // check against the falling tree.
                handleBranchInPath(level, pos, state, branch, fallDir.getOpposite(), fallingHeight, toppledBases, null);
            }
        }
    };
}
