// Stand-in for Minecraft's ArmorFeatureRenderer (net.minecraft.class_970).
package net.minecraft;

public class class_970<T extends class_1309> extends class_3887<T, class_591<T>> {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_970(class_3883 context, class_572 innerModel, class_572 outerModel, class_1092 modelManager) {
        // Ignores both models and the manager.
        super(context);
    }
}
