// Stand-in for Minecraft's EntitySetHeadYawS2CPacket (net.minecraft.class_2726).
package net.minecraft;

public record class_2726(class_1297 entity, byte headYaw) implements class_2596 {
}
