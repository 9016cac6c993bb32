// Stand-in for Minecraft's SignBlockEntity (net.minecraft.class_2625): front and back text.
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 frontText = new class_8242();
    private class_8242 backText = new class_8242();

    public class_2625(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public class_8242 method_49853() {
        return frontText;
    }

    public boolean method_49840(class_8242 text, boolean front) {
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        method_5431();
        // Always true; the game returns false when nothing changes.
        return true;
    }
}
