// Stand-in for Minecraft's BipedEntityModel (net.minecraft.class_572): head, hat and arms.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3394 = new class_630();
    public final class_630 field_3401 = new class_630();
    public final class_630 field_27433 = new class_630();

    public class_572(class_630 root) {
    }
}
