// Stand-in for Minecraft's EntityAttributeInstance (net.minecraft.class_1324): an attribute's base value.
package net.minecraft;

public class class_1324 {
    private double baseValue;

    public class_1324(double baseValue) {
        this.baseValue = baseValue;
    }

    public void method_6192(double value) {
        this.baseValue = value;
    }

    public double method_6194() {
        return baseValue;
    }
}
