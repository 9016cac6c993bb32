// Stand-in for Minecraft's CustomPayload (net.minecraft.class_8710): a payload with a typed id.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }

    /** A payload id with the codec registered for it. */
    record class_9155<B, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
    }
}
