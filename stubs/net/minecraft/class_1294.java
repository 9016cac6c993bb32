// Stand-in for Minecraft's StatusEffects (net.minecraft.class_1294): the effects the mod applies, as registry entries.
package net.minecraft;

/**
 * Only ten effects, made from bare names with no registry behind them; Minecraft's StatusEffects
 * holds many more, each a registered entry.
 */
public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = of("speed");
    public static final class_6880<class_1291> field_5909 = of("slowness");
    public static final class_6880<class_1291> field_5911 = of("weakness");
    public static final class_6880<class_1291> field_5916 = of("nausea");
    public static final class_6880<class_1291> field_5924 = of("regeneration");
    public static final class_6880<class_1291> field_5907 = of("resistance");
    public static final class_6880<class_1291> field_5919 = of("blindness");
    public static final class_6880<class_1291> field_5918 = of("fire_resistance");
    public static final class_6880<class_1291> field_5900 = of("glowing");
    public static final class_6880<class_1291> field_38092 = of("darkness");

    private class_1294() {
    }

    private static class_6880<class_1291> of(String name) {
        return class_6880.of(new class_1291(name));
    }
}
