// Stand-in for Minecraft's MobEntity (net.minecraft.class_1308): target, navigation, look control and mob flags.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1308 extends class_1309 {
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);
    private class_1309 target;
    private boolean persistent;
    private boolean aiDisabled;
    private boolean canPickUpLoot;
    private boolean baby;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23718, 0.0)
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23721, 2.0)
                .method_26868(class_5134.field_23717, 16.0)
                .method_26868(class_5134.field_47760, 1.0);
    }

    @Override
    public void tick() {
        super.tick();
        if (!aiDisabled && method_5805()) {
            navigation.tick();
            lookControl.tick();
        }
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    public class_1309 getTarget() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public void method_5971() {
        this.persistent = true;
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public boolean isAiDisabled() {
        return aiDisabled;
    }

    public void method_5952(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void method_7217(boolean baby) {
        this.baby = baby;
    }

    public void method_5946(class_1304 slot, float chance) {
        dropChances.put(slot, chance);
    }

    public void method_5951(class_1297 target, float maxYawChange, float maxPitchChange) {
        // Both turn limits are ignored and the mob faces the target's eye position at once, while
        // vanilla turns by at most those angles per call.
        method_5702(class_2183.class_2184.field_9851, target.method_33571());
    }
}
