/*
 * Plays Dynamic Trees fellings in a forked world without Timber Tales, then calls
 * DominoHandler.onTrunkCollision on a loaded server with the switch off and then on, and against a
 * limb over air.
 */
package com.pedro.dominotrees.domino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Jobs 12 and 13 through the host, then the switch. */
class DominoHandlerTest {
    @Test
    void startsAndFellsOnlyShorterTreesAndTheHitStands() throws Exception {
        // At z=0 a 6-high tree is felled onto a 5-high one, and at z=10 onto one of equal height.
        String played = Launcher.fork("neoforge", "target/classes", "dynamictrees", String.join("\n",
                "dt 0 0 6", "dt -2 0 5", "fell dt 0 0 west", "dt 0 10 6", "dt -2 10 6", "fell dt 0 10 west"));
        assertTrue(played.contains("[DominoTrees] Carregado"), played);
        // Only the shorter target falls; the equal one keeps all six blocks and stops the fall
        // before 90 degrees.
        assertTrue(played.contains("dt -2 0: 0/5 trunk blocks") && played.contains("dt -2 10: 6/6 trunk blocks"), played);
        Matcher stop = Pattern.compile("z=10\\} stopped at ([\\d.]+) degrees \\(hit at ([\\d.]+)\\)").matcher(played);
        assertTrue(stop.find() && Float.parseFloat(stop.group(2)) < 90, played);
    }

    @Test
    void switchedOffNothingFalls() {
        MinecraftServer server = new MinecraftServer();
        server.load(List.of("dt 0 0 6", "dt -2 0 5", "fell dt 0 0 west"));
        FallingTreeEntity tree = (FallingTreeEntity) server.level.getEntities().get(0);
        // Sets the fall to 20 degrees without ticking, so the trunk already reaches x=-2.
        FallingTreeEntity.AnimHandlerFall.addRotation(tree, 20);
        DominoHandler.enableDomino = false;
        DominoHandler.onTrunkCollision(tree);
        // When off, no new falling tree is dropped; when on, the same call drops a second one and
        // clears the target's base at (-2,1,0).
        assertEquals(1, server.level.getEntities().size());
        DominoHandler.enableDomino = true;
        DominoHandler.onTrunkCollision(tree);
        assertEquals(2, server.level.getEntities().size());
        assertTrue(server.level.getBlockState(new BlockPos(-2, 1, 0)).isAir());
    }

    @Test
    void aLimbOverAirIsNoTrunkBaseSoItsTreeStands() {
        MinecraftServer server = new MinecraftServer();
        server.load(List.of("dt 0 0 6", "dt -3 0 8", "fell dt 0 0 west"));
        server.level.setBlock(new BlockPos(-2, 5, 0), Species.OAK.branch.withRadius(3));
        FallingTreeEntity tree = (FallingTreeEntity) server.level.getEntities().get(0);
        FallingTreeEntity.AnimHandlerFall.addRotation(tree, 45);
        // The limb at (-2,5,0) has only air below it; one entity and 8/8 in report entry 1 show
        // the tree at x=-3 left standing.
        DominoHandler.onTrunkCollision(tree);
        assertEquals(1, server.level.getEntities().size());
        assertTrue(server.report().get(1).contains("8/8 trunk blocks"), server.report().toString());
    }
}
