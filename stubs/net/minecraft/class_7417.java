// Stand-in for Minecraft's TextContent (net.minecraft.class_7417): the content a text carries before its siblings.
package net.minecraft;

public interface class_7417 {
    String asString();
}
