// Stand-in for Minecraft's ChestType (net.minecraft.class_2745): a chest alone or one half of a double chest.
package net.minecraft;

public enum class_2745 {
    field_12569,
    field_12574,
    field_12571;

    @Override
    public String toString() {
        return this == field_12569 ? "single" : this == field_12574 ? "left" : "right";
    }
}
