// Stand-in for Minecraft's DataFixTypes (net.minecraft.class_4284): the kind of saved data a persistent state is; the mod gives none.
package net.minecraft;

public enum class_4284 {
}
