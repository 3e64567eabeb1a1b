/*
 * Runs one forked world of Dynamic Trees fellings that the first three tests share, then calls
 * DominoHandler.onTrunkCollision directly on hand-built scenes: a limb over air, one hit on a
 * client and on a server level, and a hit with DominoRules.enableDomino off. These scenes set the
 * fall angle with addRotation rather than ticking.
 */
package com.pedro.dominotrees.domino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4-6 through the host, then the switch (job 11) and the client side of {@link DominoHandler}. */
class DynamicTreesDominoTest {
    private static String played;

    @BeforeAll
    static void play() throws Exception {
        // Scenes ten blocks apart in z, each felled west: three 6-high trees in a row, a 12-high
        // tree given a fourth value 3, a plain 12-high tree, and stone at height 4.
        played = Launcher.fork("neoforge", "target/classes", "dynamictrees,timber_tales", String.join("\n",
                "dt 0 0 6", "dt -2 0 6", "dt -4 0 6", "fell dt 0 0 west",
                "dt 0 10 6", "dt -2 10 12 3", "fell dt 0 10 west",
                "dt 0 20 6", "dt -2 20 12", "fell dt 0 20 west",
                "dt 0 30 6", "block stone -2 4 30", "fell dt 0 30 west"));
    }

    @Test
    void fellsATreeOfItsHeightWhichFellsTheNext() {
        assertTrue(played.contains("dt -2 0: 0/6 trunk blocks") && played.contains("dt -4 0: 0/6 trunk blocks"), played);
        // The third tree is felled by the second's fall, not by the script, and falls west itself.
        assertTrue(played.contains("Tree cut at BlockPos{x=-4, y=1, z=0} falls WEST (fallover)"), played);
    }

    @Test
    void breaksTheThinBranchesOfMuchTallerTreesOnly() {
        // At z=10 some trunk blocks go; at z=20 the taller tree keeps all twelve while the felled
        // one still ends flat at 90.
        assertFalse(played.contains("dt -2 10: 12/12 trunk blocks"), played);
        assertTrue(played.contains("dt -2 20: 12/12 trunk blocks"), played);
        assertTrue(played.contains("Tree cut at BlockPos{x=0, y=1, z=20} stopped at 90.0"), played);
    }

    @Test
    void stoneStopsTheFallWhereItHitsWithoutBounce() {
        // Group 1 is the resting angle and group 2 the hit; handleMotion turns back by
        // rotationSpeed before landing, so equal values mean there was no turn-back.
        Matcher stop = Pattern.compile("z=30\\} stopped at ([\\d.]+) degrees \\(hit at ([\\d.]+)\\)").matcher(played);
        assertTrue(stop.find(), played);
        assertEquals(stop.group(2), stop.group(1));
        assertTrue(Float.parseFloat(stop.group(1)) < 90);
    }

    /** A tree falling west from (0,1,0), 20 degrees down, toward one of its height two blocks away. */
    private static FallingTreeEntity fallingToward(Level level) {
        // Six full-radius branches at x=-2 make a trunk of the falling tree's height.
        for (int y = 1; y <= 6; y++) level.setBlock(new BlockPos(-2, y, 0), Species.OAK.branch.withRadius(8));
        level.setBlock(new BlockPos(-1, 6, 0), Species.OAK.leaves.defaultBlockState());
        FallingTreeEntity tree = FallingTreeEntity.dropTree(level, new BranchDestructionData(Species.OAK, 0, Direction.EAST, 6,
                new BlockPos(0, 1, 0), Direction.DOWN, true, new int[] {8, 8, 8, 8, 8, 8}), List.of(), FallingTreeEntity.DestroyType.HARVEST);
        // Stored as yaw -20, which is 20 times the west step of -1; at 20 degrees the top two
        // trunk blocks fall in x=-2 at y=5 and 6.
        FallingTreeEntity.AnimHandlerFall.addRotation(tree, 20);
        return tree;
    }

    @Test
    void aLimbOverAirIsNoTrunkBaseSoOnlyItBreaksAndItsTallerTreeStands() {
        MinecraftServer server = new MinecraftServer();
        // A 9-high tree at x=-3 and, on the next line, a thin limb at (-2,5,0) with nothing
        // beneath it.
        server.load(List.of("dt 0 0 6", "dt -3 0 9", "fell dt 0 0 west"));
        server.level.setBlock(new BlockPos(-2, 5, 0), Species.OAK.branch.withRadius(3));
        FallingTreeEntity tree = (FallingTreeEntity) server.level.getEntities().get(0);
        FallingTreeEntity.AnimHandlerFall.addRotation(tree, 45);
        DominoHandler.onTrunkCollision(tree);
        // One entity means no second falling tree was dropped; report entry 1 is the x=-3 tree,
        // still whole.
        assertEquals(1, server.level.getEntities().size());
        assertTrue(server.level.getBlockState(new BlockPos(-2, 5, 0)).isAir());
        assertTrue(server.report().get(1).contains("9/9 trunk blocks"), server.report().toString());
    }

    @Test
    void clientSideGivesTheServersAnswerAndChangesNothing() {
        Level client = new Level(Level.OVERWORLD, true);
        Level server = new ServerLevel(Level.OVERWORLD);
        // Both calls return true, but only the server level loses the target's base and the
        // leaves.
        assertTrue(DominoHandler.onTrunkCollision(fallingToward(client)));
        assertTrue(DominoHandler.onTrunkCollision(fallingToward(server)));
        assertFalse(client.getBlockState(new BlockPos(-2, 1, 0)).isAir() || client.getBlockState(new BlockPos(-1, 6, 0)).isAir());
        assertTrue(server.getBlockState(new BlockPos(-2, 1, 0)).isAir() && server.getBlockState(new BlockPos(-1, 6, 0)).isAir());
    }

    @Test
    void switchedOffTheHitStandsAndNothingFalls() {
        Level level = new ServerLevel(Level.OVERWORLD);
        DominoRules.enableDomino = false;
        // The finally restores the static switch so later tests see it on.
        try {
            assertFalse(DominoHandler.onTrunkCollision(fallingToward(level)));
        } finally {
            DominoRules.enableDomino = true;
        }
        assertEquals(1, level.getEntities().size());
        assertFalse(level.getBlockState(new BlockPos(-1, 6, 0)).isAir());
    }
}
