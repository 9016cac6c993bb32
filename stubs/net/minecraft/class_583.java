// Stand-in for Minecraft's EntityModel (net.minecraft.class_583).
package net.minecraft;

public abstract class class_583<T extends class_1297> {
}
