/*
 * Plays Timber Tales fellings in a forked world, alone and beside Dynamic Trees, then checks parts
 * of TimberTalesDomino on single levels: newFall's direction and height, isNaturalTreeLog on built
 * columns, isFallBlocking with its flags and the switch, and flushPending per level.
 */
package com.pedro.dominotrees.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pedro.dominotrees.domino.DominoRules;
import com.pichau.timbertales.tree.FallingTreeManager;
import com.pichau.timbertales.tree.PlayerPlacedLogStore;

import java.util.HashSet;
import java.util.List;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Jobs 7, 8 and 10 through the host, then the rules of {@link TimberTalesDomino} that they rest on. */
class TimberTalesDominoTest {
    private static final BlockPos TOP_LOG = new BlockPos(0, 3, 0);

    @Test
    void fellsNaturalTreesOnlyAndStopsAtWhatBlocks() throws Exception {
        // Scenes by z: a plain target, one marked placed, one marked bare, a 2-high target, and a
        // stump in the path.
        String played = Launcher.fork("neoforge", "target/classes", "timber_tales", String.join("\n",
                "tt 0 0 6", "tt -2 0 6", "fell tt 0 0 west",
                "tt 0 10 6", "tt -2 10 6 placed", "fell tt 0 10 west",
                "tt 0 20 6", "tt -2 20 6 bare", "fell tt 0 20 west",
                "tt 0 30 6", "tt -2 30 2", "fell tt 0 30 west",
                "tt 0 40 6", "stump -2 40", "fell tt 0 40 west"));
        assertTrue(played.contains("tt -2 0: 0/6 trunk blocks") && played.contains("Timber Tales tree at BlockPos{x=-2, y=1, z=0} falls WEST"), played);
        for (String standing : List.of("tt -2 10: 6/6", "tt -2 20: 6/6", "tt -2 30: 2/2")) assertTrue(played.contains(standing), played);
        // The regex takes 10 to 89.99 degrees, so the stump stops the fall short of flat; the
        // manager's angle is 0.25·age², so 25.0 would mean age 10.
        assertTrue(played.matches("(?s).*z=40\\} landed at [1-8]\\d\\.\\d+ degrees.*"), played);
    }

    @Test
    void fellsDynamicTreesOfItsHeightAndBreaksThinBranchesOfTallerOnes() throws Exception {
        // A Timber Tales tree felling a 6-high Dynamic Trees tree, then a 12-high one given a
        // fourth value 3.
        String played = Launcher.fork("neoforge", "target/classes", "dynamictrees,timber_tales", String.join("\n",
                "tt 0 0 6", "dt -2 0 6", "fell tt 0 0 west",
                "tt 0 10 6", "dt -2 10 12 3", "fell tt 0 10 west"));
        assertTrue(played.contains("Tree cut at BlockPos{x=-2, y=1, z=0} falls WEST (fallover)") && played.contains("dt -2 0: 0/6"), played);
        assertFalse(played.contains("dt -2 10: 12/12"), played);
        // Both falls still end flat: the angle first reaches 90 at age 19, since 0.25·19² = 90.25
        // is capped.
        assertTrue(played.contains("z=0} landed at 90.0") && played.contains("z=10} landed at 90.0"), played);
    }

    /**
     * Local types given to newFall as tree segments: a kind and a height above the base.
     */
    private enum Kind { LOG, LEAVES }

    private record Segment(Kind kind, double up) {
    }

    @Test
    void newFallSnapsToTheLongerAxisAndTakesTheHeightOfTheTopLog() {
        // The larger component picks the axis: (0.6,-0.8) is NORTH, and a tie such as (0.5,0.5)
        // goes to x, giving EAST.
        assertEquals(Direction.NORTH, TimberTalesDomino.newFall(null, 5, 0.6, -0.8).fallDir);
        assertEquals(Direction.EAST, TimberTalesDomino.newFall(null, 5, 0.5, 0.5).fallDir);
        assertEquals(Direction.WEST, TimberTalesDomino.newFall(null, 5, -1, 0.5).fallDir);
        assertEquals(Direction.SOUTH, TimberTalesDomino.newFall(null, 5, 0, 1).fallDir);
        // A top log at up 4 gives 5, with the leaves above it ignored; an empty list with 40 gives
        // 24, and null with 0 gives 1.
        assertEquals(5, TimberTalesDomino.newFall(List.of(new Segment(Kind.LOG, 4), new Segment(Kind.LEAVES, 9)), 40, 1, 0).fallingHeight);
        assertEquals(24, TimberTalesDomino.newFall(List.of(), 40, 1, 0).fallingHeight);
        assertEquals(1, TimberTalesDomino.newFall(null, 0, 1, 0).fallingHeight);
    }

