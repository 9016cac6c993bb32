// Stand-in for Minecraft's TextRenderer (net.minecraft.class_327): six pixels a character.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
