// Stand-in for Minecraft's GameOptions (net.minecraft.class_315): perspective and view distance.
package net.minecraft;

public class class_315 {
    private class_5498 perspective = class_5498.field_26664;
    private int viewDistance = 12;

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    public int method_38521() {
        return viewDistance;
    }
}
