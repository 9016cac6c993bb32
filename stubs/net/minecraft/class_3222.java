// Stand-in for Minecraft's ServerPlayerEntity (net.minecraft.class_3222): connection, game mode, spawn point, stats, advancements and messages.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3225 field_13974 = new class_3225();
    public final class_3244 field_13987 = new class_3244(this);
    private final class_2985 advancements = new class_2985();
    private final class_3442 stats = new class_3442();
    private final List<class_2561> messages = new ArrayList<>();
    private class_5321<class_1937> spawnDimension = class_1937.field_25179;
    private class_2338 spawnPoint;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public class_2985 method_14236() {
        return advancements;
    }

    public class_3442 method_14248() {
        return stats;
    }

    public class_3442 getStats() {
        return stats;
    }

    public class_2338 method_26280() {
        return spawnPoint;
    }

    public class_5321<class_1937> method_26281() {
        return spawnDimension;
    }

    public void setSpawnPoint(class_5321<class_1937> dimension, class_2338 pos) {
        this.spawnDimension = dimension;
        this.spawnPoint = pos;
    }

    public void copySpawnPointFrom(class_3222 other) {
        this.spawnDimension = other.spawnDimension;
        this.spawnPoint = other.spawnPoint;
    }

    @Override
    public void method_43496(class_2561 message) {
        // Kept in a list and passed to the server hook instead of being sent to a client.
        messages.add(message);
        field_13995.onMessage(this, message);
    }

    public List<class_2561> getMessages() {
        return messages;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        class_1934 mode = field_13974.method_14257();
        // All sources are ignored here; in the game, sources that bypass invulnerability, such as
        // the void, still hurt creative players.
        if (mode == class_1934.field_9220 || mode == class_1934.field_9219) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    /** Moves the player, across worlds when the target is another world. */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        if (target != method_37908()) {
            method_37908().detach(this);
            target.addTransferred(this);
        }
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        field_13995.onTeleport(this);
    }
}
