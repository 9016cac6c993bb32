// Stand-in for Minecraft's ServerWorld (net.minecraft.class_3218): a server world with persistent state and structure templates.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    private final MinecraftServer server;
    private final class_3215 chunkManager;
    private final class_26 persistentStateManager;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, boolean overworldTerrain, class_2794 generator, int bottomY, int height) {
        super(key, overworldTerrain, bottomY, height);
        this.server = server;
        this.chunkManager = new class_3215(generator);
        this.persistentStateManager = new class_26(server.getSaveDir() == null ? null
                : server.getSaveDir().resolve(key == class_1937.field_25179 ? "data"
                        : "dimensions/" + key.method_29177().method_12836() + "/" + key.method_29177().method_12832() + "/data"));
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_3485 method_14183() {
        return server.getStructureTemplateManager();
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public class_1297 method_14190(UUID id) {
        return getEntityById(id);
    }

    public List<class_3222> getServerPlayers() {
        // Builds a fresh list on each call by scanning every entity; the game returns its own live
        // player list.
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<class_3222> method_18456() {
        return getServerPlayers();
    }
}
