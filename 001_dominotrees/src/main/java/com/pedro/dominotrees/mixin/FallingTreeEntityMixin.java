package com.pedro.dominotrees.mixin;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.entity.animation.AnimationHandler;

import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces HARVEST falls cut from below with at least two branches to use the fallover
 * (rotating) animation.
 */
@Mixin(FallingTreeEntity.class)
public class FallingTreeEntityMixin {

    /**
     * Hook into {@code defaultAnimationHandler()} and return the fallover handler for HARVEST-cut
     * falls with multiple branches; otherwise fall through to the normal selection logic.
     */
    @Inject(method = "defaultAnimationHandler", at = @At("HEAD"), cancellable = true)
    private void dominotrees$alwaysFallover(final CallbackInfoReturnable<AnimationHandler> cir) {
        // The cast through Object is needed because the mixin class is not declared as a
        // FallingTreeEntity.
        final FallingTreeEntity self = (FallingTreeEntity) (Object) this;
        // Any failed condition returns without a value, so the original handler selection runs.
        if (self.destroyType != FallingTreeEntity.DestroyType.HARVEST) return;
        if (self.getDestroyData().cutDir != Direction.DOWN) return;
        if (self.getDestroyData().getNumBranches() < 2) return;
        // Setting the return value at HEAD cancels the original method.
        cir.setReturnValue(FallingTreeEntity.AnimHandlerFall);
    }
}
