// Stand-in for Minecraft's Registries (net.minecraft.class_7923): the registries the mod reads and writes.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("block", "air");
    public static final class_7922<class_1792> field_41178 = new class_7922<>("item", "air");
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("entity_type", "pig");
    public static final class_2378<class_3414> field_41172 = new class_2378<>("sound_event");
    public static final class_2378<class_7375> field_41163 = new class_2378<>("cat_variant");

    private class_7923() {
    }
}
