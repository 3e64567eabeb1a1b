/*
 * Unlike the game's server, which runs worlds it loads from saves, this one builds a level from
 * text lines and applies fellings as they are read. It then ticks until nothing falls and prints
 * one line per tree.
 */
package net.minecraft.server;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.tree.species.Species;
import com.pichau.timbertales.TimberTalesConfig;
import com.pichau.timbertales.tree.FallingTreeManager;
import com.pichau.timbertales.tree.PlayerPlacedLogStore;
import com.pichau.timbertales.tree.TreeCompatibility;
import com.pichau.timbertales.tree.TreeScanner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's server, as the host plays it: builds a world from a world file (see the
 * README), does the player's fellings, ticks the level until nothing falls and tells what stands
 * of each tree.
 */
public class MinecraftServer {
    public final ServerLevel level = new ServerLevel(Level.OVERWORLD);
    /** Timber Tales' manager, there when Timber Tales is installed. */
    public final FallingTreeManager timberTales =
            Launcher.installed("timber_tales") ? new FallingTreeManager() : null;
    private final List<String[]> trees = new ArrayList<>();

    public static void play(String worldFile) throws IOException {
        MinecraftServer server = new MinecraftServer();
        server.load(Files.readAllLines(Path.of(worldFile)));
        server.tickUntilStill(600);
        server.report().forEach(System.out::println);
    }

    public void load(List<String> lines) {
        for (String line : lines) {
            String[] words = line.strip().split("\\s+");
            // A blank line strips and splits to one empty word, so it is skipped like a # comment.
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            switch (words[0]) {
                case "dt" -> tree(words, Species.OAK.branch.withRadius(words.length > 4 ? number(words[4]) : 8), Species.OAK.leaves);
                // A last word of bare leaves the trunk without leaves.
                case "tt" -> tree(words, Blocks.OAK_LOG.defaultBlockState(), words[words.length - 1].equals("bare") ? null : Blocks.OAK_LEAVES);
                case "stump" -> level.setBlock(new BlockPos(number(words[1]), 1, number(words[2])), TreeCompatibility.CUT_STUMP.defaultBlockState());
                case "block" -> level.setBlock(new BlockPos(number(words[2]), number(words[3]), number(words[4])), switch (words[1]) {
                    case "stone" -> Blocks.STONE.defaultBlockState();
                    case "log" -> Blocks.OAK_LOG.defaultBlockState();
                    case "leaves" -> Blocks.OAK_LEAVES.defaultBlockState();
                    case "vine" -> Blocks.VINE.defaultBlockState();
                    default -> throw new IllegalArgumentException("Unknown block: " + line);
                });
                case "fell" -> fell(words);
                default -> throw new IllegalArgumentException("Unknown world line: " + line);
            }
        }
    }

    /** Ticks the level's entities, then Timber Tales' trees, until nothing falls. */
    public void tickUntilStill(int maxTicks) {
        // Stops after maxTicks even if something still falls; without Timber Tales only entities
        // count.
        for (int tick = 0; tick < maxTicks && (!level.getEntities().isEmpty() || timberTales != null && !timberTales.isIdle()); tick++) {
            level.tick();
            if (timberTales != null) timberTales.tick(level);
        }
    }

    /** For each tree line, in order: its trunk blocks and leaves that still stand. */
    public List<String> report() {
        List<String> lines = new ArrayList<>();
        for (String[] words : trees) {
            int x = number(words[1]);
            int z = number(words[2]);
            int height = number(words[3]);
            Block log = words[0].equals("dt") ? Species.OAK.branch : Blocks.OAK_LOG;
            int trunk = 0;
            for (int y = 1; y <= height; y++) {
                if (level.getBlockState(new BlockPos(x, y, z)).getBlock() == log) trunk++;
            }
            int leaves = 0;
            for (BlockPos pos : leafPositions(x, z, height)) {
                if (level.getBlockState(pos).getBlock() instanceof LeavesBlock) leaves++;
            }
            lines.add(String.format("%s %d %d: %d/%d trunk blocks, %d leaves", words[0], x, z, trunk, height, leaves));
        }
        return lines;
    }

    private void tree(String[] words, BlockState log, Block leaves) {
        int x = number(words[1]);
        int z = number(words[2]);
        int height = number(words[3]);
        for (int y = 1; y <= height; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            level.setBlock(pos, log);
            if (words[words.length - 1].equals("placed")) PlayerPlacedLogStore.get(level).add(pos);
        }
        if (leaves != null) leafPositions(x, z, height).forEach(pos -> level.setBlock(pos, leaves.defaultBlockState()));
        trees.add(words);
    }

    /** The eight blocks around a tree's top and the one above it. */
    private static List<BlockPos> leafPositions(int x, int z, int height) {
        List<BlockPos> positions = new ArrayList<>(List.of(new BlockPos(x, height + 1, z)));
        for (BlockPos pos : BlockPos.betweenClosed(x - 1, height, z - 1, x + 1, height, z + 1)) {
            if (pos.getX() != x || pos.getZ() != z) positions.add(pos);
        }
        return positions;
    }

    /** The player fells the tree so that it falls toward the direction given. */
    private void fell(String[] words) {
        // Without a sixth word the cut is at y=1, the trunk's lowest block.
        BlockPos cut = new BlockPos(number(words[2]), words.length > 5 ? number(words[5]) : 1, number(words[3]));
        Direction dir = Direction.valueOf(words[4].toUpperCase(Locale.ROOT));
        if (words[1].equals("tt")) {
            Objects.requireNonNull(timberTales, "Timber Tales is not installed")
                    .startOrQueue(level, TreeScanner.scanFromCut(level, cut, TimberTalesConfig.MAX_SCANNED_LOGS.getAsInt()), dir, Map.of());
        } else if (level.getBlockState(cut).getBlock() instanceof BranchBlock branch) {
            BranchDestructionData data = branch.destroyBranchFromNode(level, cut, dir.getOpposite(), false, new Entity(level));
            FallingTreeEntity.dropTree(level, data, data.species.getBranchesDrops(level, data.woodVolume), FallingTreeEntity.DestroyType.HARVEST);
        }
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }
}
