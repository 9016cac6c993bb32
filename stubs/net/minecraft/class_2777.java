// Stand-in for Minecraft's EntityPositionS2CPacket (net.minecraft.class_2777): an entity's position packet, which nothing here reads.
package net.minecraft;

public final class class_2777 implements class_2596 {
    /**
     * The entity is ignored; Minecraft's packet copies its id and position.
     */
    public class_2777(class_1297 entity) {
    }
}
