// Stand-in for Minecraft's ItemGroups (net.minecraft.class_7706): the creative tab keys the mod adds to.
package net.minecraft;

public final class class_7706 {
    private static final class_5321<class_2378<class_1761>> REGISTRY = class_5321.method_29180(class_2960.method_60656("item_group"));
    /**
     * Four tab keys here; Minecraft defines more.
     */
    public static final class_5321<class_1761> field_40195 = key("building_blocks");
    public static final class_5321<class_1761> field_40197 = key("functional_blocks");
    public static final class_5321<class_1761> field_40205 = key("spawn_eggs");
    public static final class_5321<class_1761> field_41062 = key("ingredients");

    private class_7706() {
    }

    private static class_5321<class_1761> key(String name) {
        return class_5321.method_29179(REGISTRY, class_2960.method_60656(name));
    }
}
