// Stand-in for Minecraft's ZombieEntity (net.minecraft.class_1642).
package net.minecraft;

public class class_1642 extends class_1308 {
    private boolean convertingInWater;

    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    protected boolean method_7209() {
        return true;
    }

    protected void method_7218() {
        convertingInWater = false;
    }

    public boolean method_7206() {
        return convertingInWater;
    }

    protected boolean method_7216() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (method_7209() && method_5816()) {
            convertingInWater = true;
        }
        if (method_7216() && method_37908() != null && method_37908().isDay() && method_37908().method_8311(method_24515())) {
            method_20803(Math.max(20, 1));
        }
    }
}
