package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's BlockState: a block with its one property, the radius of a branch. */
public final class BlockState {
    private final Block block;
    private final int radius;

    public BlockState(Block block, int radius) {
        this.block = block;
        this.radius = radius;
    }

    public Block getBlock() {
        return block;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** The boxes an entity collides with here: the whole block, or none. */
    public List<AABB> getCollisionShape(Level level, BlockPos pos) {
        return block.hasCollision() ? List.of(new AABB(pos)) : List.of();
    }
}
