// Stand-in for Minecraft's CatEntity (net.minecraft.class_1451).
package net.minecraft;

public class class_1451 extends class_1321 {
    private class_6880<class_7375> variant;

    public class_1451(class_1299<? extends class_1451> type, class_1937 world) {
        super(type, world);
    }

    /**
     * The variant sits in a plain field here, while Minecraft keeps a cat's variant in tracked
     * entity data.
     */
    public void method_47842(class_6880<class_7375> variant) {
        this.variant = variant;
    }

    public class_6880<class_7375> getVariant() {
        return variant;
    }
}
