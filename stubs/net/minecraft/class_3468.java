// Stand-in for Minecraft's Stats (net.minecraft.class_3468): the custom-stat type and the one stat the mod reads.
package net.minecraft;

public final class class_3468 {
    public static final class_3448<class_2960> field_15419 = new class_3448<>("custom");
    public static final class_2960 field_15381 = class_2960.method_60656("sleep_in_bed");

    private class_3468() {
    }
}
