package com.dtteam.dynamictrees.entity.animation;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** Stand-in for Dynamic Trees' FalloverAnimationHandler: the tree turns over about its cut. */
public class FalloverAnimationHandler implements AnimationHandler {
    /** Speeds the fall up; a hit ends it with a bounce back, and so does lying flat. */
    @Override
    public void handleMotion(FallingTreeEntity entity) {
        entity.rotationSpeed = Math.min(entity.rotationSpeed + 0.5f, 4);
        addRotation(entity, entity.rotationSpeed);
        if (testCollision(entity)) {
            float hitAngle = entity.getFallAngle();
            addRotation(entity, -entity.rotationSpeed);
            entity.land(hitAngle);
        } else if (entity.getFallAngle() >= 90) {
            entity.land(Float.NaN);
        }
    }

    public void addRotation(FallingTreeEntity entity, float degrees) {
        entity.setFallAngle(Mth.clamp(entity.getFallAngle() + degrees, 0, 90));
    }

    /** True when a trunk block of the falling tree, at its angle, lies in a block with a collision shape. */
    public boolean testCollision(FallingTreeEntity entity) {
        Level level = entity.level();
        Direction fall = entity.getDestroyData().toolDir.getOpposite();
        double angle = Math.toRadians(entity.getFallAngle());
        for (int i = 0; i < entity.getDestroyData().trunkHeight; i++) {
            // The trunk turns about the bottom edge of the cut on the side it falls to.
            double along = 0.5 - 0.5 * Math.cos(angle) + (i + 0.5) * Math.sin(angle);
            double up = 0.5 * Math.sin(angle) + (i + 0.5) * Math.cos(angle);
            BlockPos pos = new BlockPos((int) Math.floor(entity.getX() + along * fall.getStepX()),
                    (int) Math.floor(entity.getY() + up), (int) Math.floor(entity.getZ() + along * fall.getStepZ()));
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return true;
        }
        return false;
    }
}
