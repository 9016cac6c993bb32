// Stand-in for Minecraft's BlockIgnoreStructureProcessor (net.minecraft.class_3793): skips the listed blocks.
package net.minecraft;

import java.util.List;

public class class_3793 extends class_3491 {
    public static final class_3793 field_16718 = new class_3793(List.of("structure_block"));
    public static final class_3793 field_16721 = new class_3793(List.of("structure_block", "air"));
    private final List<String> ignored;

    private class_3793(List<String> ignored) {
        this.ignored = ignored;
    }

    @Override
    public class_2680 process(class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        // Matches id paths in any namespace; Minecraft compares the blocks themselves.
        return id != null && ignored.contains(id.method_12832()) ? null : state;
    }
}
