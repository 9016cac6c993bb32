// Stand-in for Minecraft's Window (net.minecraft.class_1041): a size and no native handle.
package net.minecraft;

public class class_1041 {
    public int method_4486() {
        return 427;
    }

    public int method_4502() {
        return 240;
    }

    public long method_4490() {
        return 0L;
    }
}
