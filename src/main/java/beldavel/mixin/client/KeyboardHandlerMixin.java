/*
 * Swallows F3 presses and repeats before the key handler processes them, so the debug key's
 * actions never start. Releases and all other keys pass through untouched.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public abstract class KeyboardHandlerMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void beldavel$disableDebugKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        if (action == GLFW.GLFW_RELEASE) {
            return;
        }
        if (key != GLFW.GLFW_KEY_F3) {
            return;
        }
        ci.cancel();
    }
}
