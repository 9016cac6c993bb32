// Stand-in for Minecraft's StatusEffect (net.minecraft.class_1291): an effect kind with a name.
package net.minecraft;

public record class_1291(String name) {
}
