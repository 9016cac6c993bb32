// Stand-in for Minecraft's Bootstrap (net.minecraft.class_2966): registers the vanilla content once, before any mod.
package net.minecraft;

public final class class_2966 {
    private static boolean initialized;

    private class_2966() {
    }

    public static synchronized void method_17() {
        if (initialized) {
            return;
        }
        initialized = true;
        class_2246.bootstrap();
        class_1802.bootstrap();
        class_1299.bootstrap();
        class_7375.bootstrap();
        class_3417.bootstrap();
    }
}
