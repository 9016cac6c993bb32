// Stand-in for Minecraft's EntityDimensions (net.minecraft.class_4048): width and height.
package net.minecraft;

public record class_4048(float width, float height, boolean fixed) {
    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height, true);
    }

    public static class_4048 changing(float width, float height) {
        return new class_4048(width, height, false);
    }
}