    /** A column of logs from (0,1,0), with leaves and vines beside it. */
    private static ServerLevel tree(ServerLevel level, int logs, int leaves, int vines) {
        // Logs stand at x=0, leaves at x=1 and vines at x=-1, each column starting at y=1.
        for (int y = 1; y <= logs; y++) level.setBlock(new BlockPos(0, y, 0), Blocks.OAK_LOG.defaultBlockState());
        for (int i = 1; i <= leaves; i++) level.setBlock(new BlockPos(1, i, 0), Blocks.OAK_LEAVES.defaultBlockState());
        for (int i = 1; i <= vines; i++) level.setBlock(new BlockPos(-1, i, 0), Blocks.VINE.defaultBlockState());
        return level;
    }

    /**
     * Foliage needed grows with the trunk: six logs pass with two leaves, while twelve need four;
     * four vines pass where three fail; a placed log or a 2-log column fails.
     */
    @ParameterizedTest
    @CsvSource({"6, 2, 0, false, true", "6, 1, 0, false, false", "12, 3, 0, false, false", "12, 4, 0, false, true",
            "6, 0, 4, false, true", "6, 0, 3, false, false", "6, 2, 0, true, false", "2, 2, 0, false, false"})
    void aNaturalTreeHasEnoughLogsAndFoliageAndNoPlacedLog(int logs, int leaves, int vines, boolean placed, boolean natural) {
        ServerLevel level = tree(new ServerLevel(Level.OVERWORLD), logs, leaves, vines);
        // Only the bottom log is marked, yet the query is on the log above it.
        if (placed) PlayerPlacedLogStore.get(level).add(new BlockPos(0, 1, 0));
        BlockPos log = new BlockPos(0, 2, 0);
        assertEquals(natural, TimberTalesDomino.BRIDGE.isNaturalTreeLog(level, log, level.getBlockState(log), new Object()));
    }

    @Test
    void queryOnlyAndSwitchedOffChecksBreakAndToppleNothing() {
        ServerLevel level = tree(new ServerLevel(Level.OVERWORLD), 6, 2, 0);
        BlockPos leaves = new BlockPos(1, 1, 0);
        TimberTalesDomino.FallState fall = TimberTalesDomino.newFall(null, 6, -1, 0);
        // With the first flag false, neither the leaves nor the top log count as blocking.
        assertFalse(TimberTalesDomino.isFallBlocking(level, leaves, level.getBlockState(leaves), fall, false, false));
        assertFalse(TimberTalesDomino.isFallBlocking(level, TOP_LOG, level.getBlockState(TOP_LOG), fall, false, true));
        DominoRules.enableDomino = false;
        try {
            // Switched off, both flags true make the log and even the leaves block the fall.
            assertTrue(TimberTalesDomino.isFallBlocking(level, TOP_LOG, level.getBlockState(TOP_LOG), fall, true, true));
            assertTrue(TimberTalesDomino.isFallBlocking(level, leaves, level.getBlockState(leaves), fall, true, true));
        } finally {
            DominoRules.enableDomino = true;
        }
        FallingTreeManager manager = new FallingTreeManager();
        // The checks queued and broke nothing: the manager is idle, no base is recorded, and the
        // leaves remain.
        TimberTalesDomino.flushPending(manager, level);
        assertTrue(manager.isIdle() && fall.toppledBases.isEmpty());
        assertFalse(level.getBlockState(leaves).isAir());
    }

    @Test
    void flushPendingKeepsOtherDimensionsToppleQueued() {
        ServerLevel nether = tree(new ServerLevel(ResourceKey.create("the_nether")), 6, 2, 0);
        // Queues a topple for the nether level only.
        TimberTalesDomino.BRIDGE.onTrunkHit(nether, TOP_LOG, Direction.WEST, 6, new HashSet<>());
        FallingTreeManager manager = new FallingTreeManager();
        // Flushing an overworld level leaves the nether topple queued; flushing the nether level
        // starts it.
        TimberTalesDomino.flushPending(manager, tree(new ServerLevel(Level.OVERWORLD), 6, 2, 0));
        assertTrue(manager.isIdle());
        TimberTalesDomino.flushPending(manager, nether);
        assertFalse(manager.isIdle());
    }
}
