package beldavel;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1430;
import net.minecraft.class_1548;
import net.minecraft.class_1642;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2897;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();

    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer,
        (s, v) -> s.core.spawnTimer = v);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore,
        (s, v) -> s.paranoia.turnScore = v);
    private final Map<UUID, Integer> fakeHunterTimers = runtimeStore.mapView(s -> s.ambient.fakeHunterTimer,
        (s, v) -> s.ambient.fakeHunterTimer = v);
    private final Map<UUID, Integer> mobAnomalyTimers = runtimeStore.mapView(s -> s.ambient.mobAnomalyTimer,
        (s, v) -> s.ambient.mobAnomalyTimer = v);
    private final Map<UUID, Integer> legacyCaveAmbienceTimers = runtimeStore.mapView(s -> s.ambient.legacyCaveTimer,
        (s, v) -> s.ambient.legacyCaveTimer = v);
    private final Map<UUID, Integer> legacyVoidFogPulseTimers = runtimeStore.mapView(s -> s.ambient.legacyVoidFogTimer,
        (s, v) -> s.ambient.legacyVoidFogTimer = v);
    private final Map<UUID, Integer> humanBreakthroughTimers = runtimeStore.mapView(s -> s.ambient.humanBreakthroughTimer,
        (s, v) -> s.ambient.humanBreakthroughTimer = v);
    private final Map<UUID, Integer> pcIdentityTimers = runtimeStore.mapView(s -> s.ambient.pcIdentityTimer,
        (s, v) -> s.ambient.pcIdentityTimer = v);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone,
        (s, v) -> s.encounters.activeClone = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight,
        (s, v) -> s.encounters.activeBossFight = v);

    private static final DateTimeFormatter PC_LOCAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] HUMAN_BREAKTHROUGH_TRUE = {
        "help", "not him", "wrong way", "i'm still here", "dont trust this", "not safe", "stay awake"
    };
    private static final String[] HUMAN_BREAKTHROUGH_MISLEAD = {
        "go left", "it's safe now", "follow the light", "go deeper", "turn around", "leave your house"
    };
    private boolean spawnFakeHunter(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry data, int stage) {
        if (hasActiveStalker(playerUuid) || activeClones.containsKey(playerUuid) || activeBossFights.containsKey(playerUuid)) {
            return false;
        }

        BeldavelStalker fakeHunter = new BeldavelStalker();
        maybeApplyHunterFriendDisguise(fakeHunter, stage);
        fakeHunter.spawn(player, level, true, getAdaptiveParanoiaForSpawn(data, stage), paranoiaTurnScores.getOrDefault(playerUuid, 0));
        if (!registerStalkerForPlayer(playerUuid, fakeHunter)) {
            return false;
        }

        fakeHunterTimers.put(playerUuid, 65 + RANDOM.nextInt(56));
        level.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15251, 0.03f, 0.72f);
        return true;
    }

    private boolean spawnNightWatcherNearHome(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry data, int stage, boolean debug) {
        class_2338 homeAnchor = resolveHomeAnchor(player, data);
        if (!debug && homeAnchor == null) {
            return false;
        }
        if (!debug && !isNightForBossScene(level)) {
            return false;
        }
        if (hasActiveStalker(playerUuid) || activeClones.containsKey(playerUuid) || activeBossFights.containsKey(playerUuid)) {
            return false;
        }

        BeldavelStalker watcher = new BeldavelStalker();
        watcher.spawn(player, level, false, getAdaptiveParanoiaForSpawn(data, Math.max(2, stage)), paranoiaTurnScores.getOrDefault(playerUuid, 0));
        if (!registerStalkerForPlayer(playerUuid, watcher)) {
            return false;
        }

        level.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15256, 0.03f, 0.7f);
        spawnTimers.put(playerUuid, 220 + RANDOM.nextInt(180));
        return true;
    }

    private boolean triggerHomeMicroChange(class_3218 level, class_2338 homeAnchor) {
        List<class_2338> doors = new ArrayList<>();
        List<class_2338> torches = new ArrayList<>();
        List<class_2338> windows = new ArrayList<>();

        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                for (int dy = -3; dy <= 5; dy++) {
                    class_2338 checkPos = homeAnchor.method_10069(dx, dy, dz);
                    class_2680 state = level.method_8320(checkPos);
                    if (state.method_26215()) {
                        continue;
                    }

                    if (state.method_26204() instanceof class_2323
                        && state.method_28498(class_2323.field_10945)
                        && !state.method_11654(class_2323.field_10945)) {
                        doors.add(checkPos);
                    } else if (state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_10099)) {
                        torches.add(checkPos);
                    } else if ((state.method_27852(class_2246.field_10161)
                        || state.method_27852(class_2246.field_9975)
                        || state.method_27852(class_2246.field_10148)
                        || state.method_27852(class_2246.field_10445)
                        || state.method_27852(class_2246.field_10056)
                        || state.method_27852(class_2246.field_10285))
                        && level.method_8320(checkPos.method_10084()).method_26215()
                        && level.method_8320(checkPos.method_10074()).method_51366()) {
                        windows.add(checkPos);
                    }
                }
            }
        }

        int mode = RANDOM.nextInt(3);
        for (int i = 0; i < 3; i++) {
            int currentMode = (mode + i) % 3;
            if (currentMode == 0 && !doors.isEmpty()) {
                class_2338 target = doors.get(RANDOM.nextInt(doors.size()));
                class_2680 state = level.method_8320(target);
                if (state.method_28498(class_2323.field_10945)) {
                    level.method_8652(target, state.method_11657(class_2323.field_10945, true), 3);
                    level.method_8396(null, target, class_3417.field_14664, class_3419.field_15245, 0.5f, 0.8f);
                    return true;
                }
            } else if (currentMode == 1 && !torches.isEmpty()) {
                class_2338 target = torches.get(RANDOM.nextInt(torches.size()));
                level.method_8652(target, class_2246.field_10124.method_9564(), 3);
                level.method_8396(null, target, class_3417.field_15102, class_3419.field_15245, 0.5f, 0.8f);
                return true;
            } else if (currentMode == 2 && !windows.isEmpty()) {
                class_2338 target = windows.get(RANDOM.nextInt(windows.size()));
                level.method_8652(target, class_2246.field_10124.method_9564(), 3);
                level.method_8396(null, target, class_3417.field_15215, class_3419.field_15245, 0.45f, 0.85f);
                return true;
            }
        }

        return false;
    }

    private boolean spawnHomeTrail(class_3218 level, class_2338 homeAnchor) {
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        int dirX = (int) Math.round(Math.cos(angle));
        int dirZ = (int) Math.round(Math.sin(angle));
        if (dirX == 0 && dirZ == 0) {
            dirX = 1;
        }

        int startDist = 6 + RANDOM.nextInt(6);
        int length = 4 + RANDOM.nextInt(5);
        int placed = 0;

        for (int i = 0; i < length; i++) {
            int x = homeAnchor.method_10263() + dirX * (startDist + i);
            int z = homeAnchor.method_10260() + dirZ * (startDist + i);
            class_2338 top = level.method_8598(class_2902.class_2903.field_13203, new class_2338(x, homeAnchor.method_10264(), z));
            class_2338 grassPos = top.method_10074();
            class_2680 below = level.method_8320(grassPos);

            if (level.method_8320(grassPos.method_10084()).method_26215()
                && (below.method_27852(class_2246.field_10219)
                || below.method_27852(class_2246.field_10566)
                || below.method_27852(class_2246.field_10253)
                || below.method_27852(class_2246.field_10520)
                || below.method_27852(class_2246.field_10402)
                || below.method_27852(class_2246.field_10194))) {
                level.method_8652(grassPos, class_2246.field_10194.method_9564(), 3);
                placed++;
            }
        }

        if (placed >= 3) {
            level.method_8396(null, homeAnchor, class_3417.field_14621, class_3419.field_15256, 0.35f, 0.62f);
            return true;
        }
        return false;
    }

    private class_2338 resolveHomeAnchor(class_3222 player, BeldavelProgressData.Entry data) {
        class_2338 bedSpawn = player.method_26280();
        if (bedSpawn != null) {
            return bedSpawn;
        }
        return data.homePos;
    }

    private void tickLegacyAlphaBetaVibe(class_3222 player, class_3218 level, UUID playerUuid) {
        if (player == null || level == null || !player.method_5805() || player.method_7325()) {
            return;
        }
        if (level.method_27983() != class_1937.field_25179 || isVoidDimension(level) || activeBossFights.containsKey(playerUuid)) {
            legacyCaveAmbienceTimers.remove(playerUuid);
            legacyVoidFogPulseTimers.remove(playerUuid);
            return;
        }
        if (isFlatWorld(level)) {
            legacyCaveAmbienceTimers.remove(playerUuid);
            legacyVoidFogPulseTimers.remove(playerUuid);
            return;
        }

        tickLegacyCaveAmbience(player, level, playerUuid);
        applyLegacyVoidFogPulse(player, level, playerUuid, false);
    }

    private boolean isFlatWorld(class_3218 level) {
        return level != null && level.method_14178().method_12129() instanceof class_2897;
    }

    private void tickLegacyCaveAmbience(class_3222 player, class_3218 level, UUID playerUuid) {
        int timer = legacyCaveAmbienceTimers.getOrDefault(playerUuid, 1800 + RANDOM.nextInt(3401));
        timer -= 1;
        if (timer > 0) {
            legacyCaveAmbienceTimers.put(playerUuid, timer);
            return;
        }

        tryPlayLegacyCaveAmbience(player, level, false);
        legacyCaveAmbienceTimers.put(playerUuid, 1800 + RANDOM.nextInt(3401));
    }

    private void tickHumanBreakthroughMessages(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry data, int stage, boolean closeHome) {
        if (player == null || level == null || isVoidDimension(level) || activeBossFights.containsKey(playerUuid)) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || stage < 1 || !data.firstNightPassed) {
            return;
        }

        int min = 7 * 60 * 20;
        int max = 15 * 60 * 20;
        int timer = humanBreakthroughTimers.getOrDefault(playerUuid, min + RANDOM.nextInt(max - min + 1));
        timer -= 1;
        if (timer > 0) {
            humanBreakthroughTimers.put(playerUuid, timer);
            return;
        }

        float chance = closeHome ? 0.23f : 0.33f;
        chance += Math.min(0.14f, stage * 0.03f);
        if (RANDOM.nextFloat() <= chance) {
            String[] pool = RANDOM.nextFloat() < 0.56f ? HUMAN_BREAKTHROUGH_TRUE : HUMAN_BREAKTHROUGH_MISLEAD;
            String message = pool[RANDOM.nextInt(pool.length)];
            sendBeldavelChat(player, class_2561.method_43470(message));
            humanBreakthroughTimers.put(playerUuid, min + RANDOM.nextInt(max - min + 1));
        } else {
            humanBreakthroughTimers.put(playerUuid, 3 * 60 * 20 + RANDOM.nextInt(3 * 60 * 20 + 1));
        }
    }

    private void tickPcIdentityMessages(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry data, int stage) {
        if (player == null || level == null || data == null) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || isVoidDimension(level) || activeBossFights.containsKey(playerUuid)) {
            return;
        }
        if (stage < 1 || !data.firstNightPassed) {
            return;
        }

        int min = 40 * 60 * 20;
        int max = 90 * 60 * 20;
        int timer = pcIdentityTimers.getOrDefault(playerUuid, min + RANDOM.nextInt(max - min + 1));
        timer -= 1;
        if (timer > 0) {
            pcIdentityTimers.put(playerUuid, timer);
            return;
        }

        if (triggerPcIdentityEvent(player, level, data, false)) {
            pcIdentityTimers.put(playerUuid, min + RANDOM.nextInt(max - min + 1));
        } else {
            pcIdentityTimers.put(playerUuid, 8 * 60 * 20 + RANDOM.nextInt(8 * 60 * 20 + 1));
        }
    }

    private boolean triggerPcIdentityEvent(class_3222 player, class_3218 level, BeldavelProgressData.Entry data, boolean debug) {
        if (player == null || level == null || data == null) {
            return false;
        }
        if (!debug) {
            if (!player.method_5805() || player.method_7325() || isVoidDimension(level)) {
                return false;
            }
        }

        class_2561 message;
        if (data.pcAwareChoiceMade && data.pcAwareEnabled) {
            if (RANDOM.nextBoolean()) {
                String hostName = sanitizePcIdentity(System.getenv("COMPUTERNAME"));
                message = class_2561.method_43469("beldavel.pc.event.name", hostName);
            } else {
                String localTime = LocalTime.now().format(PC_LOCAL_TIME_FORMAT);
                message = class_2561.method_43469("beldavel.pc.event.time", localTime);
            }
        } else {
            if (RANDOM.nextBoolean()) {
                String playerName = player.method_5477().getString();
                message = class_2561.method_43469("beldavel.pc.event.fallback.name", playerName);
            } else {
                String inGameTime = formatInGameClock(level);
                message = class_2561.method_43469("beldavel.pc.event.fallback.time", inGameTime);
            }
        }

        sendBeldavelChat(player, message);
        return true;
    }

    private String sanitizePcIdentity(String raw) {
        String value = raw == null ? "" : raw.trim();
        if (value.isEmpty()) {
            return "unknown-host";
        }

        String cleaned = value.replaceAll("[^A-Za-z0-9_\\- ]", "").trim();
        if (cleaned.isEmpty()) {
            cleaned = "unknown-host";
        }
        if (cleaned.length() > 20) {
            cleaned = cleaned.substring(0, 20);
        }
        return cleaned;
    }

    private String formatInGameClock(class_3218 level) {
        long timeOfDay = level.method_8532() % 24000L;
        long adjusted = (timeOfDay + 6000L) % 24000L;
        int totalMinutes = (int) ((adjusted * 24L * 60L) / 24000L);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return String.format("%02d:%02d", hours, minutes);
    }

    private boolean tryPlayLegacyCaveAmbience(class_3222 player, class_3218 level, boolean debug) {
        int[] offsets = {-4, 0, 4};
        class_2338 base = player.method_24515();

        for (int i = 0; i < 6; i++) {
            class_2338 testPos = base.method_10069(
                offsets[RANDOM.nextInt(offsets.length)],
                offsets[RANDOM.nextInt(offsets.length)],
                offsets[RANDOM.nextInt(offsets.length)]
            );

            if (!debug && testPos.equals(base)) {
                continue;
            }

            class_2680 state = level.method_8320(testPos);
            int skyLight = level.method_8314(class_1944.field_9284, testPos);
            int blockLight = level.method_8314(class_1944.field_9282, testPos);
            int blockThreshold = RANDOM.nextInt(9);

            if (debug || (state.method_26215() && skyLight == 0 && blockLight <= blockThreshold)) {
                level.method_8396(null, testPos, class_3417.field_14564.comp_349(), class_3419.field_15256, 1.0f, 1.0f);
                return true;
            }
        }

        // Fallback for open spaces: still play nearby cave ambience instead of totally silent failure.
        if (!debug && RANDOM.nextFloat() < 0.22f) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int distance = 8 + RANDOM.nextInt(13);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            class_2338 fallbackPos = level.method_8598(
                class_2902.class_2903.field_13203,
                new class_2338(base.method_10263() + offsetX, base.method_10264(), base.method_10260() + offsetZ)
            );

            level.method_8396(null, fallbackPos, class_3417.field_14564.comp_349(), class_3419.field_15256, 0.7f, 0.82f);
            return true;
        }

        return debug;
    }

    private boolean applyLegacyVoidFogPulse(class_3222 player, class_3218 level, UUID playerUuid, boolean debug) {
        int minY = level.method_31607();
        int thresholdY = minY + 32;
        int belowDepth = thresholdY - player.method_31478();
        if (!debug && belowDepth <= 0) {
            legacyVoidFogPulseTimers.remove(playerUuid);
            return false;
        }

        int cooldown = legacyVoidFogPulseTimers.getOrDefault(playerUuid, 0);
        cooldown -= 1;
        if (!debug && cooldown > 0) {
            legacyVoidFogPulseTimers.put(playerUuid, cooldown);
            return false;
        }

        int intensity = debug ? 10 : Math.max(1, belowDepth);
        if (intensity > 8 || debug) {
            level.method_8396(
                null,
                player.method_24515(),
                class_3417.field_14564.comp_349(),
                class_3419.field_15256,
                0.26f + Math.min(0.2f, intensity * 0.008f),
                0.78f + (RANDOM.nextFloat() * 0.08f)
            );
        }

        int nextDelay = Math.max(6, 24 - Math.min(18, intensity));
        legacyVoidFogPulseTimers.put(playerUuid, nextDelay);
        return true;
    }

    private void tickMobAnomalyEvents(class_3222 player, class_3218 level, UUID playerUuid, int stage, int paranoia) {
        if (stage < 1 || level.method_27983() != class_1937.field_25179 || isVoidDimension(level)) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || activeBossFights.containsKey(playerUuid)) {
            return;
        }

        int timer = mobAnomalyTimers.getOrDefault(playerUuid, 5200 + RANDOM.nextInt(5200));
        timer -= 1;
        if (timer > 0) {
            mobAnomalyTimers.put(playerUuid, timer);
            return;
        }

        float chance = Math.min(0.72f, 0.22f + (stage * 0.1f) + (paranoia * 0.002f));
        if (RANDOM.nextFloat() > chance) {
            mobAnomalyTimers.put(playerUuid, 3800 + RANDOM.nextInt(3600));
            return;
        }

        boolean changed = triggerMobAnomaly(player, level);
        mobAnomalyTimers.put(playerUuid, changed ? (5600 + RANDOM.nextInt(5200)) : (2400 + RANDOM.nextInt(2000)));
    }

    private boolean triggerMobAnomaly(class_3222 player, class_3218 level) {
        class_238 range = new class_238(player.method_24515()).method_1014(24.0);
        List<class_1308> mobs = level.method_8390(
            class_1308.class,
            range,
            entity -> entity.method_5805()
                && !(entity instanceof BeldavelStalkerEntity)
                && !(entity instanceof BeldavelBossEntity)
                && !(entity instanceof BeldavelCloneEntity)
                && !(entity instanceof BeldavelFriendEntity)
        );
        if (mobs.isEmpty()) {
            return false;
        }

        List<class_1642> zombies = new ArrayList<>();
        List<class_1430> cows = new ArrayList<>();
        List<class_1548> creepers = new ArrayList<>();

        for (class_1308 mob : mobs) {
            if (mob instanceof class_1642 zombie && !(mob instanceof BeldavelStalkerEntity)) {
                zombies.add(zombie);
            } else if (mob instanceof class_1430 cow) {
                cows.add(cow);
            } else if (mob instanceof class_1548 creeper) {
                creepers.add(creeper);
            }
        }

        int mode = RANDOM.nextInt(3);
        for (int i = 0; i < 3; i++) {
            int current = (mode + i) % 3;
            if (current == 0 && !zombies.isEmpty()) {
                class_1642 zombie = zombies.get(RANDOM.nextInt(zombies.size()));
                zombie.method_5980(null);
                zombie.method_5942().method_6340();
                zombie.method_6092(new class_1293(class_1294.field_5909, 80, 6, false, false));
                zombie.method_5951(player, 60.0f, 50.0f);
                level.method_8396(null, zombie.method_24515(), class_3417.field_15174, class_3419.field_15251, 0.45f, 0.45f);
                return true;
            }
            if (current == 1 && !cows.isEmpty()) {
                class_1430 cow = cows.get(RANDOM.nextInt(cows.size()));
                cow.method_5942().method_6340();
                cow.method_6092(new class_1293(class_1294.field_5909, 90, 7, false, false));
                cow.method_5951(player, 60.0f, 50.0f);
                level.method_8396(null, cow.method_24515(), class_3417.field_14780, class_3419.field_15254, 0.55f, 0.6f);
                return true;
            }
            if (current == 2 && !creepers.isEmpty()) {
                class_1548 creeper = creepers.get(RANDOM.nextInt(creepers.size()));
                level.method_8396(null, creeper.method_24515(), class_3417.field_15057, class_3419.field_15251, 0.45f, 0.35f);
                creeper.method_31472();
                return true;
            }
        }

        return false;
    }

}
