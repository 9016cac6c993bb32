// Stand-in for Minecraft's EntityAnchorArgumentType (net.minecraft.class_2183): feet or eyes.
package net.minecraft;

public final class class_2183 {
    private class_2183() {
    }

    public enum class_2184 {
        field_9853,
        field_9851
    }
}
