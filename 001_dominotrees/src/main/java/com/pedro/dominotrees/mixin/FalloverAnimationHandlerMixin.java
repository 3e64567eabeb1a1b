package com.pedro.dominotrees.mixin;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.entity.animation.FalloverAnimationHandler;
import com.pedro.dominotrees.domino.DominoHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks into {@link FalloverAnimationHandler} to:
 *
 * <ul>
 *   <li>Trigger domino-topple logic when the falling trunk collides with something.
 *       We inject at the <em>RETURN</em> of {@code testCollision}: when the original test has
 *       reported a hit and {@link DominoHandler#onTrunkCollision} returns {@code true} (meaning
 *       only tree parts were involved), we cancel that hit by rewriting the return value to
 *       {@code false}. When a real solid is involved we leave the hit untouched.</li>
 *   <li>Drop the second {@code addRotation} call in {@code handleMotion}.</li>
 * </ul>
 */
@Mixin(FalloverAnimationHandler.class)
public class FalloverAnimationHandlerMixin {

    /**
     * After the original test reports a hit, let {@link DominoHandler#onTrunkCollision} handle
     * the blocks in the sweep. If only tree parts were touched, cancel the hit so the fall continues.
     */
    @Inject(method = "testCollision(Lcom/dtteam/dynamictrees/entity/FallingTreeEntity;)Z",
            at = @At("RETURN"), cancellable = true)
    private void dominotrees$onCollision(final FallingTreeEntity trunk,
                                          final CallbackInfoReturnable<Boolean> cir) {
        // Calls that report no hit are left unchanged, so onTrunkCollision runs only on ticks that
        // report a hit.
        if (!cir.getReturnValueZ()) return;
        if (DominoHandler.onTrunkCollision(trunk)) {
            // Turning the hit into false lets the fall continue through tree parts. When a solid
            // block is in the sweep, the original true stays.
            cir.setReturnValue(false);
        }
    }

    /**
     * Suppresses the second {@code addRotation} call in {@code handleMotion}.
     */
    @Redirect(
            method = "handleMotion(Lcom/dtteam/dynamictrees/entity/FallingTreeEntity;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/dtteam/dynamictrees/entity/animation/FalloverAnimationHandler;"
                            + "addRotation(Lcom/dtteam/dynamictrees/entity/FallingTreeEntity;F)V",
                    ordinal = 1))
    private void dominotrees$noBounceRotation(final FalloverAnimationHandler self,
                                               final FallingTreeEntity entity, final float rotVel) {
        // no-op — the rotation is not applied.
    }
}
