// Stand-in for Minecraft's ServerPlayNetworkHandler (net.minecraft.class_3244): the player's connection.
package net.minecraft;

import java.util.function.BiConsumer;

public class class_3244 {
    public final class_3222 field_14140;
    private BiConsumer<class_2960, class_9129> client;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(class_2596 packet) {
    }

    /** Links a client to this connection; payload bytes sent to the player go there. */
    public void connectClient(BiConsumer<class_2960, class_9129> client) {
        this.client = client;
    }

    public void receiveFromServer(class_2960 id, class_9129 buf) {
        if (client != null) {
            client.accept(id, buf);
        }
    }
}
