// Stand-in for Minecraft's Items (net.minecraft.class_1802): the vanilla items the mod and the host use.
package net.minecraft;

/**
 * Only four items are declared here, while Minecraft's Items declares every vanilla item as a
 * field.
 */
public final class class_1802 {
    public static final class_1792 AIR = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8674 = register("writable_book", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8360 = register("written_book", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 field_8825 = register("iron_axe", new class_1792(new class_1792.class_1793().method_7889(1)));

    private class_1802() {
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item);
    }

    static void bootstrap() {
        for (String name : new String[] {"stone", "cobblestone", "oak_planks", "torch", "chest", "red_bed", "oak_door", "tnt"}) {
            class_2960 id = class_2960.method_60656(name);
            register(name, new class_1747(class_7923.field_41175.get(id), new class_1792.class_1793()));
        }
    }
}
