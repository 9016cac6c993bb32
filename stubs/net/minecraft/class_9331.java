// Stand-in for Minecraft's ComponentType (net.minecraft.class_9331): the key of an item data component.
package net.minecraft;

public record class_9331<T>(String name) {
}
