package com.pedro.dominotrees.mixin.tt;

import com.pedro.dominotrees.timbertales.TimberTalesDomino;
import com.pichau.timbertales.tree.FallingTreeManager;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the end of each tick, hands queued domino topples to Timber Tales's own
 * falling-tree pipeline.
 */
@Mixin(value = FallingTreeManager.class, remap = false)
public class TimberFallingTreeManagerMixin {
    /**
     * Runs at TAIL so that topples queued by this tick's collision checks start after the
     * manager's own update.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void dominotrees$flushTopples(ServerLevel level, CallbackInfo ci) {
        TimberTalesDomino.flushPending((FallingTreeManager) (Object) this, level);
    }
}
