// Stand-in for Minecraft's SignedMessage (net.minecraft.class_7471): a chat message's text.
package net.minecraft;

public record class_7471(String content) {
    public String method_44862() {
        return content;
    }
}
