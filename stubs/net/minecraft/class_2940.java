// Stand-in for Minecraft's TrackedData (net.minecraft.class_2940): one synced entity value slot.
package net.minecraft;

public record class_2940<T>(int id, class_2941<T> handler) {
}
