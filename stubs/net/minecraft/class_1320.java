// Stand-in for Minecraft's EntityAttribute (net.minecraft.class_1320): a named attribute with a default.
package net.minecraft;

public record class_1320(String name, double fallback) {
}
