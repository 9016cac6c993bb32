// Stand-in for Minecraft's ChunkGenerator (net.minecraft.class_2794): the kind of generator a world uses.
package net.minecraft;

public class class_2794 {
}
