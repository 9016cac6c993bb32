// Stand-in for Minecraft's SkinTextures (net.minecraft.class_8685).
package net.minecraft;

/**
 * Holds only the skin texture.
 */
public record class_8685(class_2960 comp_1626) {
}
