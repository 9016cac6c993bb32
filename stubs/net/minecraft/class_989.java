// Stand-in for Minecraft's HeldItemFeatureRenderer (net.minecraft.class_989).
package net.minecraft;

public class class_989<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    public class_989(class_3883<T, M> context, class_759 heldItemRenderer) {
        // Ignores the held item renderer.
        super(context);
    }
}
