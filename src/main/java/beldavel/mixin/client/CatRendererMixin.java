/*
 * Swaps the cat renderer's texture lookup for marked cats. A HEAD hook returns a custom texture
 * and ends the lookup when the cat has the "beldavel_simba" tag or its custom name is exactly
 * "Simba". Any other cat falls through to the normal lookup.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1451;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_929;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_929.class)
public abstract class CatRendererMixin {
    private static final class_2960 BELDAVEL_SIMBA_TEXTURE = class_2960.method_60655("beldavel", "textures/entity/simba.png");
    private static final String SIMBA_NAME = "Simba";

    @Inject(method = "method_4078", at = @At("HEAD"), cancellable = true)
    private void beldavel$overrideSimbaTexture(class_1451 cat, CallbackInfoReturnable<class_2960> cir) {
        // A null cat leaves the vanilla lookup running unchanged.
        if (cat == null) {
            return;
        }
        boolean simbaTag = cat.method_5752().contains("beldavel_simba");
        class_2561 customName = cat.method_5797();
        // The match is case-sensitive and covers the whole name text, so "simba" or a longer name
        // keeps the normal texture.
        boolean simbaName = customName != null && SIMBA_NAME.equals(customName.getString());
        if (simbaTag || simbaName) {
            // Setting a return value on this cancellable callback ends the original method early.
            cir.setReturnValue(BELDAVEL_SIMBA_TEXTURE);
        }
    }
}
