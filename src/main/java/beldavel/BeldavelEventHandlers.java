/*
 * Connects Fabric server events to the Beldavel instance: tick, respawn, join, disconnect, block
 * use, block break, entity kills and chat. Join is queued onto the server thread, and disconnect
 * clears the player's transient encounter state. The block-use listener returns the build-lag
 * handler's result when it differs from class_1269.field_5811, and otherwise runs the container
 * hooks and returns field_5811. The chat listener picks a reply translation key, either from
 * keywords or by chance, and queues the reply on the server thread.
 */
package beldavel;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1548;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class BeldavelEventHandlers {
    /**
     * Only a killer whose profile name equals this, ignoring case, triggers the kill broadcast.
     */
    private static final String SPECIAL_PLAYER_NAME = "someplayer";

    private BeldavelEventHandlers() {}

    public static void register(Beldavel mod) {
        ServerTickEvents.END_SERVER_TICK.register(mod::onTick);
        ServerPlayerEvents.AFTER_RESPAWN.register(mod::onPlayerRespawn);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> mod.onPlayerJoin(handler.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerId = handler.field_14140.method_5667();
            mod.cleanupTransientEncounters(playerId, server.method_30002());
            mod.resetTransientState(playerId);
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // The listener acts only on the server side, with the hand class_1268.field_5808 and a
            // server player; every other case gets field_5811.
            if (world.method_8608() || hand != class_1268.field_5808 || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            if (!(world instanceof class_3218 serverLevel)) {
                return class_1269.field_5811;
            }

            // A result other than field_5811 ends handling at once, skipping the container hooks.
            class_1269 buildLagResult = mod.handleHunterBuildLag(serverPlayer, serverLevel, hand, hitResult);
            if (buildLagResult != class_1269.field_5811) {
                return buildLagResult;
            }

            // The hooks run only when the block entity at the clicked position implements
            // class_1263. The phantom-chest and memory handlers both run, while village
            // registration also requires isVillageArea.
            class_2586 blockEntity = world.method_8321(hitResult.method_17777());
            if (!(blockEntity instanceof class_1263 container)) {
                return class_1269.field_5811;
            }

            mod.handlePhantomChestOpen(serverPlayer, serverLevel, hitResult.method_17777());
            mod.handleMemoryStructureOpen(serverPlayer, serverLevel, hitResult.method_17777(), container);
            if (mod.isVillageArea(serverLevel, hitResult.method_17777())) {
                mod.registerVillageContainerInteraction(serverPlayer, hitResult.method_17777());
            }
            return class_1269.field_5811;
        });

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
                mod.onPlayerMinedBlock(serverPlayer, serverLevel, state);
            }
        });

        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((world, entity, killedEntity) -> {
            // Only kills of class_1548 by a server player trigger this; the styled line then goes
            // to each player in the server's player list.
            if (entity instanceof class_3222 killer && killedEntity instanceof class_1548) {
                if (!SPECIAL_PLAYER_NAME.equalsIgnoreCase(killer.method_7334().getName())) {
                    return;
                }
                class_2561 line = class_2561.method_43470(killer.method_7334().getName() + " убил Kreepo")
                        .method_27692(class_124.field_1080);
                for (class_3222 online : world.method_8503().method_3760().method_14571()) {
                    online.method_43496(line);
                }
            }
        });

        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> {
            // The text is lowercased once, so keyword matches ignore case as long as the keys are
            // lowercase.
            String text = message.method_44862().toLowerCase();
            mod.handleChatActionTrigger(sender, text);

            String responseKey = null;
            // The first matching key in the map's iteration order wins, and one of its responses
            // is chosen at random.
            for (var entry : BeldavelChatResponses.KEYWORD_RESPONSES.entrySet()) {
                if (text.contains(entry.getKey())) {
                    String[] responses = entry.getValue();
                    responseKey = responses[Beldavel.RANDOM.nextInt(responses.length)];
                    break;
                }
            }

            // With no keyword match, multiplayer first rolls 20% and a failed roll falls through
            // to a separate 25% roll. The chance of any reply is therefore 0.2 + 0.8 * 0.25 = 0.4
            // with several players and 0.25 when alone.
            if (responseKey == null) {
                boolean multiplayer = sender.field_13995.method_3760().method_14574() > 1;
                if (multiplayer && Beldavel.RANDOM.nextFloat() < 0.2F) {
                    responseKey = BeldavelChatResponses.MULTIPLAYER_RESPONSES[
                            Beldavel.RANDOM.nextInt(BeldavelChatResponses.MULTIPLAYER_RESPONSES.length)];
                } else if (Beldavel.RANDOM.nextFloat() < 0.25F) {
                    responseKey = BeldavelChatResponses.RESPONSES[
                            Beldavel.RANDOM.nextInt(BeldavelChatResponses.RESPONSES.length)];
                }
            }

            if (responseKey != null) {
                // The lambda needs an effectively final copy because responseKey is reassigned
                // above.
                String finalResponseKey = responseKey;
                sender.field_13995.execute(() -> mod.sendBeldavelChat(sender, class_2561.method_43471(finalResponseKey)));
            }
        });
    }
}
