// Stand-in for Minecraft's EntityModelLoader (net.minecraft.class_5599).
package net.minecraft;

public class class_5599 {
}
