// Stand-in for Minecraft's ModelPart (net.minecraft.class_630): a part's pitch and visibility.
package net.minecraft;

public class class_630 {
    public float field_3654;
    public boolean field_3665 = true;
}
