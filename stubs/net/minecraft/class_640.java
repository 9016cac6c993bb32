// Stand-in for Minecraft's PlayerListEntry (net.minecraft.class_640): a listed player and its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_640(GameProfile profile) {
    public class_8685 method_52810() {
        return new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"));
    }
}
