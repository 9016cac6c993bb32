// Stand-in for Minecraft's DrawContext (net.minecraft.class_332): records fills and text instead of drawing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> drawn = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + "," + x2 + "," + y2 + " #" + Integer.toHexString(color));
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text " + text);
        // Shadow adds nothing here; Minecraft adds one pixel to the returned x.
        return x + renderer.method_1727(text);
    }

    public List<String> getDrawn() {
        return drawn;
    }
}
