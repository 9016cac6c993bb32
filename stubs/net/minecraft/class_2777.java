// Stand-in for Minecraft's EntityPositionS2CPacket (net.minecraft.class_2777): an entity's position when sent.
package net.minecraft;

public final class class_2777 implements class_2596 {
    private final java.util.UUID entityId;
    private final class_243 pos;

    public class_2777(class_1297 entity) {
        this.entityId = entity.method_5667();
        this.pos = entity.method_19538();
    }

    public java.util.UUID entityId() {
        return entityId;
    }

    public class_243 pos() {
        return pos;
    }
}
