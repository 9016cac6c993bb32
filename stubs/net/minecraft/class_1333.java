// Stand-in for Minecraft's LookControl (net.minecraft.class_1333): turns the mob's head toward what it looks at.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;
    private class_1297 lookTarget;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6226(class_1297 target, float maxYawChange, float maxPitchChange) {
        this.lookTarget = target;
    }

    void tick() {
        if (lookTarget != null && lookTarget.method_5805()) {
            mob.method_5702(class_2183.class_2184.field_9851, lookTarget.method_33571());
        }
        lookTarget = null;
    }
}
