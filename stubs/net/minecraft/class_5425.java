// Stand-in for Minecraft's ServerWorldAccess (net.minecraft.class_5425): a server world that blocks can be written into.
package net.minecraft;

public interface class_5425 extends class_1922 {
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
