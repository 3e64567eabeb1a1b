package com.dtteam.dynamictrees.entity;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.entity.animation.AnimationHandler;
import com.dtteam.dynamictrees.entity.animation.FalloverAnimationHandler;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Stand-in for Dynamic Trees' FallingTreeEntity: a felled tree, standing on its cut, that its
 * animation handler moves each tick until it lands and leaves the world.
 */
public class FallingTreeEntity extends Entity {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final FalloverAnimationHandler AnimHandlerFall = new FalloverAnimationHandler();

    /** Comes straight down, a block a tick, until the block under the cut holds it. */
    public static final AnimationHandler AnimHandlerDrop = entity -> {
        BlockPos below = new BlockPos((int) Math.floor(entity.getX()), (int) entity.getY() - 1, (int) Math.floor(entity.getZ()));
        if (entity.level().getBlockState(below).getCollisionShape(entity.level(), below).isEmpty()) {
            entity.setPos(entity.getX(), entity.getY() - 1, entity.getZ());
        } else {
            entity.land(Float.NaN);
        }
    };

    public enum DestroyType {
        HARVEST
    }

    public DestroyType destroyType;
    /** Degrees a tick that a fallover turns. */
    public float rotationSpeed;
    private final BranchDestructionData destroyData;
    private final List<ItemStack> payload;
    private AnimationHandler animationHandler;

    private FallingTreeEntity(Level level, BranchDestructionData destroyData, List<ItemStack> payload, DestroyType destroyType) {
        super(level);
        this.destroyData = destroyData;
        this.payload = payload;
        this.destroyType = destroyType;
        setPos(destroyData.cutPos.getX() + 0.5, destroyData.cutPos.getY(), destroyData.cutPos.getZ() + 0.5);
    }

    public static FallingTreeEntity dropTree(Level level, BranchDestructionData destroyData, List<ItemStack> drops, DestroyType destroyType) {
        FallingTreeEntity entity = new FallingTreeEntity(level, destroyData, drops, destroyType);
        level.addFreshEntity(entity);
        return entity;
    }

    public BranchDestructionData getDestroyData() {
        return destroyData;
    }

    /** A player's felling falls over; any other comes straight down. */
    public AnimationHandler defaultAnimationHandler() {
        return destroyData.byPlayer ? AnimHandlerFall : AnimHandlerDrop;
    }

    @Override
    public void tick() {
        if (animationHandler == null) {
            animationHandler = defaultAnimationHandler();
            LOGGER.info("Tree cut at {} falls {} ({})", destroyData.cutPos, destroyData.toolDir.getOpposite(),
                    animationHandler == AnimHandlerFall ? "fallover" : "drop");
        }
        animationHandler.handleMotion(this);
    }

    /**
     * Degrees from upright, 0 to 90. The signed angle, positive toward +X or +Z, is the yaw when
     * the tool's axis is X and the pitch otherwise.
     */
    public float getFallAngle() {
        return Math.abs(alongX() ? getYRot() : getXRot());
    }

    public void setFallAngle(float angle) {
        Direction fall = destroyData.toolDir.getOpposite();
        float signed = angle * (fall.getStepX() + fall.getStepZ());
        if (alongX()) setYRot(signed);
        else setXRot(signed);
    }

    private boolean alongX() {
        return destroyData.toolDir.getAxis() == Direction.Axis.X;
    }

    /** The fall is over: the tree leaves the world and drops its wood. */
    public void land(float hitAngle) {
        discard();
        LOGGER.info("Tree cut at {} stopped at {} degrees (hit at {}), dropping {}", destroyData.cutPos, getFallAngle(),
                hitAngle, payload);
    }
}
