// Stand-in for Minecraft's WorldChunk (net.minecraft.class_2818): terrain is generated on read, so a chunk is only its position.
package net.minecraft;

public record class_2818(class_1937 world, int chunkX, int chunkZ) {
}
