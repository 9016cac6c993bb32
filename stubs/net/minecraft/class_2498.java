// Stand-in for Minecraft's BlockSoundGroup (net.minecraft.class_2498).
package net.minecraft;

public final class class_2498 {
    public static final class_2498 DEFAULT = new class_2498();

    public class_3414 method_10595() {
        // Every group gives stone's break sound here, unlike the game.
        return class_3417.field_14627;
    }
}
