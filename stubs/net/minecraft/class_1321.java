// Stand-in for Minecraft's TameableEntity (net.minecraft.class_1321).
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1308 {
    private boolean tamed;
    private UUID owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    /**
     * updateAttributes is ignored, while Minecraft then refreshes tamed attributes.
     */
    public void method_6173(boolean tamed, boolean updateAttributes) {
        this.tamed = tamed;
    }

    public void setOwnerUuid(UUID owner) {
        this.owner = owner;
    }

    public boolean method_6171(class_1309 entity) {
        return owner != null && owner.equals(entity.method_5667());
    }
}
