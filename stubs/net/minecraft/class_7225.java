// Stand-in for Minecraft's RegistryWrapper (net.minecraft.class_7225): the registry lookup handed to saved data.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
        class_7874 EMPTY = new class_7874() {
        };
    }
}
