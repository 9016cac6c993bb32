/*
 * Hooks the in-game HUD so BeldavelClient can drive per-tick effects and extra overlays. One hook
 * runs the glitch tick, one can hide the hotbar render, one adds a black fade scaled by a
 * nightmare alpha, and one adds a grey wash after method_1753. A zero or negative alpha skips its
 * overlay.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import beldavel.BeldavelClient;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class GuiMixin {
    @Shadow
    @Final
    private class_310 field_2035;

    /**
     * Runs after vanilla's tick logic on every call. The paused flag is ignored.
     */
    @Inject(method = "method_39191", at = @At("TAIL"))
    private void beldavel$uiTick(boolean paused, CallbackInfo ci) {
        BeldavelClient.tickGlitches();
    }

    @Inject(method = "method_55805", at = @At("HEAD"), cancellable = true)
    private void beldavel$hideHotbar(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Cancelling at HEAD returns before the method body runs, so the TAIL nightmare overlay on
        // the same method is not drawn while the hotbar is hidden.
        if (BeldavelClient.isHotbarHidden()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_55805", at = @At("TAIL"))
    private void beldavel$renderNightmareOverlay(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        float alpha = BeldavelClient.getNightmareOverlayAlpha(field_2035);
        if (alpha <= 0.0F) {
            return;
        }
        // Alpha is scaled to 0–255 in the top byte with zero RGB, giving black. For example, 0.5
        // gives 127, which is 0x7F000000.
        int color = ((int) (alpha * 255.0F)) << 24;
        guiGraphics.method_25294(0, 0, field_2035.method_22683().method_4486(), field_2035.method_22683().method_4502(), color);
    }

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void beldavel$renderVoidOverlayAlways(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        float voidAlpha = BeldavelClient.getVoidDesaturationOverlayAlpha(field_2035);
        if (voidAlpha <= 0.0F) {
            return;
        }
        int gray = 0x9A;
        // Grey 0x9A fills all three colour channels, with the alpha in the top byte. For example,
        // 0.25 gives 0x3F9A9A9A.
        int color = ((int) (voidAlpha * 255.0F)) << 24 | (gray << 16) | (gray << 8) | gray;
        guiGraphics.method_25294(0, 0, field_2035.method_22683().method_4486(), field_2035.method_22683().method_4502(), color);
    }
}
