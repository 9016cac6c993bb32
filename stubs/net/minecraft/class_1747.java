// Stand-in for Minecraft's BlockItem (net.minecraft.class_1747): places its block next to the face that was hit.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.item = this;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.getWorld();
        class_3965 hit = context.hit();
        class_2338 target = hit.method_17777();
        if (!world.method_8320(target).method_45474()) {
            target = target.method_10093(hit.method_17780());
        }
        if (!world.method_8320(target).method_45474()) {
            return class_1269.field_5814;
        }
        world.method_8652(target, block.method_9564(), 3);
        class_1799 stack = context.player().method_5998(context.hand());
        // Decrements even in creative mode, where Minecraft leaves the stack unchanged.
        stack.decrement(1);
        return class_1269.SUCCESS;
    }
}
