package beldavel;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();

    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer,
        (s, v) -> s.core.spawnTimer = v
    );
    private final Map<UUID, Integer> hauntTimers = runtimeStore.mapView(s -> s.director.hauntTimer,
        (s, v) -> s.director.hauntTimer = v
    );
    private final Map<UUID, Integer> hauntRecoveryWindowTimers = runtimeStore.mapView(s -> s.director.hauntRecoveryWindow,
        (s, v) -> s.director.hauntRecoveryWindow = v
    );
    private final Map<UUID, Integer> hauntLastEventType = runtimeStore.mapView(s -> s.director.hauntLastEventType,
        (s, v) -> s.director.hauntLastEventType = v
    );
    private final Map<UUID, Integer> hauntRepeatStreak = runtimeStore.mapView(s -> s.director.hauntRepeatStreak,
        (s, v) -> s.director.hauntRepeatStreak = v
    );
    private final Map<UUID, Integer> hauntHiddenPhase = runtimeStore.mapView(s -> s.director.hauntHiddenPhase,
        (s, v) -> s.director.hauntHiddenPhase = v
    );
    private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer,
        (s, v) -> s.director.ambushTimer = v
    );
    private final Map<UUID, Integer> dreadLevels = runtimeStore.mapView(s -> s.director.dread,
        (s, v) -> s.director.dread = v
    );
    private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(s -> s.director.stress,
        (s, v) -> s.director.stress = v
    );
    private final Map<UUID, Long> hardEventNightKeys = runtimeStore.mapView(s -> s.director.hardEventNightKey,
        (s, v) -> s.director.hardEventNightKey = v
    );
    private final Map<UUID, Integer> hardEventCounts = runtimeStore.mapView(s -> s.director.hardEventCount,
        (s, v) -> s.director.hardEventCount = v
    );
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore,
        (s, v) -> s.paranoia.turnScore = v
    );
    private final Map<UUID, Integer> falseMemoryTimers = runtimeStore.mapView(s -> s.voidState.falseMemoryTimer,
        (s, v) -> s.voidState.falseMemoryTimer = v
    );
    private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(s -> s.voidState.activeMemorySite,
        (s, v) -> s.voidState.activeMemorySite = v
    );
    private final Map<String, Integer> phantomChestMarkers = new HashMap<>();

    private boolean registerMemoryDiscovery(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry,
                                            String templateId, class_2338 sourcePos) {
        if (hasSeenVoidMemory(entry, templateId)) {
            return false;
        }

        UUID playerId = player.method_5667();
        markVoidMemorySeen(progress, entry, templateId);
        activeMemorySites.remove(playerId);

        if ("memory4fake".equals(templateId)) {
            falseMemoryTimers.put(playerId, 1200);
            triggerFalseMemoryShock(player, world);
            player.method_43496(class_2561.method_43471("beldavel.memory.false_triggered"));
            progress.method_80();
            return true;
        }

        boolean justUnlocked = updateVoidMemoryProgressFromSeen(entry);
        progress.method_80();

        player.method_43496(class_2561.method_43469("beldavel.memory.fragment.found", entry.memoryFragmentsCollected, 4));
        world.method_8396(null, sourcePos, class_3417.field_14627, class_3419.field_15248, 0.65f, 0.7f);

        if (entry.memoryFragmentsCollected == 1) {
            awardAdvancement(player, "fragments");
        }
        if (justUnlocked) {
            entry.voidBossReady = true;
            entry.voidBossMarkerPlaced = false;
            progress.method_80();
            player.method_43496(class_2561.method_43471("beldavel.memory.truth.unlocked"));
            awardAdvancement(player, "truth_hurts");
        }
        return true;
    }

    private void triggerFalseMemoryShock(class_3222 player, class_3218 world) {
        player.method_6092(new class_1293(class_1294.field_38092, 200, 0, false, false));
        player.method_6092(new class_1293(class_1294.field_5916, 160, 0, false, false));
        player.method_6092(new class_1293(class_1294.field_5911, 600, 0, false, false));
        world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 0.85f, 0.55f);
        world.method_8396(null, player.method_24515(), BeldavelSounds.AMBIENT, class_3419.field_15256, 0.7f, 0.4f);
    }

    private void tickFalseMemoryCurse(class_3222 player, class_3218 world, UUID playerId) {
        int timer = falseMemoryTimers.getOrDefault(playerId, 0);
        if (timer <= 0) {
            falseMemoryTimers.remove(playerId);
            return;
        }
        timer--;
        // re-apply the curse effects every 40 ticks
        if (timer % 40 == 0) {
            player.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false));
            if (RANDOM.nextFloat() < 0.35f) {
                player.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, false));
            }
            if (RANDOM.nextFloat() < 0.3f) {
                world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(),
                        class_3419.field_15256, 0.5f, 0.65f);
            }
        }
        falseMemoryTimers.put(playerId, timer);
    }

    private void tickPhantomChestMarkers() {
        tickCooldownMap(phantomChestMarkers);
    }

    private String phantomChestKey(class_3218 world, class_2338 pos) {
        return String.valueOf(world.method_27983().method_29177()) + "|" + pos.method_10263() + "|" + pos.method_10264()
                + "|" + pos.method_10260();
    }

    private int applyParanoiaDelta(BeldavelProgressData progress, BeldavelProgressData.Entry entry, int delta, long now, boolean notifyOnIncrease) {
        int previous = entry.paranoiaLevel;
        int next = Math.max(0, Math.min(100, previous + delta));
        if (next == previous) {
            return previous;
        }

        entry.paranoiaLevel = next;
        if (notifyOnIncrease && delta > 0) {
            entry.lastParanoiaEventTick = now;
        }
        progress.method_80();
        return entry.paranoiaLevel;
    }

    private int updateStress(class_3222 player, class_3218 world, UUID playerId, PlayerState state, BeldavelProgressData.Entry entry, int stage, boolean safeZone) {
        int stress = stressLevels.getOrDefault(playerId, 12 + stage * 6);
        if (hasActiveStalker(playerId)) {
            stress += 2 + stage;
        } else {
            stress -= safeZone ? 2 : 1;
        }
        if (state.isCalm()) {
            stress -= 1;
        }
        if (player.method_5624()) {
            stress += stage >= 2 ? 1 : 0;
        }
        if (player.method_6032() < player.method_6063() * 0.5f) {
            stress += 1;
        }
        if (entry.villageThief && isVillageArea(world, player.method_24515())) {
            stress += 2;
        }

        stress = Math.max(0, Math.min(100, stress));
        stressLevels.put(playerId, stress);
        return stress;
    }

    private void addStress(UUID playerId, int amount) {
        int current = stressLevels.getOrDefault(playerId, 0);
        stressLevels.put(playerId, Math.max(0, Math.min(100, current + amount)));
    }

    private boolean canTriggerHardEvent(class_3218 world, UUID playerId, int stage) {
        if (stage < 2) {
            return false;
        }

        long time = world.method_8532() % 24000L;
        boolean isNight = time >= 13000L && time <= 23000L;
        if (!isNight) {
            return false;
        }

        // at most two hard events per night
        long nightKey = world.method_8532() / 24000L;
        long storedKey = hardEventNightKeys.getOrDefault(playerId, Long.MIN_VALUE);
        if (storedKey != nightKey) {
            hardEventNightKeys.put(playerId, nightKey);
            hardEventCounts.put(playerId, 0);
            return true;
        }

        return hardEventCounts.getOrDefault(playerId, 0) < 2;
    }

    private void markHardEvent(class_3218 world, UUID playerId) {
        long nightKey = world.method_8532() / 24000L;
        long storedKey = hardEventNightKeys.getOrDefault(playerId, Long.MIN_VALUE);
        if (storedKey != nightKey) {
            hardEventNightKeys.put(playerId, nightKey);
            hardEventCounts.put(playerId, 1);
            return;
        }
        int count = hardEventCounts.getOrDefault(playerId, 0);
        hardEventCounts.put(playerId, count + 1);
    }

    private boolean isInSafeZone(class_3222 player, class_3218 world, BeldavelProgressData.Entry entry) {
        class_2338 base = player.method_26280();
        if (base == null && entry.homePos != null) {
            base = entry.homePos;
        }
        if (base == null) {
            return false;
        }
        if (!player.method_24515().method_19771(base, 20)) {
            return false;
        }

        int lightBlocks = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = -3; y <= 3; y++) {
                    class_2680 state = world.method_8320(base.method_10069(x, y, z));
                    if (state.method_27852(class_2246.field_10336)
                        || state.method_27852(class_2246.field_10099)
                        || state.method_27852(class_2246.field_16541)
                        || state.method_27852(class_2246.field_22110)) {
                        lightBlocks++;
                        if (lightBlocks >= 8) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private int tickHauntRecoveryWindow(UUID playerId) {
        int current = hauntRecoveryWindowTimers.getOrDefault(playerId, 0);
        if (current <= 0) {
            hauntRecoveryWindowTimers.remove(playerId);
            return 0;
        }
        int next = current - 1;
        if (next <= 0) {
            hauntRecoveryWindowTimers.remove(playerId);
            return 0;
        }
        hauntRecoveryWindowTimers.put(playerId, next);
        return next;
    }

    private void startHauntRecoveryWindow(UUID playerId, int stage, boolean severe) {
        int min = 360 + Math.max(0, 3 - stage) * 20;
        int max = 680 + Math.max(0, 3 - stage) * 30;
        if (severe) {
            min += 80;
            max += 120;
        } else {
            min -= 40;
            max -= 40;
        }
        int duration = Math.max(160, min + RANDOM.nextInt(Math.max(1, max - min + 1)));
        hauntRecoveryWindowTimers.put(playerId, duration);
    }

    private int updateHauntHiddenPhase(UUID playerId, int stage, int stress, int dread, boolean safeZone, int recoveryWindow) {
        int current = hauntHiddenPhase.getOrDefault(playerId, 0);
        int target = stage;

        if (stress >= 55) {
            target++;
        }
        if (dread >= 45) {
            target++;
        }
        if (stress >= 80) {
            target++;
        }
        if (safeZone) {
            target--;
        }
        if (recoveryWindow > 0) {
            target--;
        }
        target = Math.max(0, Math.min(4, target));

        // drift one step at a time towards the target phase
        if (target > current) {
            float upChance = 0.015f + stage * 0.004f + Math.max(0, stress - 40) * 0.0002f;
            if (RANDOM.nextFloat() < Math.min(0.12f, upChance)) {
                current++;
            }
        } else if (target < current) {
            float downChance = 0.012f + (safeZone ? 0.012f : 0f) + (recoveryWindow > 0 ? 0.010f : 0f);
            if (RANDOM.nextFloat() < Math.min(0.10f, downChance)) {
                current--;
            }
        }

        current = Math.max(0, Math.min(4, current));
        hauntHiddenPhase.put(playerId, current);
        return current;
    }

    private int applyHauntHiddenPhaseBias(int dynamicInterval, int stage, int hiddenPhase, boolean safeZone, int recoveryWindow) {
        int adjusted = dynamicInterval - hiddenPhase * (55 + stage * 16);
        if (hiddenPhase >= 3 && !safeZone) {
            adjusted -= 60;
        }
        if (recoveryWindow > 0) {
            adjusted += 170 + Math.max(0, 3 - hiddenPhase) * 45;
        }
        return adjusted;
    }

    private int getHauntPoolByPhase(int stage, int hiddenPhase) {
        int stagePool = switch (stage) {
            case 0, 1 -> 2;
            case 2 -> 3;
            case 3 -> 4;
            default -> 6;
        };
        if (hiddenPhase <= 0) {
            return Math.min(stagePool, 2);
        }
        if (hiddenPhase == 1) {
            return Math.min(stagePool, 3);
        }
        if (hiddenPhase >= 4) {
            return Math.max(stagePool, 5);
        }
        return stagePool;
    }

    private int pickHauntEventType(UUID playerId, int pool) {
        if (pool <= 1) {
            return 0;
        }
        int cappedPool = Math.max(1, Math.min(6, pool));
        int event = RANDOM.nextInt(cappedPool);
        int last = hauntLastEventType.getOrDefault(playerId, -1);
        int repeatStreak = hauntRepeatStreak.getOrDefault(playerId, 0);
        // reroll to avoid repeating the last event, forcing a different one on long streaks
        if (last >= 0 && cappedPool > 1) {
            int rerolls = 1 + Math.min(3, repeatStreak);
            while (rerolls-- > 0 && event == last) {
                event = RANDOM.nextInt(cappedPool);
            }
            if (event == last && repeatStreak >= 2) {
                event = (last + 1 + RANDOM.nextInt(Math.max(1, cappedPool - 1))) % cappedPool;
            }
        }
        return event;
    }

    private void markHauntEvent(UUID playerId, int eventType, int stage, boolean hardEvent) {
        int last = hauntLastEventType.getOrDefault(playerId, -1);
        int repeatStreak = eventType == last
                ? Math.min(6, hauntRepeatStreak.getOrDefault(playerId, 0) + 1)
                : 0;
        hauntLastEventType.put(playerId, eventType);
        hauntRepeatStreak.put(playerId, repeatStreak);

        if (hardEvent) {
            startHauntRecoveryWindow(playerId, stage, true);
        }
    }

    private void handleHaunting(class_3222 player, class_3218 world, UUID playerId, float dangerLevel, int stage, int stress, boolean safeZone,
                                BeldavelProgressData.Entry entry) {
        int dread = dreadLevels.getOrDefault(playerId, 0);
        if (hasActiveStalker(playerId)) {
            dread = Math.min(100, dread + 1 + stage);
        } else if (dread > 0) {
            dread = Math.max(0, dread - 1);
        }
        dreadLevels.put(playerId, dread);

        int recoveryWindow = tickHauntRecoveryWindow(playerId);
        int hiddenPhase = updateHauntHiddenPhase(playerId, stage, stress, dread, safeZone, recoveryWindow);

        int base = switch (stage) {
            case 0 -> 2800;
            case 1 -> 1500;
            case 2 -> 980;
            case 3 -> 700;
            default -> 420;
        };
        int dynamic = (int) (base - dangerLevel * 220 - dread * 1.4f - stress * 1.2f);
        if (safeZone && stage <= 2) {
            dynamic += 450;
        }
        dynamic = applyHauntHiddenPhaseBias(dynamic, stage, hiddenPhase, safeZone, recoveryWindow);

        int timer = hauntTimers.getOrDefault(playerId, Math.max(120, dynamic) + RANDOM.nextInt(180));
        timer--;
        if (timer > 0) {
            hauntTimers.put(playerId, timer);
            return;
        }

        triggerHauntingEvent(player, world, playerId, dangerLevel, dread, stage, stress, safeZone, entry, hiddenPhase, recoveryWindow > 0);
        hauntTimers.put(playerId, Math.max(100, dynamic) + RANDOM.nextInt(220));
    }

    private void triggerHauntingEvent(class_3222 player, class_3218 world, UUID playerId, float dangerLevel, int dread, int stage, int stress, boolean safeZone,
                                      BeldavelProgressData.Entry entry, int hiddenPhase, boolean recoveryWindow) {
        boolean canSpawnHardEvent = canTriggerHardEvent(world, playerId, stage) && canDirectorStrike(playerId) && !recoveryWindow;
        int pool = getHauntPoolByPhase(stage, hiddenPhase);
        int eventType = pickHauntEventType(playerId, pool);
        float heavyEventBias = recoveryWindow
                ? 0.72f
                : 0.84f + hiddenPhase * 0.11f + Math.max(0, stress - 45) * 0.003f;

        // ambient sounds
        if (eventType == 0) {
            world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256,
                    0.20f + stage * 0.08f, 0.5f);
            addStress(playerId, 4);
            markHauntEvent(playerId, 0, stage, false);
            return;
        }

        if (eventType == 1) {
            world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(), class_3419.field_15256,
                    0.55f, 0.4f);
            addStress(playerId, 5);
            markHauntEvent(playerId, 1, stage, false);
            return;
        }

        // screamer spawn
        if (eventType == 2 && stage >= 2 && canSpawnHardEvent && !safeZone && !hasActiveStalker(playerId)) {
            if (RANDOM.nextFloat() < Math.min(0.75f, 0.45f * heavyEventBias)) {
                BeldavelStalker stalker = new BeldavelStalker();
                stalker.spawnScreamer(player, world);
                if (!registerStalkerForPlayer(playerId, stalker)) {
                    return;
                }
                if (stage >= 3) {
                    ambushTimers.put(playerId, 30 + RANDOM.nextInt(70));
                }
                markHardEvent(world, playerId);
                markDirectorStrike(playerId, stage, true);
                addStress(playerId, 14);
                markHauntEvent(playerId, 2, stage, true);
                return;
            }
        }

        // hunter spawn via script
        if (eventType == 3 && stage >= 4 && canSpawnHardEvent && !safeZone && !hasActiveStalker(playerId)) {
            if (RANDOM.nextFloat() < Math.min(0.68f, 0.32f * heavyEventBias)) {
                BeldavelStalker stalker = new BeldavelStalker();
                maybeApplyHunterFriendDisguise(stalker, stage);
                stalker.spawn(player, world, true,
                        getAdaptiveParanoiaForSpawn(entry, stage),
                        paranoiaTurnScores.getOrDefault(playerId, 0));
                if (!registerStalkerForPlayer(playerId, stalker)) {
                    return;
                }
                player.method_43496(class_2561.method_43471("beldavel.system.script_hunter"));
                markHardEvent(world, playerId);
                markDirectorStrike(playerId, stage, true);
                addStress(playerId, 16);
                markHauntEvent(playerId, 3, stage, true);
                return;
            }
        }

        // blindness and weakness strike
        if (eventType == 4 && stage >= 4 && canSpawnHardEvent && !safeZone) {
            if (RANDOM.nextFloat() < Math.min(0.78f, 0.42f * heavyEventBias)) {
                player.method_6092(new class_1293(class_1294.field_5919, 90, 0, false, false));
                player.method_6092(new class_1293(class_1294.field_5911, 120, 1, false, false));
                world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.7f, 0.5f);
                markHardEvent(world, playerId);
                markDirectorStrike(playerId, stage, true);
                addStress(playerId, 12);
                markHauntEvent(playerId, 4, stage, true);
                return;
            }
        }

        // neutral pressure event
        world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.5f, 0.55f);
        world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15251, 0.35f, 0.6f);
        addStress(playerId, 6);
        markHauntEvent(playerId, 5, stage, false);
    }

    private boolean trySpawnAmbush(class_3222 player, class_3218 world, UUID playerId, float dangerLevel, int stage) {
        if (stage < 2) {
            ambushTimers.remove(playerId);
            return false;
        }

        if (!canTriggerHardEvent(world, playerId, stage) || !canDirectorStrike(playerId)) {
            return false;
        }

        BeldavelProgressData.Entry entry = BeldavelProgressData.get(world).getOrCreate(playerId);
        if (isInSafeZone(player, world, entry) && stage <= 3) {
            return false;
        }

        int timer = ambushTimers.getOrDefault(playerId, 0);
        if (timer <= 0) {
            return false;
        }
        timer--;
        if (timer > 0) {
            ambushTimers.put(playerId, timer);
            return false;
        }
        ambushTimers.remove(playerId);

        if (hasActiveStalker(playerId)) {
            return false;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        maybeApplyHunterFriendDisguise(stalker, stage);
        stalker.spawn(player, world, true,
                getAdaptiveParanoiaForSpawn(entry, stage),
                paranoiaTurnScores.getOrDefault(playerId, 0));
        if (!registerStalkerForPlayer(playerId, stalker)) {
            return false;
        }
        markHardEvent(world, playerId);
        markDirectorStrike(playerId, stage, true);
        startHauntRecoveryWindow(playerId, stage, true);
        addStress(playerId, 14);
        world.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15251, 0.03f, 0.6f);
        player.method_43496(class_2561.method_43471("beldavel.system.run"));
        spawnTimers.put(playerId, Math.max(90, (int) (260 - dangerLevel * 140)));
        return true;
    }

}
