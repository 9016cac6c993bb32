// Stand-in for Minecraft's Camera (net.minecraft.class_4184).
package net.minecraft;

public class class_4184 {
}
