// Stand-in for Minecraft's EntityNavigation (net.minecraft.class_1408): walks the mob toward its goal each tick.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_1297 targetEntity;
    private double speed;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /**
     * Returns true for any non-null target without pathfinding, while Minecraft returns false when
     * no path is found.
     */
    public boolean method_6335(class_1297 target, double speed) {
        this.targetEntity = target;
        this.speed = speed;
        return target != null;
    }

    public void method_6340() {
        this.targetEntity = null;
    }

    void tick() {
        if (targetEntity == null) {
            return;
        }
        if (!targetEntity.method_5805() || targetEntity.method_37908() != mob.method_37908()) {
            targetEntity = null;
            return;
        }
        // Walks straight toward the target through any blocks, unlike Minecraft's path following.
        class_243 delta = targetEntity.method_19538().method_1020(mob.method_19538());
        double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        if (horizontal < 1.0) {
            targetEntity = null;
            return;
        }
        double step = Math.min(horizontal - 0.5, speed * mob.method_45325(class_5134.field_23719));
        double nx = mob.method_23317() + delta.field_1352 / horizontal * step;
        double nz = mob.method_23321() + delta.field_1350 / horizontal * step;
        class_1937 world = mob.method_37908();
        int groundY = world.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(nx), (int) Math.floor(nz));
        double ny = Math.abs(groundY - mob.method_23318()) <= 1.0 ? groundY : mob.method_23318();
        mob.method_5814(nx, ny, nz);
        mob.method_36456((float) Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0f);
    }
}
