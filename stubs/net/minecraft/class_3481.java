// Stand-in for Minecraft's BlockTags (net.minecraft.class_3481): the two block tags the mod checks.
package net.minecraft;

import java.util.Set;

public final class class_3481 {
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60656("leaves"),
            Set.of("minecraft:oak_leaves", "minecraft:spruce_leaves", "minecraft:birch_leaves"));
    public static final class_6862<class_2248> field_15475 = new class_6862<>(class_2960.method_60656("logs"),
            Set.of("minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log"));

    private class_3481() {
    }
}
