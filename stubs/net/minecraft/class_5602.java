// Stand-in for Minecraft's EntityModelLayers (net.minecraft.class_5602): the player model layers.
package net.minecraft;

/**
 * Three layers here; Minecraft defines many more.
 */
public final class class_5602 {
    public static final class_5601 field_27577 = new class_5601(class_2960.method_60656("player"), "main");
    public static final class_5601 field_27579 = new class_5601(class_2960.method_60656("player"), "inner_armor");
    public static final class_5601 field_27580 = new class_5601(class_2960.method_60656("player"), "outer_armor");

    private class_5602() {
    }
}
