// Stand-in for Minecraft's EntityAttributes (net.minecraft.class_5134): the attributes the mod sets and reads.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("max_health", 20.0);
    public static final class_6880<class_1320> field_23717 = of("follow_range", 32.0);
    public static final class_6880<class_1320> field_23718 = of("knockback_resistance", 0.0);
    public static final class_6880<class_1320> field_23719 = of("movement_speed", 0.7);
    public static final class_6880<class_1320> field_23721 = of("attack_damage", 2.0);
    public static final class_6880<class_1320> field_47760 = of("scale", 1.0);

    private class_5134() {
    }

    /**
     * Wrapped directly here, whereas Minecraft registers each attribute.
     */
    private static class_6880<class_1320> of(String name, double fallback) {
        return class_6880.of(new class_1320(name, fallback));
    }
}
