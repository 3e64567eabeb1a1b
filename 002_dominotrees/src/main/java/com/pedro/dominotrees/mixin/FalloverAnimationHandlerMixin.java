/*
 * Injects at the return of FalloverAnimationHandler.testCollision and, only when that method
 * reports a collision by returning true, passes the falling tree entity to
 * DominoHandler.onTrunkCollision; the handler's own return value is left as it was.
 */
package com.pedro.dominotrees.mixin;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.entity.animation.FalloverAnimationHandler;
import com.pedro.dominotrees.domino.DominoHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FalloverAnimationHandler.class)
public class FalloverAnimationHandlerMixin {

    @Inject(method = "testCollision(Lcom/dtteam/dynamictrees/entity/FallingTreeEntity;)Z",
            at = @At("RETURN"))
    private void dominotrees$onCollision(FallingTreeEntity entity, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) {
            DominoHandler.onTrunkCollision(entity);
        }
    }
}
