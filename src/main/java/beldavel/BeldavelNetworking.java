/*
 * Registers the mod's two custom payloads, keeps a per-player language entry in step with the
 * client, and sends glitch messages to clients. Language updates from a client are applied on the
 * server's executor, and the entry is cleared on disconnect. registerPayloads must run before
 * sendGlitch is called or any language payload arrives.
 */
package beldavel;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class BeldavelNetworking {
    /**
     * Type codes carried in the glitch payload's first field; sendGlitch passes them through
     * unchecked.
     */
    public static final int GLITCH_HIDE_HOTBAR = 0;
    public static final int GLITCH_FORCE_CRASH = 1;
    public static final int GLITCH_WINDOWS_ERROR_POPUP = 2;

    private BeldavelNetworking() {
    }

    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(BeldavelGlitchPayload.TYPE, BeldavelGlitchPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(BeldavelLanguagePayload.TYPE, BeldavelLanguagePayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BeldavelLanguagePayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            if (player == null) {
                return;
            }
            // Schedules the store update on the server's executor rather than running it inside
            // the receiver callback.
            player.field_13995.execute(() -> BeldavelPlayerLanguage.set(player, payload.language()));
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.field_14140;
            if (player != null) {
                // Drops the stored language so the entry does not outlive the connection.
                BeldavelPlayerLanguage.clear(player);
            }
        });
    }

    public static void sendGlitch(class_3222 player, int glitchType, int durationTicks) {
        // Durations below 1 are raised to 1, so 0 or -5 ticks both send 1.
        ServerPlayNetworking.send(player, new BeldavelGlitchPayload(glitchType, Math.max(1, durationTicks)));
    }
}
