package com.dtteam.dynamictrees.tree.species;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;

/** Stand-in for a Dynamic Trees species: its branch and leaves blocks, and the wood it drops. */
public class Species {
    public static final Species OAK = new Species("oak");

    public final BranchBlock branch;
    public final LeavesBlock leaves;
    private final String name;

    private Species(String name) {
        this.name = name;
        this.branch = new BranchBlock(name + "_branch", this);
        this.leaves = new LeavesBlock(name + "_dynamic_leaves");
    }

    /** A log for each full block of wood. */
    public List<ItemStack> getBranchesDrops(Level level, int woodVolume) {
        return List.of(new ItemStack(name + "_log", woodVolume / 256));
    }
}
