// Stand-in for Minecraft's ItemConvertible (net.minecraft.class_1935): what stands for an item (an item, a block).
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
