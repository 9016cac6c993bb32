// Stand-in for Minecraft's HeadFeatureRenderer (net.minecraft.class_976).
package net.minecraft;

public class class_976<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    public class_976(class_3883<T, M> context, class_5599 loader, class_759 heldItemRenderer) {
        // Ignores loader and item renderer.
        super(context);
    }
}
