// Stand-in for Minecraft's TrackedDataHandler (net.minecraft.class_2941): the value kind of a tracked slot.
package net.minecraft;

public record class_2941<T>(String name) {
}
