// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.class_746): the client's view of its player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(class_1937 world, GameProfile profile) {
        super(world, profile);
    }
}
