// Stand-in for Minecraft's ButtonWidget (net.minecraft.class_4185): a labelled button.
package net.minecraft;

public class class_4185 {
    private final class_2561 message;

    public class_4185(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }
}
