// Stand-in for Minecraft's DebugHud (net.minecraft.class_340): the F3 screen; draws nothing here.
package net.minecraft;

public class class_340 {
    private final class_310 field_2079;

    public class_340(class_310 client) {
        this.field_2079 = client;
    }

    public void method_1846(class_332 context) {
    }
}
