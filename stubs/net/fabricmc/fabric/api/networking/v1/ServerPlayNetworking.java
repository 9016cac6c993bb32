// Stand-in for Fabric API's ServerPlayNetworking: payloads encoded to bytes and handed to the connected client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static boolean hasReceiver(class_2960 id) {
        return RECEIVERS.containsKey(id);
    }

    /** Encodes the payload with its registered codec and delivers the bytes to the player's connection. */
    public static void send(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9129 buf = encode(PayloadTypeRegistry.playS2C(), id, payload);
        // The bytes go straight into the player's connection object in the same process, while
        // Fabric's send writes a custom payload packet to the network connection.
        player.field_13987.receiveFromServer(id, buf);
    }

    @SuppressWarnings("unchecked")
    static class_9129 encode(PayloadTypeRegistry<class_9129> registry, class_2960 id, class_8710 payload) {
        class_9139<? super class_9129, class_8710> codec = (class_9139<? super class_9129, class_8710>) registry.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return buf;
    }

    @SuppressWarnings("unchecked")
    static class_8710 decode(PayloadTypeRegistry<class_9129> registry, class_2960 id, class_9129 buf) {
        class_9139<? super class_9129, ? extends class_8710> codec = registry.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered");
        }
        return ((class_9139<class_9129, ? extends class_8710>) codec).decode(buf);
    }

    /** The server side of a C2S delivery: decode and run the receiver for the sending player. */
    @SuppressWarnings("unchecked")
    public static void receiveFromClient(class_3222 player, class_2960 id, class_9129 buf) {
        class_8710 payload = decode(PayloadTypeRegistry.playC2S(), id, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler != null) {
            handler.receive(payload, () -> player);
        }
    }

    /** Public access to the codecs for the client side of the stand-in. */
    public static class_9129 encodeC2S(class_2960 id, class_8710 payload) {
        return encode(PayloadTypeRegistry.playC2S(), id, payload);
    }

    public static class_8710 decodeS2C(class_2960 id, class_9129 buf) {
        return decode(PayloadTypeRegistry.playS2C(), id, buf);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        /**
         * Only the player is offered here, while Fabric's Context also gives the server and a
         * response sender.
         */
        class_3222 player();
    }
}
