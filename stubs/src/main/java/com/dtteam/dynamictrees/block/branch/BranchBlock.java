package com.dtteam.dynamictrees.block.branch;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.tree.TreeHelper;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Dynamic Trees' BranchBlock: a branch whose radius, 1 to 8 sixteenths, is in its state. */
public class BranchBlock extends Block {
    private final Species species;

    public BranchBlock(String name, Species species) {
        super(name, true);
        this.species = species;
    }

    public BlockState withRadius(int radius) {
        return new BlockState(this, radius);
    }

    public int getRadius(BlockState state) {
        return state.getRadius();
    }

    /**
     * Takes the branches joined at and above {@code cutPos} (below it too for the whole tree) out
     * of the world, with the leaves touching them; null where no branch is.
     */
    public BranchDestructionData destroyBranchFromNode(Level level, BlockPos cutPos, Direction toolDir, boolean wholeTree,
            Entity player) {
        if (!(level.getBlockState(cutPos).getBlock() instanceof BranchBlock)) return null;
        List<BlockPos> branches = new ArrayList<>(List.of(cutPos.immutable()));
        Set<BlockPos> found = new HashSet<>(branches);
        for (int i = 0; i < branches.size(); i++) {
            for (Direction side : Direction.values()) {
                BlockPos next = branches.get(i).offset(side.getStepX(), side.getStepY(), side.getStepZ());
                if ((wholeTree || next.getY() >= cutPos.getY())
                        && level.getBlockState(next).getBlock() instanceof BranchBlock && found.add(next)) {
                    branches.add(next);
                }
            }
        }
        int trunkHeight = 0;
        while (found.contains(cutPos.offset(0, trunkHeight, 0))) trunkHeight++;
        int[] radii = new int[branches.size()];
        int woodVolume = 0;
        for (int i = 0; i < radii.length; i++) {
            radii[i] = getRadius(level.getBlockState(branches.get(i)));
            woodVolume += 4 * radii[i] * radii[i];
        }
        for (BlockPos branch : branches) {
            for (BlockPos near : BlockPos.betweenClosed(branch.getX() - 1, branch.getY() - 1, branch.getZ() - 1,
                    branch.getX() + 1, branch.getY() + 1, branch.getZ() + 1)) {
                if (TreeHelper.isLeaves(level.getBlockState(near))) level.destroyBlock(near, false);
            }
        }
        branches.forEach(branch -> level.destroyBlock(branch, false));
        // Branches here only grow straight up, so every cut parts a trunk from what is below it.
        return new BranchDestructionData(species, woodVolume, toolDir, trunkHeight, cutPos.immutable(), Direction.DOWN,
                player != null, radii);
    }
}
