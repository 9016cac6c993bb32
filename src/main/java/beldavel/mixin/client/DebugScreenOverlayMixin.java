/*
 * Replaces the entire debug overlay with one fixed line of text. The HEAD hook draws it white with
 * a shadow at (4, 4), then cancels, so the vanilla debug information is never drawn.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_340.class)
public abstract class DebugScreenOverlayMixin {
    @Shadow
    @Final
    private class_310 field_2079;

    @Unique
    private static final String BELDAVEL_F3_MESSAGE = "... - --- .--.  -.-. .... . .- - .. -. --. -.-.--";

    @Inject(method = "method_1846", at = @At("HEAD"), cancellable = true)
    private void beldavel$renderCustomDebugOverlay(class_332 guiGraphics, CallbackInfo ci) {
        // Drawing is skipped when the client or its font field is null, but the cancel below still
        // runs, which leaves the overlay empty.
        if (field_2079 != null && field_2079.field_1772 != null) {
            guiGraphics.method_51433(field_2079.field_1772, BELDAVEL_F3_MESSAGE, 4, 4, 0xFFFFFF, true);
        }
        ci.cancel();
    }
}
