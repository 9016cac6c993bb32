// Stand-in for Minecraft's Keyboard (net.minecraft.class_309): key events.
package net.minecraft;

public class class_309 {
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
    }
}
