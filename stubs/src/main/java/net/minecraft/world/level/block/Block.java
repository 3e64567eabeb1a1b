package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Block: a named block that has a full collision box or none. */
public class Block {
    private final String name;
    private final boolean hasCollision;
    private final BlockState defaultState;

    public Block(String name, boolean hasCollision) {
        this.name = name;
        this.hasCollision = hasCollision;
        this.defaultState = new BlockState(this, 0);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    @Override
    public String toString() {
        return name;
    }
}
