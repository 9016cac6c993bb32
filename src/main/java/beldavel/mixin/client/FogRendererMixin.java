/*
 * Thickens overworld fog at night. After vanilla fog setup finishes, for one fog mode only, it
 * recomputes the fog start and end from the time of day and the render distance setting,
 * overriding the values just set.
 */
package beldavel.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public abstract class FogRendererMixin {
    @Inject(method = "method_3211", at = @At("TAIL"))
    private static void beldavel$alphaNightFog(class_4184 camera, class_758.class_4596 fogMode, float viewDistance,
                                              boolean thickFog, float partialTick, CallbackInfo ci) {
        // Any fog mode other than field_20946 keeps its vanilla values.
        if (fogMode != class_758.class_4596.field_20946) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null || mc.field_1690 == null) {
            return;
        }
        if (mc.field_1687.method_27983() != class_1937.field_25179) {
            return;
        }

        // Day time modulo 24000 gives the position in the day cycle. The night window is 13000 to
        // 23000 inclusive.
        long time = mc.field_1687.method_8532() % 24000L;
        boolean darkNight = time >= 13000L && time <= 23000L;
        if (!darkNight) {
            return;
        }

        // nightT runs from 0 to 1 across the window. midnightFactor is 0 at both edges and peaks
        // at 1 at time 18000.
        float nightT = (time - 13000L) / 10000.0f;
        float midnightFactor = 1.0f - Math.abs(0.5f - nightT) * 2.0f;

        int renderDistance = mc.field_1690.method_38521();
        float renderFactor;
        if (renderDistance <= 4) {
            renderFactor = 0.20f;
        } else if (renderDistance <= 6) {
            renderFactor = 0.27f;
        } else if (renderDistance <= 8) {
            renderFactor = 0.35f;
        } else if (renderDistance <= 10) {
            renderFactor = 0.47f;
        } else {
            renderFactor = 0.62f;
        }

        // Compression falls from 0.9 at the window edges to 0.52 at the midpoint. For example,
        // with viewDistance 128 and render distance 8 at time 18000, fogEnd is 128×0.35×0.52 ≈
        // 23.3 and fogStart is ≈ 1.4.
        float midnightCompression = 0.9f - midnightFactor * 0.38f;
        // The floor of 7 stops the fog end from collapsing at very small view distances.
        float fogEnd = Math.max(7.0f, viewDistance * renderFactor * midnightCompression);
        float fogStart = Math.max(0.0f, fogEnd * 0.06f);
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }
}
