package beldavel;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2183;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();
    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(class_7924.field_41223,
        class_2960.method_60655("beldavel", "beldavel_void"));
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(
        state -> state.paranoia.turnScore,
        (state, value) -> state.paranoia.turnScore = value
    );
    private final Map<UUID, Integer> directorBuildUp = runtimeStore.mapView(
        state -> state.director.buildUp,
        (state, value) -> state.director.buildUp = value
    );
    private final Map<UUID, Integer> actionEventCooldowns = runtimeStore.mapView(
        state -> state.actions.eventCooldown,
        (state, value) -> state.actions.eventCooldown = value
    );
    private final Map<UUID, Integer> actionChatCooldowns = runtimeStore.mapView(
        state -> state.actions.chatCooldown,
        (state, value) -> state.actions.chatCooldown = value
    );
    private final Map<UUID, Integer> actionSleepCooldowns = runtimeStore.mapView(
        state -> state.actions.sleepCooldown,
        (state, value) -> state.actions.sleepCooldown = value
    );
    private final Map<UUID, Integer> actionMineCooldowns = runtimeStore.mapView(
        state -> state.actions.mineCooldown,
        (state, value) -> state.actions.mineCooldown = value
    );
    private final Map<UUID, Integer> actionMineStreak = runtimeStore.mapView(
        state -> state.actions.mineStreak,
        (state, value) -> state.actions.mineStreak = value
    );
    private final Map<UUID, Integer> actionMineTarget = runtimeStore.mapView(
        state -> state.actions.mineTarget,
        (state, value) -> state.actions.mineTarget = value
    );
    private final Map<UUID, Integer> lastSleepStat = runtimeStore.mapView(
        state -> state.actions.lastSleepStat,
        (state, value) -> state.actions.lastSleepStat = value
    );
    private final Map<UUID, Integer> multiplayerControlTimers = runtimeStore.mapView(
        state -> state.session.multiplayerControlTimer,
        (state, value) -> state.session.multiplayerControlTimer = value
    );
    private final Map<UUID, UUID> multiplayerControlTargets = runtimeStore.mapView(
        state -> state.session.multiplayerControlTarget,
        (state, value) -> state.session.multiplayerControlTarget = value
    );
    private final Map<UUID, Integer> multiplayerControlCooldowns = runtimeStore.mapView(
        state -> state.session.multiplayerControlCooldown,
        (state, value) -> state.session.multiplayerControlCooldown = value
    );
    private final Map<UUID, Integer> mineSilhouetteCooldowns = runtimeStore.mapView(
        state -> state.ambient.mineSilhouetteCooldown,
        (state, value) -> state.ambient.mineSilhouetteCooldown = value
    );
    private final Map<UUID, Integer> humanBreakthroughTimers = runtimeStore.mapView(
        state -> state.ambient.humanBreakthroughTimer,
        (state, value) -> state.ambient.humanBreakthroughTimer = value
    );

    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
        state -> state.encounters.activeClone,
        (state, value) -> state.encounters.activeClone = value
    );
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
        state -> state.encounters.activeBossFight,
        (state, value) -> state.encounters.activeBossFight = value
    );
    private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(
        state -> state.core.bossSceneCooldown,
        (state, value) -> state.core.bossSceneCooldown = value
    );
    private static final String[] HUMAN_BREAKTHROUGH_TRUE = new String[] {
        "help", "not him", "wrong way", "i'm still here", "dont trust this", "not safe", "stay awake"
    };
    private static final String[] HUMAN_BREAKTHROUGH_MISLEAD = new String[] {
        "go left", "it's safe now", "follow the light", "go deeper", "turn around", "leave your house"
    };

    // Only active with more than one player online; makes the player walk at and hit a nearby player for a while.
    private boolean tickMultiplayerControlLoss(class_3222 player, class_3218 world, UUID playerId, int stage, int stress, boolean safeZone) {
        if (player.field_13995 == null || player.field_13995.method_3760().method_14574() <= 1) {
            multiplayerControlTimers.remove(playerId);
            multiplayerControlTargets.remove(playerId);
            multiplayerControlCooldowns.remove(playerId);
            return false;
        }
        int cooldown = multiplayerControlCooldowns.getOrDefault(playerId, 0);
        if (cooldown > 0) {
            multiplayerControlCooldowns.put(playerId, cooldown - 1);
        }

        int timer = multiplayerControlTimers.getOrDefault(playerId, 0);
        if (timer > 0) {
            class_3222 target = resolveControlTarget(player, world, playerId);
            if (target == null) {
                multiplayerControlTimers.remove(playerId);
                multiplayerControlTargets.remove(playerId);
                multiplayerControlCooldowns.put(playerId, 1800 + RANDOM.nextInt(1000));
                return false;
            }
            forcePlayerAttackTarget(player, target, timer);
            timer--;
            if (timer <= 0) {
                multiplayerControlTimers.remove(playerId);
                multiplayerControlTargets.remove(playerId);
                multiplayerControlCooldowns.put(playerId, 4400 + RANDOM.nextInt(3600));
                sendBeldavelChat(player, class_2561.method_43469("beldavel.multiplayer.control.end", player.method_5477()));
                return false;
            } else {
                multiplayerControlTimers.put(playerId, timer);
            }
            return true;
        }

        if (multiplayerControlCooldowns.getOrDefault(playerId, 0) > 0) {
            return false;
        }
        if (safeZone || stage < 2 || stress < 34 || hasActiveStalker(playerId) || activeBossFights.containsKey(playerId)) {
            return false;
        }

        float chance = Math.min(0.00024F, 0.00004F + stage * 0.00003F + stress * 0.000002F);
        if (RANDOM.nextFloat() >= chance) {
            return false;
        }

        class_3222 target = findNearestMultiplayerTarget(player, world, 24.0D);
        if (target == null) {
            return false;
        }
        multiplayerControlTargets.put(playerId, target.method_5667());
        multiplayerControlTimers.put(playerId, 600);
        multiplayerControlCooldowns.put(playerId, 5200 + RANDOM.nextInt(2800));
        sendBeldavelChat(player, class_2561.method_43469("beldavel.multiplayer.control.start", player.method_5477(), target.method_5477()));
        return true;
    }

    private class_3222 resolveControlTarget(class_3222 player, class_3218 world, UUID playerId) {
        UUID targetId = multiplayerControlTargets.get(playerId);
        if (targetId != null) {
            class_3222 existing = player.field_13995.method_3760().method_14602(targetId);
            if (existing != null
                && existing.method_5805()
                && existing.method_51469() == world
                && existing.method_5858(player) <= 64.0D * 64.0D) {
                return existing;
            }
        }

        class_3222 fallback = findNearestMultiplayerTarget(player, world, 24.0D);
        if (fallback != null) {
            multiplayerControlTargets.put(playerId, fallback.method_5667());
        }
        return fallback;
    }

    private class_3222 findNearestMultiplayerTarget(class_3222 player, class_3218 world, double maxDistance) {
        class_3222 nearest = null;
        double best = maxDistance * maxDistance;
        for (class_3222 other : world.method_18456()) {
            if (other == null || other == player || !other.method_5805() || other.method_7325()) {
                continue;
            }
            double d = player.method_5858(other);
            if (d < best) {
                best = d;
                nearest = other;
            }
        }
        return nearest;
    }

    private void forcePlayerAttackTarget(class_3222 player, class_3222 target, int timer) {
        class_243 toTarget = target.method_19538().method_1020(player.method_19538());
        double distance = toTarget.method_1033();
        if (distance > 0.001D) {
            class_243 move = toTarget.method_1029().method_1021(Math.min(0.38D, 0.09D + distance * 0.05D));
            player.method_18800(move.field_1352, player.method_18798().field_1351, move.field_1350);
            player.method_5702(class_2183.class_2184.field_9851, target.method_33571());
        }

        player.method_6092(new class_1293(class_1294.field_5916, 25, 0, false, false));
        if (distance <= 2.4D && timer % 20 == 0) {
            player.method_23667(class_1268.field_5808, true);
            player.method_7324(target);
        }
    }

    int debugTriggerHumanBreakthrough(class_3222 player) {
        UUID playerId = player.method_5667();
        String[] pool = RANDOM.nextFloat() < 0.56F ? HUMAN_BREAKTHROUGH_TRUE : HUMAN_BREAKTHROUGH_MISLEAD;
        String line = pool[RANDOM.nextInt(pool.length)];
        sendBeldavelChat(player, class_2561.method_43470(line));
        int baseMin = 8400;
        int baseMax = 18000;
        humanBreakthroughTimers.put(playerId, baseMin + RANDOM.nextInt(baseMax - baseMin + 1));
        player.method_43496(class_2561.method_43470("[Debug] human breakthrough message triggered"));
        return 1;
    }

    int debugTriggerPcIdentityEvent(class_3222 player) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        boolean ok = triggerPcIdentityEvent(player, world, entry, true);
        player.method_43496(class_2561.method_43470(ok ? "[Debug] pc identity event triggered" : "[Debug] pc identity event skipped (conditions)"));
        return ok ? 1 : 0;
    }

    void handleChatActionTrigger(class_3222 sender, String text) {
        if (sender == null || sender.field_13995 == null) {
            return;
        }
        sender.field_13995.execute(() -> {
            if (!sender.method_5805()) {
                return;
            }
            UUID playerId = sender.method_5667();
            int chatCd = actionChatCooldowns.getOrDefault(playerId, 0);
            if (chatCd > 0) {
                return;
            }

            String normalized = text == null ? "" : text.toLowerCase();
            boolean directMention = normalized.contains("beldavel") || normalized.contains("глеб") || normalized.contains("gleb");
            float chance = directMention ? 0.85F : 0.22F;
            if (RANDOM.nextFloat() > chance) {
                return;
            }

            class_3218 world = sender.method_51469();
            BeldavelProgressData progress = BeldavelProgressData.get(world);
            BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
            if (triggerActionEvent(sender, world, playerId, progress, entry, ActionTriggerType.CHAT, directMention, false)) {
                actionChatCooldowns.put(playerId, 700 + RANDOM.nextInt(700));
            }
        });
    }

    private void handleSleepActionTrigger(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        int sleepStat = player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15381));
        int previous = lastSleepStat.getOrDefault(playerId, sleepStat);
        lastSleepStat.put(playerId, sleepStat);
        // Only react when the sleep statistic has grown since the last check.
        if (sleepStat <= previous) {
            return;
        }

        int sleepCd = actionSleepCooldowns.getOrDefault(playerId, 0);
        if (sleepCd > 0) {
            return;
        }
        if (triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.SLEEP, false, false)) {
            actionSleepCooldowns.put(playerId, 900 + RANDOM.nextInt(600));
        }
    }

    void onPlayerMinedBlock(class_3222 player, class_3218 world, class_2680 state) {
        if (state == null || player == null || player.method_7325() || player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }
        if (world.method_27983() == BELDAVEL_VOID_LEVEL || !isMiningStressBlock(state)) {
            return;
        }

        UUID playerId = player.method_5667();
        int glimpseCd = mineSilhouetteCooldowns.getOrDefault(playerId, 0);
        if (glimpseCd <= 0
            && player.method_23318() < world.method_8615() - 4
            && RANDOM.nextFloat() < 0.012F
            && triggerMineGlimpseEvent(player, world, playerId)) {
            mineSilhouetteCooldowns.put(playerId, 4200 + RANDOM.nextInt(3200));
        }

        int mineCd = actionMineCooldowns.getOrDefault(playerId, 0);
        if (mineCd > 0) {
            return;
        }

        // Count mined blocks until a randomly chosen target is reached.
        int streak = actionMineStreak.getOrDefault(playerId, 0) + 1;
        int target = actionMineTarget.getOrDefault(playerId, 10 + RANDOM.nextInt(8));
        if (streak < target) {
            actionMineStreak.put(playerId, streak);
            actionMineTarget.put(playerId, target);
            return;
        }

        actionMineStreak.put(playerId, 0);
        actionMineTarget.put(playerId, 9 + RANDOM.nextInt(8));

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.MINE, false, false)) {
            actionMineCooldowns.put(playerId, 560 + RANDOM.nextInt(700));
        }
    }

    private boolean isMiningStressBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10340)
            || state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_28888)
            || state.method_27852(class_2246.field_29031)
            || state.method_27852(class_2246.field_10515)
            || state.method_27852(class_2246.field_23869)
            || state.method_27852(class_2246.field_27165)
            || state.method_27852(class_2246.field_10115)
            || state.method_27852(class_2246.field_10508)
            || state.method_27852(class_2246.field_10474)
            || state.method_27852(class_2246.field_10255)
            || state.method_27852(class_2246.field_10566)
            || state.method_27852(class_2246.field_10418)
            || state.method_27852(class_2246.field_10212)
            || state.method_27852(class_2246.field_10571)
            || state.method_27852(class_2246.field_27120)
            || state.method_27852(class_2246.field_10080)
            || state.method_27852(class_2246.field_10442)
            || state.method_27852(class_2246.field_10013)
            || state.method_27852(class_2246.field_10090)
            || state.method_27852(class_2246.field_29219)
            || state.method_27852(class_2246.field_29027)
            || state.method_27852(class_2246.field_29026)
            || state.method_27852(class_2246.field_29221)
            || state.method_27852(class_2246.field_29030)
            || state.method_27852(class_2246.field_29029)
            || state.method_27852(class_2246.field_29220)
            || state.method_27852(class_2246.field_29028);
    }

    private boolean triggerActionEvent(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry, ActionTriggerType type, boolean intense, boolean debugBypass) {
        if (player == null || world == null || isVoidDimension(world) || activeBossFights.containsKey(playerId)) {
            return false;
        }
        if (!debugBypass && actionEventCooldowns.getOrDefault(playerId, 0) > 0) {
            return false;
        }

        int stage = getThreatStage(playerId);
        boolean safeZone = isInSafeZone(player, world, entry);
        float intensity = switch (type) {
            case CHAT -> intense ? 0.95F : 0.6F;
            case SLEEP -> 0.48F;
            case MINE -> 0.72F;
            case THEFT -> 1.0F;
            case AUDIO -> 0.78F;
        };
        if (safeZone && type != ActionTriggerType.THEFT) {
            intensity *= 0.75F;
        }

        switch (type) {
            case CHAT -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                if (intense && stage >= 2 && !activeClones.containsKey(playerId) && RANDOM.nextFloat() < 0.28F) {
                    trySpawnParanoiaClone(player, world, playerId);
                }
                applyParanoiaDelta(progress, entry, intense ? 3 : 2, world.method_8510(), true);
                addStress(playerId, intense ? 7 : 4);
            }
            case SLEEP -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, false);
                if (RANDOM.nextFloat() < 0.22F) {
                    player.method_6092(new class_1293(class_1294.field_5909, 40 + stage * 10, 0, false, false));
                }
                applyParanoiaDelta(progress, entry, 2, world.method_8510(), true);
                addStress(playerId, 4);
            }
            case MINE -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                if (!activeClones.containsKey(playerId) && stage >= 1 && RANDOM.nextFloat() < 0.20F) {
                    trySpawnParanoiaClone(player, world, playerId);
                }
                applyParanoiaDelta(progress, entry, 3, world.method_8510(), true);
                addStress(playerId, 6);
            }
            case THEFT -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.45F, 0.58F);
                if (stage >= 2 && !hasActiveStalker(playerId) && RANDOM.nextFloat() < 0.18F) {
                    BeldavelStalker stalker = new BeldavelStalker();
                    stalker.spawn(player, world, false, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                    registerStalkerForPlayer(playerId, stalker);
                }
                applyParanoiaDelta(progress, entry, 6, world.method_8510(), true);
                addStress(playerId, 10);
            }
            case AUDIO -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                addStress(playerId, 4 + stage);
            }
        }

        if (!debugBypass) {
            actionEventCooldowns.put(playerId, 480 + RANDOM.nextInt(681));
        }
        return true;
    }

    private void triggerAudioPulse(class_3222 player, class_3218 world, UUID playerId, int stage, float intensity, boolean allowWhisper) {
        int variant = RANDOM.nextInt(4);
        if (variant == 0) {
            playParanoiaFootstep(player, world);
        } else if (variant == 1) {
            world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(), class_3419.field_15256, 0.35F + intensity * 0.35F, 0.42F + RANDOM.nextFloat() * 0.15F);
        } else if (variant == 2) {
            world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.28F + intensity * 0.24F, 0.56F);
            world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15256, 0.25F + intensity * 0.2F, 0.62F);
        } else {
            world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256, 0.24F + intensity * 0.24F, 0.52F);
        }

        if (stage >= 2 && allowWhisper && RANDOM.nextFloat() < 0.15F) {
            player.method_6092(new class_1293(class_1294.field_5916, 50 + stage * 10, 0, false, false));
        }
        // Each pulse releases some of the director's accumulated build-up.
        int build = directorBuildUp.getOrDefault(playerId, 0);
        directorBuildUp.put(playerId, Math.max(0, build - (18 + stage * 4)));
    }

    private void tickActionEventCooldowns() {
        tickCooldownMap(actionEventCooldowns);
        tickCooldownMap(actionChatCooldowns);
        tickCooldownMap(actionSleepCooldowns);
        tickCooldownMap(actionMineCooldowns);
        tickCooldownMap(mineSilhouetteCooldowns);
    }

    private void tickBossSceneCooldowns() {
        tickCooldownMap(bossSceneCooldowns);
    }

}
