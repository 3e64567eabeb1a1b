package com.dtteam.dynamictrees.api.network;

import com.dtteam.dynamictrees.tree.species.Species;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stand-in for Dynamic Trees' BranchDestructionData: what one felling took out of the world. */
public class BranchDestructionData {
    public final Species species;
    /** Wood in the felled branches, 256 to a full block. */
    public final int woodVolume;
    public final Direction toolDir;
    /** Branch blocks straight up from the cut, the cut included. */
    public final int trunkHeight;
    public final BlockPos cutPos;
    /** The side of the cut that the felled part was joined on. */
    public final Direction cutDir;
    /** Whether a player did the felling. */
    public final boolean byPlayer;
    /** The radius of each felled branch block, the cut first. */
    private final int[] branchRadii;

    public BranchDestructionData(Species species, int woodVolume, Direction toolDir, int trunkHeight, BlockPos cutPos,
            Direction cutDir, boolean byPlayer, int[] branchRadii) {
        this.species = species;
        this.woodVolume = woodVolume;
        this.toolDir = toolDir;
        this.trunkHeight = trunkHeight;
        this.cutPos = cutPos;
        this.cutDir = cutDir;
        this.byPlayer = byPlayer;
        this.branchRadii = branchRadii;
    }

    public int getBranchRadius(int index) {
        return branchRadii[index];
    }

    public int getNumBranches() {
        return branchRadii.length;
    }
}
