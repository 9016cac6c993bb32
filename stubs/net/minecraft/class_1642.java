// Stand-in for Minecraft's ZombieEntity (net.minecraft.class_1642): a zombie that walks to its target and hits it in reach.
package net.minecraft;

public class class_1642 extends class_1308 {
    private boolean convertingInWater;
    private int attackCooldown;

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
        if (!isAiDisabled() && method_5805()) {
            tickAttackGoal();
        }
        super.tick();
        // Flagged on the first submerged tick, while Minecraft waits out a submerged timer first.
        if (method_7209() && method_5816()) {
            convertingInWater = true;
        }
        // Burns whenever it is day and the sky is visible, without Minecraft's brightness, rain
        // and random checks.
        if (method_7216() && method_37908() != null && method_37908().isDay() && method_37908().method_8311(method_24515())) {
            method_20803(Math.max(20, 1));
        }
    }

    /** The zombie's melee attack goal: follow a living target, hit it every 20 ticks once in reach. */
    private void tickAttackGoal() {
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        class_1309 target = getTarget();
        if (target == null || !target.method_5805() || target.method_37908() != method_37908() || target.method_7325()
                || target instanceof class_3222 player && player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }
        method_5988().method_6226(target, 30.0f, 30.0f);
        method_5942().method_6335(target, 1.0);
        double reach = getType().getDimensions().width() * 2.0;
        double dx = target.method_23317() - method_23317();
        double dz = target.method_23321() - method_23321();
        if (attackCooldown <= 0 && dx * dx + dz * dz <= reach * reach + target.getType().getDimensions().width()
                && Math.abs(target.method_23318() - method_23318()) < 2.0) {
            attackCooldown = 20;
            target.method_5643(method_48923().method_48812(this), (float) method_45325(class_5134.field_23721));
        }
    }
}
