// Stand-in for Minecraft's DoubleBlockHalf (net.minecraft.class_2756).
package net.minecraft;

public enum class_2756 {
    field_12609,
    field_12607;

    @Override
    public String toString() {
        return this == field_12607 ? "lower" : "upper";
    }
}
