// Stand-in for Minecraft's ActionResult (net.minecraft.class_1269).
package net.minecraft;

public enum class_1269 {
    SUCCESS,
    CONSUME,
    field_5811,
    field_5814;
}
