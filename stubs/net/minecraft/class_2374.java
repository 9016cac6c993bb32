// Stand-in for Minecraft's Position (net.minecraft.class_2374): anything with double x/y/z coordinates.
package net.minecraft;

public interface class_2374 {
    double method_10216();

    double method_10214();

    double method_10215();
}
