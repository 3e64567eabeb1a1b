package com.pedro.dominotrees.mixin.tt;

import com.pedro.dominotrees.timbertales.TimberTalesDomino;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Timber Tales: lets one falling trunk topple an adjacent standing natural tree
 * when the falling part isn't meaningfully smaller.
 */
@Mixin(targets = "com.pichau.timbertales.tree.FallingTreeManager$ActiveTree", remap = false)
public abstract class TimberActiveTreeMixin {
    /**
     * visuals and logCount feed newFall; age and landed decide whether a collision check is live.
     */
    @Shadow @Final private List<?> visuals;
    @Shadow @Final private int logCount;
    @Shadow private int age;
    @Shadow private boolean landed;

    @Shadow private double fallingAngleAt(int age) { throw new AssertionError(); }
    @Shadow private double fallDirX() { throw new AssertionError(); }
    @Shadow private double fallDirZ() { throw new AssertionError(); }
    @Shadow private static boolean isFallBlockingBlock(ServerLevel level, BlockPos pos, BlockState state) {
        throw new AssertionError();
    }

    /**
     * Built lazily on the first redirected check. There is one per falling tree, holding its
     * toppled bases and its natural-tree verdicts.
     */
    @Unique private TimberTalesDomino.FallState dominotrees$fall;

    /** True only during a {@code collidesWithSolid} check at the current fall angle, so the redirected predicate may act on hits. */
    @Unique private boolean dominotrees$live;

    /**
     * HEAD and RETURN bracket each collidesWithSolid call. Outside that call live is false, so
     * canMoveDown checks never break or topple anything.
     */
    @Inject(method = "collidesWithSolid", at = @At("HEAD"))
    private void dominotrees$beginCollisionCheck(ServerLevel level, double angle, double offset, CallbackInfoReturnable<Boolean> cir) {
        // Every isFallBlockingBlock site is redirected, including query-only ones.
        // Only the collision check at the tree's current angle may break or topple anything.
        dominotrees$live = !landed && angle == fallingAngleAt(age);
    }

    @Inject(method = "collidesWithSolid", at = @At("RETURN"))
    private void dominotrees$endCollisionCheck(ServerLevel level, double angle, double offset, CallbackInfoReturnable<Boolean> cir) {
        dominotrees$live = false;
    }

    /** Topple any adjacent natural tree, and tell Timber Tales that real structures and cut stumps still block. */
    @Redirect(method = {"collidesWithSolid", "canMoveDown", "canDetachedSegmentMoveDown"},
            at = @At(value = "INVOKE", target = "Lcom/pichau/timbertales/tree/FallingTreeManager$ActiveTree;isFallBlockingBlock"))
    private boolean dominotrees$isFallBlocking(ServerLevel level, BlockPos pos, BlockState state) {
        // Computed first so that the domino logic can fall back to Timber Tales's own answer.
        boolean original = isFallBlockingBlock(level, pos, state);
        if (dominotrees$fall == null) {
            dominotrees$fall = TimberTalesDomino.newFall(visuals, logCount, fallDirX(), fallDirZ());
        }
        return TimberTalesDomino.isFallBlocking(level, pos, state, dominotrees$fall, dominotrees$live, original);
    }
}
