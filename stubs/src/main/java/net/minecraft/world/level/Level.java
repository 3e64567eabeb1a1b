package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's Level: blocks kept in a map (air where none is set, stone below y=1),
 * the entities in it, and a tick that ticks them.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("overworld");

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.getY() < 1 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos.immutable(), state);
    }

    /** Replaces the block with air; this world keeps no items, so nothing is dropped. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        if (getBlockState(pos).isAir()) return false;
        setBlock(pos, Blocks.AIR.defaultBlockState());
        return true;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /** Ticks every entity, those added during the tick from the next one on. */
    public void tick() {
        new ArrayList<>(entities).forEach(Entity::tick);
        entities.removeIf(Entity::isRemoved);
    }
}
