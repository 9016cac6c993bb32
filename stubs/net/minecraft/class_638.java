// Stand-in for Minecraft's ClientWorld (net.minecraft.class_638): mirrors the key, time and weather of the player's world.
package net.minecraft;

public class class_638 extends class_1937 {
    private class_1937 mirrored;

    public class_638(class_1937 mirrored) {
        super(mirrored.method_27983(), false, mirrored.method_31607(), mirrored.method_31600() - mirrored.method_31607());
        this.mirrored = mirrored;
    }

    public class_1937 getMirrored() {
        return mirrored;
    }

    @Override
    public boolean method_8608() {
        return true;
    }

    /**
     * Time, weather, blocks and players come straight from the mirrored world, not from server
     * packets as in Minecraft.
     */
    @Override
    public long method_8510() {
        return mirrored.method_8510();
    }

    @Override
    public long method_8532() {
        return mirrored.method_8532();
    }

    @Override
    public boolean method_8419() {
        return mirrored.method_8419();
    }

    @Override
    public boolean method_8546() {
        return mirrored.method_8546();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return mirrored.method_8320(pos);
    }

    @Override
    public class_1657 method_18470(java.util.UUID id) {
        return mirrored.method_18470(id);
    }
}
