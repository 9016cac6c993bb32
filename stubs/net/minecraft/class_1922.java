// Stand-in for Minecraft's BlockView (net.minecraft.class_1922): what reads blocks and block entities at a position.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    class_2586 method_8321(class_2338 pos);
}
