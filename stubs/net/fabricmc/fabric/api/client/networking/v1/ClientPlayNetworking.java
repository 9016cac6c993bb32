// Stand-in for Fabric API's ClientPlayNetworking: decodes payload bytes from the server and calls the client receivers; sends toward the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        class_310 client = class_310.method_1551();
        // This stub reads the server's receiver table directly, while Fabric's canSend checks the
        // channels the server announced when the connection was set up.
        return client != null && client.method_1562() != null
                && PayloadTypeRegistry.playC2S().isRegistered(type.comp_2242()) && ServerPlayNetworking.hasReceiver(type.comp_2242());
    }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null) {
            throw new IllegalStateException("the client is not connected to a server");
        }
        class_2960 id = payload.method_56479().comp_2242();
        client.method_1562().sendToServer(id, ServerPlayNetworking.encodeC2S(id, payload));
    }

    /** The client side of an S2C delivery: decode with the registered codec, run the receiver, answer the payload. */
    @SuppressWarnings("unchecked")
    public static class_8710 receive(class_2960 id, class_9129 buf) {
        class_8710 payload = ServerPlayNetworking.decodeS2C(id, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler != null) {
            handler.receive(payload, new Context() {
            });
        }
        return payload;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * This stub's Context is empty, while Fabric's Context gives the client, the player and a
     * response sender.
     */
    public interface Context {
    }
}
