// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.class_7922): a registry that answers a default value for an unknown id.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
