// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.class_634): the client's connection and player list.
package net.minecraft;

import java.util.UUID;
import java.util.function.BiConsumer;

public class class_634 {
    private final class_3222 serverPlayer;
    private final BiConsumer<class_2960, class_9129> toServer;

    public class_634(class_3222 serverPlayer, BiConsumer<class_2960, class_9129> toServer) {
        this.serverPlayer = serverPlayer;
        this.toServer = toServer;
    }

    public class_640 method_2871(UUID id) {
        // Queries the server directly and builds a new entry on each call.
        class_3222 player = serverPlayer.field_13995.method_3760().method_14602(id);
        return player == null ? null : new class_640(player.method_7334());
    }

    public void sendToServer(class_2960 id, class_9129 buf) {
        toServer.accept(id, buf);
    }
}
