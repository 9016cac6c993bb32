// Stand-in for Minecraft's MessageType (net.minecraft.class_2556): only its Parameters type, handed to chat listeners; the mod reads nothing from it.
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    /**
     * Empty here; Minecraft's Parameters carries the message type and the sender names.
     */
    public record class_7602() {
    }
}
