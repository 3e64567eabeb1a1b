package com.pedro.dominotrees.timbertales;

import com.pedro.dominotrees.domino.DominoBridges;
import com.pedro.dominotrees.domino.DominoLog;
import com.pedro.dominotrees.domino.DominoRules;
import com.pichau.timbertales.TimberTalesConfig;
import com.pichau.timbertales.tree.FallingTreeManager;
import com.pichau.timbertales.tree.PlayerPlacedLogStore;
import com.pichau.timbertales.tree.TreeCompatibility;
import com.pichau.timbertales.tree.TreeScan;
import com.pichau.timbertales.tree.TreeScanner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Timber Tales side of the domino effect. Builds each falling tree's {@link TimberTalesDomino.FallState};
 * toppled neighbours are queued and later delivered through {@link #flushPending}.
 *
 * <p>For the bridge, the natural-tree check is cached per falling tree in a {@link WeakHashMap}
 * keyed on the faller object, so a tree is scanned only once per faller.
 */
public final class TimberTalesDomino {
    private TimberTalesDomino() {
    }

    /** Per-falling-tree state for the domino-target checks, returned by {@link #newFall}. */
    public static final class FallState {
        /**
         * Bases already queued by this fall; its size is also the per-fall topple count.
         */
        final Set<BlockPos> toppledBases = new HashSet<>();
        /**
         * Natural-tree verdicts by trunk base, so each base is scanned at most once per fall.
         */
        final Map<BlockPos, Boolean> naturalByBase = new HashMap<>();
        final int fallingHeight;
        final Direction fallDir;

        FallState(int fallingHeight, Direction fallDir) {
            this.fallingHeight = fallingHeight;
            this.fallDir = fallDir;
        }
    }

    /**
     * The dimension key is kept so a topple is delivered only to the level it came from.
     */
    private record PendingTopple(ResourceKey<Level> dimension, BlockPos base, Direction dir) {
    }

    /** Queued topples, delivered through {@link #flushPending}. */
    private static final List<PendingTopple> PENDING = new ArrayList<>();

    /**
     * Natural-tree cache by falling tree; entries go once the faller is garbage collected.
     * Synchronized, as the client and integrated-server threads both ask through the bridge.
     */
    private static final Map<Object, Map<BlockPos, Boolean>> naturalCacheByFaller =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Reflection cache for the per-segment trunk-height metadata, read once. */
    private static Field visualKindField;
    private static Field visualUpField;
    /**
     * Set after the first reflective failure, so later falls go straight to the log-count height.
     */
    private static boolean visualFieldsFailed;

    /** Logs once that the domino effect is live, on the first falling trunk. */
    private static boolean announced;

    /** Builds the per-falling-tree {@link FallState}, stamping height and fall direction. */
    public static FallState newFall(List<?> visuals, int logCount, double fallDirX, double fallDirZ) {
        int fallingHeight = trunkHeightFromVisuals(visuals);
        // Log count clamped to 1..24 when segment heights can't be read. Example: 40 logs gives
        // 24, and 0 gives 1.
        if (fallingHeight <= 0) fallingHeight = Math.max(1, Math.min(logCount, 24));
        // Snaps to the dominant horizontal axis, with ties going to X. Example: (0.6, -0.8) gives
        // NORTH, and (0.5, 0.5) or (0, 0) gives EAST.
        Direction dir = Math.abs(fallDirX) >= Math.abs(fallDirZ)
                ? (fallDirX >= 0 ? Direction.EAST : Direction.WEST)
                : (fallDirZ >= 0 ? Direction.SOUTH : Direction.NORTH);

        if (!announced) {
            announced = true;
            DominoLog.LOGGER.info(
                    "[DominoTrees] Timber Tales integration active (first falling tree: trunk height {}, falling {}).",
                    fallingHeight, dir);
        }
        return new FallState(fallingHeight, dir);
    }

    /**
     * The redirected {@code isFallBlockingBlock} check: topple adjacent natural trees, remove leaves,
     * and otherwise keep Timber Tales's own result (non-natural logs, cut stumps and other blocks).
     *
     * @param live whether this call is the real collision check rather than a query-only one
     * @param original the unredirected {@code isFallBlockingBlock} result
     */
    public static boolean isFallBlocking(ServerLevel level, BlockPos pos, BlockState state, FallState fall,
            boolean live, boolean original) {
        // With the switch off nothing is hit or broken, and Timber Tales's own result stands.
        if (!DominoRules.enableDomino) return original;

        // DynamicTrees branches never block; a live hit is handed to the bridge.
        DominoBridges.DynamicTreesSide dynamicTrees = DominoBridges.dynamicTrees;
        if (dynamicTrees != null && dynamicTrees.isBranch(state)) {
            if (live) dynamicTrees.onBranchHit(level, pos, fall.fallDir, fall.fallingHeight, fall.toppledBases);
            return false;
        }
        // Leaves never block; a live hit breaks them with drops.
        if (TreeCompatibility.isLeaves(state)) {
            // immutable() because the caller's pos may be mutable. Non-live queries let the fall
            // pass through leaves without breaking them.
            if (live) level.destroyBlock(pos.immutable(), true);
            return false;
        }
        // Other uncut trunks: topple adjacent natural trees.
        if (TreeCompatibility.isLog(state) && !TreeCompatibility.isCutVisual(state)) {
            // Every log in one column maps to the same base, so they all share one cached verdict.
            BlockPos base = findTrunkBase(level, pos);
            if (!isNatural(level, base, fall.naturalByBase)) {
                // Logs that aren't part of a natural tree keep Timber Tales's ordinary collision.
                return original;
            }
            if (live) {
                tryTopple(level, base, fall.fallDir, fall.fallingHeight, fall.toppledBases);
            }
            // A natural trunk never blocks, even when the topple is refused or the check isn't
            // live.
            return false;
        }
        // Real obstacles, stumps, and structures remain ordinary Timber Tales fall blockers.
        return original;
    }

    /** Hands queued topples in the given level to the manager's own pipeline, once per tick. */
    public static void flushPending(FallingTreeManager manager, ServerLevel level) {
        if (PENDING.isEmpty()) return;
        // Entries for other dimensions stay queued until their own level's tick.
        List<PendingTopple> ready = new ArrayList<>();
        Iterator<PendingTopple> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingTopple pending = it.next();
            // Compared by identity; ResourceKey instances are interned.
            if (pending.dimension() == level.dimension()) {
                ready.add(pending);
                it.remove();
            }
        }
        for (PendingTopple pending : ready) {
            try {
                // Skip trees whose base log is gone by now.
                BlockPos base = pending.base();
                if (!TreeCompatibility.isLog(level.getBlockState(base))) continue;
                // Rescan the tree as it stands now.
                TreeScan scan = TreeScanner.scanFromCut(level, base, TimberTalesConfig.MAX_SCANNED_LOGS.getAsInt());
                // A scan with no logs leaves nothing to fall.
                if (scan.logCount() == 0) continue;
                manager.startOrQueue(level, scan, pending.dir(), Map.of());
            } catch (Exception e) {
                // A bad topple here must never break Timber Tales's tick.
                DominoLog.LOGGER.warn("[DominoTrees] Failed to topple neighboring Timber Tales tree at {}: {}", pending.base(), e.toString());
            }
        }
    }

    /** {@link DominoBridges.TimberTalesSide} handed to {@link DominoBridges#timberTales}. */
    public static final DominoBridges.TimberTalesSide BRIDGE = new DominoBridges.TimberTalesSide() {
        @Override
        public boolean isNaturalTreeLog(Level level, BlockPos pos, BlockState state, Object faller) {
            if (!isPlainLog(state) || TreeCompatibility.isCutVisual(state)) return false; // cut stumps aren't natural trunks
            Map<BlockPos, Boolean> cache = naturalCacheByFaller.computeIfAbsent(faller, k -> new HashMap<>());
            return isNatural(level, findTrunkBase(level, pos), cache);
        }

        @Override
        public void onTrunkHit(Level level, BlockPos hitPos, Direction fallDir, int fallingHeight, Set<BlockPos> toppledBases) {
            tryTopple(level, findTrunkBase(level, hitPos), fallDir, fallingHeight, toppledBases);
        }
    };

    /** Queues a topple of the tree at {@code base} when {@link DominoRules} allows it. */
    private static void tryTopple(Level level, BlockPos base, Direction fallDir, int fallingHeight, Set<BlockPos> toppledBases) {
        // Does nothing if the base is already toppled or the per-fall cap is reached. Example:
        // with 16 bases queued, a 17th is ignored.
        if (toppledBases.contains(base) || toppledBases.size() >= DominoRules.MAX_TOPPLES_PER_FALL) return;
        int neighborHeight = measureTrunkHeight(level, base);
        if (!DominoRules.canTopple(neighborHeight, fallingHeight)) return;
        // Stored immutable because the set and the queue outlive the caller's position object.
        toppledBases.add(base.immutable());
        PENDING.add(new PendingTopple(level.dimension(), base.immutable(), fallDir));
    }

    /**
     * True if the tree rooted at {@code base} is a natural tree, by a live scan: enough logs and foliage
     * and no player-placed log. Cached in {@code cache}.
     */
    private static boolean isNatural(Level level, BlockPos base, Map<BlockPos, Boolean> cache) {
        Boolean cached = cache.get(base);
        if (cached != null) return cached;
        boolean natural = false;
        try {
            TreeScan scan = TreeScanner.scanFromCut(level, base, TimberTalesConfig.MAX_SCANNED_LOGS.getAsInt());
            int logCount = scan.logCount();
            // Vines count half. Example: 3 leaves and 5 vines give 3 + 2 = 5 foliage.
            int foliage = scan.leafCount() + scan.vineCount() / 2;
            // Requires a third of the log count, clamped to 2..6. Example: 4 logs need 2, 12 need
            // 4, and 30 need 6.
            int foliageRequired = Math.min(6, Math.max(2, logCount / 3));
            natural = logCount >= TimberTalesConfig.MIN_LOGS_FOR_TREE_FALL.getAsInt()
                    && foliage >= foliageRequired;
            // The player-placed check needs the server-side store, so it is skipped on any level
            // that isn't a ServerLevel.
            if (natural && level instanceof ServerLevel serverLevel) {
                PlayerPlacedLogStore playerLogs = PlayerPlacedLogStore.get(serverLevel);
                for (BlockPos log : scan.logs()) {
                    if (playerLogs.contains(log)) {
                        natural = false;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            natural = false; // unreadable tree - don't topple it blindly
        }
        // A false verdict is cached as well, so an unreadable tree isn't scanned again within the
        // same cache.
        cache.put(base.immutable(), natural);
        return natural;
    }

    /** The bottom of the trunk column containing {@code pos}, found by walking down plain logs. */
    private static BlockPos findTrunkBase(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int i = 0; i < DominoRules.MAX_TRUNK_SCAN; i++) {
            // Tests the block below before moving. The result is the lowest plain log reached
            // within 32 steps, or pos itself when no plain log lies below it.
            if (isPlainLog(level.getBlockState(cursor.below()))) {
                cursor.move(Direction.DOWN);
            } else {
                break;
            }
        }
        return cursor.immutable();
    }

    /** Counts plain trunk logs straight up from {@code base}. */
    private static int measureTrunkHeight(Level level, BlockPos base) {
        int height = 0;
        BlockPos.MutableBlockPos cursor = base.mutable();
        for (int i = 0; i < DominoRules.MAX_TRUNK_SCAN; i++) {
            // Counting starts at the base itself, so a base that isn't a log gives 0.
            if (isPlainLog(level.getBlockState(cursor))) {
                height++;
                cursor.move(Direction.UP);
            } else {
                break;
            }
        }
        return height;
    }

    /** A plain trunk log: a Timber Tales log that isn't a DynamicTrees branch. */
    private static boolean isPlainLog(BlockState state) {
        DominoBridges.DynamicTreesSide dynamicTrees = DominoBridges.dynamicTrees;
        return TreeCompatibility.isLog(state) && (dynamicTrees == null || !dynamicTrees.isBranch(state));
    }

    /**
     * Trunk height of a falling tree from its highest log segment's {@code up}, read reflectively
     * from each segment's {@code kind}/{@code up} fields. Returns -1 if unavailable.
     */
    private static int trunkHeightFromVisuals(List<?> visuals) {
        if (visualFieldsFailed || visuals == null || visuals.isEmpty()) return -1;
        try {
            if (visualKindField == null) {
                // Fields are resolved on the first element's class, then reused for every later
                // visual list.
                Class<?> segmentType = visuals.get(0).getClass();
                Field kind = segmentType.getDeclaredField("kind");
                Field up = segmentType.getDeclaredField("up");
                kind.setAccessible(true);
                up.setAccessible(true);
                visualKindField = kind;
                visualUpField = up;
            }
            double maxUp = -1;
            for (Object visual : visuals) {
                Object kind = visualKindField.get(visual);
                // Only segments whose kind is an enum constant named LOG count.
                if (kind instanceof Enum<?> e && "LOG".equals(e.name())) {
                    maxUp = Math.max(maxUp, visualUpField.getDouble(visual));
                }
            }
            // Adds half a block, then rounds. Example: up 4.0 gives 5 and up 3.2 gives 4. With no
            // LOG segment the result is -1.
            return maxUp < 0 ? -1 : (int) Math.round(maxUp + 0.5);
        } catch (ReflectiveOperationException | RuntimeException e) {
            visualFieldsFailed = true;
            DominoLog.LOGGER.warn("[DominoTrees] Could not read Timber Tales falling-tree height ({}); using log count instead.", e.toString());
            return -1;
        }
    }
}
