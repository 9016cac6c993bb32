// Stand-in for Minecraft's Screen (net.minecraft.class_437): a title, a size and child widgets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 title;
    protected class_310 field_22787;
    protected int field_22789;
    protected int field_22790;
    private final List<Object> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    protected void method_25426() {
    }

    public void method_25393() {
    }

    /**
     * Draws nothing here, unlike Minecraft's Screen, which renders its background and drawable
     * widgets.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25432() {
    }

    public List<? extends Object> method_25396() {
        return children;
    }

    protected <T> T addChild(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(Object child) {
        children.remove(child);
    }

    public void method_57728(class_332 context, float delta) {
    }
}
