/*
 * Alters the title screen. After init it removes quit buttons and runs a one-time check for two
 * other mods. On render it skips the panorama, paints the screen black, and shows a warning box if
 * those mods were found. Each screen tick it jitters the OS window around a remembered base
 * position, and method_25432 moves the window back and forgets that base. The window fields are
 * static, so every title screen instance shares them.
 */
package beldavel.mixin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {
    @Unique
    private static final Random BELDAVEL_RANDOM = new Random();
    /**
     * Integer.MIN_VALUE marks that no base position has been captured yet. shakeWindow sets it on
     * the first tick and restoreWindow clears it again.
     */
    @Unique
    private static int beldavelBaseX = Integer.MIN_VALUE;
    @Unique
    private static int beldavelBaseY = Integer.MIN_VALUE;
    @Unique
    private static int beldavelShakeTick = 0;
    /**
     * The flag makes mod detection run once for as long as this class stays loaded, even though
     * init runs each time the screen opens or resizes.
     */
    @Unique
    private static boolean beldavelCheckedExternalMods = false;
    @Unique
    private static boolean beldavelExternalModsDetected = false;
    @Unique
    private static String beldavelExternalModsList = "";

    protected TitleScreenMixin(class_2561 component) {
        super(component);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void beldavel$removeQuitButton(CallbackInfo ci) {
        // Buttons are collected first and removed after the traversal, so the children collection
        // is not changed while it is being iterated.
        List<class_4185> toRemove = new ArrayList<>();
        method_25396().forEach(child -> {
            if (!(child instanceof class_4185 button)) {
                return;
            }
            class_2561 message = button.method_25369();
            if (message != null && isQuitButtonMessage(message)) {
                toRemove.add(button);
            }
        });

        for (class_4185 button : toRemove) {
            method_37066(button);
        }

        beldavel$checkExternalModsOnce();
    }

    @Unique
    private static boolean isQuitButtonMessage(class_2561 message) {
        // Matching the "menu.quit" translation key catches the quit button in any language. The
        // literal comparisons below handle plain-text labels in English and Russian.
        if (message.method_10851() instanceof class_2588 translatable && "menu.quit".equals(translatable.method_11022())) {
            return true;
        }
        // Locale.ROOT keeps the lowercasing free of locale-specific case rules.
        String normalized = message.getString().toLowerCase(Locale.ROOT);
        return normalized.equals("quit game")
                || normalized.equals("quit")
                || normalized.equals("выйти из игры")
                || normalized.equals("выйти")
                || normalized.equals("выход");
    }

    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void beldavel$disablePanorama(class_332 guiGraphics, float partialTick, CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void beldavel$drawBlackBackground(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Painted at HEAD so the opaque black fill sits beneath everything else the screen draws.
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void beldavel$drawExternalModsWarning(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The warning is skipped when no listed mod was found or the client or font is missing.
        if (!beldavelExternalModsDetected || field_22787 == null || field_22787.field_1772 == null) {
            return;
        }
        String line1 = "[Beldavel Warning] Detected: " + beldavelExternalModsList;
        String line2 = "These mods overlap Beldavel settings. Remove them for the intended experience.";
        int padding = 6;
        // The box is as wide as the longer line plus 6 pixels of padding on each side and is
        // centred horizontally. Its height of 24 fits text rows at y+5 and y+14 over a translucent
        // dark-red fill.
        int textWidth = Math.max(field_22787.field_1772.method_1727(line1), field_22787.field_1772.method_1727(line2));
        int boxWidth = textWidth + padding * 2;
        int boxHeight = 24;
        int x = (field_22789 - boxWidth) / 2;
        int y = 8;
        guiGraphics.method_25294(x, y, x + boxWidth, y + boxHeight, 0xC0220000);
        guiGraphics.method_51433(field_22787.field_1772, line1, x + padding, y + 5, 0xFFF0B3, false);
        guiGraphics.method_51433(field_22787.field_1772, line2, x + padding, y + 14, 0xFFFFFF, false);
    }

    @Inject(method = "method_25393", at = @At("TAIL"))
    private void beldavel$shakeWindow(CallbackInfo ci) {
        class_310 minecraft = field_22787;
        if (minecraft == null || minecraft.method_22683() == null) {
            return;
        }
        long handle = minecraft.method_22683().method_4490();
        if (handle == 0L) {
            return;
        }
        // On the first tick after opening or a restore, the current window position becomes the
        // base. Every later offset is taken from this base, so the window does not drift.
        if (beldavelBaseX == Integer.MIN_VALUE || beldavelBaseY == Integer.MIN_VALUE) {
            int[] x = new int[1];
            int[] y = new int[1];
            GLFW.glfwGetWindowPos(handle, x, y);
            beldavelBaseX = x[0];
            beldavelBaseY = y[0];
            beldavelShakeTick = 0;
        }
        beldavelShakeTick++;
        // Amplitude cycles 2, 3, 1 as the tick counts 1, 2, 3. dx and dy are uniform in
        // [-amplitude, amplitude]; for example, amplitude 3 gives nextInt(7) minus 3.
        int amplitude = 1 + (beldavelShakeTick % 3);
        int dx = BELDAVEL_RANDOM.nextInt(amplitude * 2 + 1) - amplitude;
        int dy = BELDAVEL_RANDOM.nextInt(amplitude * 2 + 1) - amplitude;
        GLFW.glfwSetWindowPos(handle, beldavelBaseX + dx, beldavelBaseY + dy);
    }

    @Inject(method = "method_25432", at = @At("TAIL"))
    private void beldavel$restoreWindow(CallbackInfo ci) {
        class_310 minecraft = field_22787;
        if (minecraft == null || minecraft.method_22683() == null) {
            return;
        }
        long handle = minecraft.method_22683().method_4490();
        // The window is moved back only if a base was captured. Clearing the base afterwards makes
        // the next opening read the window's current position fresh.
        if (handle != 0L && beldavelBaseX != Integer.MIN_VALUE) {
            GLFW.glfwSetWindowPos(handle, beldavelBaseX, beldavelBaseY);
        }
        beldavelBaseX = Integer.MIN_VALUE;
        beldavelBaseY = Integer.MIN_VALUE;
        beldavelShakeTick = 0;
    }

    /**
     * Only two mod ids are checked. Their display names are joined with ", " for the first warning
     * line.
     */
    @Unique
    private static void beldavel$checkExternalModsOnce() {
        if (beldavelCheckedExternalMods) {
            return;
        }
        beldavelCheckedExternalMods = true;
        List<String> found = new ArrayList<>();
        FabricLoader loader = FabricLoader.getInstance();
        if (loader.isModLoaded("lambdynlights")) {
            found.add("LambDynamicLights");
        }
        if (loader.isModLoaded("zoomify")) {
            found.add("Zoomify");
        }
        if (!found.isEmpty()) {
            beldavelExternalModsDetected = true;
            beldavelExternalModsList = String.join(", ", found);
        }
    }
}
