// Stand-in for Minecraft's Random (net.minecraft.class_5819).
package net.minecraft;

public class class_5819 extends java.util.Random {
    public class_5819() {
    }
}
