// Stand-in for Minecraft's FlatChunkGenerator (net.minecraft.class_2897): a superflat world's generator.
package net.minecraft;

public class class_2897 extends class_2794 {
}
