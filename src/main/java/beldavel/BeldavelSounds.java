/*
 * Registers three sound events under the beldavel namespace as static fields; calling the empty
 * init loads the class so that the registrations run.
 */
package beldavel;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public class BeldavelSounds {
    public static final class_3414 APPEAR = register("beldavel_appear");
    public static final class_3414 DISAPPEAR = register("beldavel_disappear");
    public static final class_3414 AMBIENT = register("beldavel_ambient");

    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60655("beldavel", name);
        // The same id is used both as the registry key and for the sound event itself.
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    public static void init() {}
}
