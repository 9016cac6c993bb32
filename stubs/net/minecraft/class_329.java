// Stand-in for Minecraft's InGameHud (net.minecraft.class_329): the HUD the mod's mixin changes; draws nothing here.
package net.minecraft;

public class class_329 {
    private final class_310 field_2035;

    public class_329(class_310 client) {
        this.field_2035 = client;
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        method_55805(context, tickCounter);
    }

    public void method_39191(boolean paused) {
    }

    private void method_55805(class_332 context, class_9779 tickCounter) {
    }
}
