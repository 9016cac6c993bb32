// Stand-in for Minecraft's LightningEntity (net.minecraft.class_1538): strikes once, then goes away.
package net.minecraft;

public class class_1538 extends class_1297 {
    private class_3222 channeler;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
    }

    public void method_6961(class_3222 channeler) {
        this.channeler = channeler;
    }

    @Override
    public void tick() {
        super.tick();
        if (field_6012 >= 2) {
            method_31472();
        }
    }
}
