// Stand-in for Minecraft's RenderTickCounter (net.minecraft.class_9779).
package net.minecraft;

public class class_9779 {
}
