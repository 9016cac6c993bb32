// Stand-in for Minecraft's DoorBlock (net.minecraft.class_2323): facing, open and half properties; use toggles it.
package net.minecraft;

import java.util.Map;

public class class_2323 extends class_2248 {
    public static final class_2753 field_10938 = new class_2753("facing");
    public static final class_2746 field_10945 = new class_2746("open");
    public static final class_2754<class_2756> field_10946 = new class_2754<>("half", class_2756.class);

    public class_2323(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void appendProperties(Map<class_2769<?>, Comparable<?>> values) {
        values.put(field_10938, class_2350.field_11043);
        values.put(field_10945, false);
        values.put(field_10946, class_2756.field_12607);
    }

    @Override
    public boolean onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        // Unlike the game's door, this always toggles, even doors not openable by hand, plays no
        // sound and returns true.
        boolean open = !state.method_11654(field_10945);
        world.method_8652(pos, state.method_11657(field_10945, open), 3);
        class_2338 other = state.method_11654(field_10946) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
        class_2680 otherState = world.method_8320(other);
        if (otherState.method_26204() == this) {
            world.method_8652(other, otherState.method_11657(field_10945, open), 3);
        }
        return true;
    }
}
