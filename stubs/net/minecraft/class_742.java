// Stand-in for Minecraft's AbstractClientPlayerEntity (net.minecraft.class_742).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_1937 world, GameProfile profile) {
        super(world, profile);
    }

    public class_8685 method_52814() {
        // Always the default Steve skin, not the player's own.
        return new class_640(method_7334()).method_52810();
    }
}
