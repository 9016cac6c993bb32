// Stand-in for Minecraft's HeldItemRenderer (net.minecraft.class_759).
package net.minecraft;

public class class_759 {
}
