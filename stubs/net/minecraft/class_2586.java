// Stand-in for Minecraft's BlockEntity (net.minecraft.class_2586): data kept with a block.
package net.minecraft;

public abstract class class_2586 {
    protected final class_2338 pos;
    protected final class_2680 state;
    private boolean dirty;

    protected class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos.method_10062();
        this.state = state;
    }

    public void method_5431() {
        // Only sets a flag; Minecraft's block entity also notifies its world.
        dirty = true;
    }

    /** Reads the block-entity data a structure template carries. */
    public void readNbt(class_2487 nbt) {
    }
}
