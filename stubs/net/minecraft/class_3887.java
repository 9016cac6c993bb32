// Stand-in for Minecraft's FeatureRenderer (net.minecraft.class_3887): an extra render layer.
package net.minecraft;

public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    protected final class_3883<T, M> context;

    protected class_3887(class_3883<T, M> context) {
        this.context = context;
    }
}
