package beldavel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");

    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_60655("beldavel", "beldavel_void")
    );

    public static final Random RANDOM = new Random();

    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(
            data -> data.core.spawnTimer,
            (data, value) -> data.core.spawnTimer = value
    );
    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(
            data -> data.core.activeStalker,
            (data, value) -> data.core.activeStalker = value
    );
    private final Map<UUID, Integer> lightningTimers = runtimeStore.mapView(
            data -> data.ambient.lightningTimer,
            (data, value) -> data.ambient.lightningTimer = value
    );
    private final Map<UUID, Integer> pcErrorTimers = runtimeStore.mapView(
            data -> data.ambient.pcErrorTimer,
            (data, value) -> data.ambient.pcErrorTimer = value
    );
    private final Map<UUID, Integer> ghostMinerTimers = runtimeStore.mapView(
            data -> data.ambient.ghostMinerTimer,
            (data, value) -> data.ambient.ghostMinerTimer = value
    );
    private final Map<UUID, Integer> worldCorruptionTimers = runtimeStore.mapView(
            data -> data.ambient.worldCorruptionTimer,
            (data, value) -> data.ambient.worldCorruptionTimer = value
    );
    private final Map<UUID, Integer> fakeHunterTimers = runtimeStore.mapView(
            data -> data.ambient.fakeHunterTimer,
            (data, value) -> data.ambient.fakeHunterTimer = value
    );
    private final Map<UUID, Integer> fakeHunterCooldowns = runtimeStore.mapView(
            data -> data.ambient.fakeHunterCooldown,
            (data, value) -> data.ambient.fakeHunterCooldown = value
    );

    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
            data -> data.encounters.activeClone,
            (data, value) -> data.encounters.activeClone = value
    );
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
            data -> data.encounters.activeBossFight,
            (data, value) -> data.encounters.activeBossFight = value
    );
    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(
            data -> data.core.daysSurvived,
            (data, value) -> data.core.daysSurvived = value
    );
    private final Map<UUID, Integer> homeTamperTimers = runtimeStore.mapView(
            data -> data.home.tamperTimer,
            (data, value) -> data.home.tamperTimer = value
    );
    private final Map<UUID, Integer> homeTrailTimers = runtimeStore.mapView(
            data -> data.home.trailTimer,
            (data, value) -> data.home.trailTimer = value
    );
    private final Map<UUID, Integer> homeNightWatcherTimers = runtimeStore.mapView(
            data -> data.home.nightWatcherTimer,
            (data, value) -> data.home.nightWatcherTimer = value
    );
    private final Map<UUID, Integer> ambientUiGlitchTimers = runtimeStore.mapView(
            data -> data.ambient.uiGlitchTimer,
            (data, value) -> data.ambient.uiGlitchTimer = value
    );
    private final Map<UUID, List<DelayedPlaceAction>> pendingHunterBuildLag = runtimeStore.mapView(
            data -> data.encounters.pendingHunterBuildLag,
            (data, value) -> data.encounters.pendingHunterBuildLag = value
    );
    private final Set<UUID> internalHunterBuildLagPlayers = new HashSet<>();

    /**
     * While a hunter is close, sometimes delays a block placement by a few ticks.
     */
    class_1269 handleHunterBuildLag(class_3222 player, class_3218 world, class_1268 hand, class_3965 hitResult) {
        UUID playerId = player.method_5667();
        // Placements replayed by the delayed queue must not be delayed again
        if (internalHunterBuildLagPlayers.contains(playerId)) {
            return class_1269.field_5811;
        }
        BeldavelStalker stalker = activeStalkers.get(playerId);
        if (stalker == null || !stalker.isActive() || !stalker.isHunterType()) {
            return class_1269.field_5811;
        }
        class_243 stalkerPos = stalker.getPosition();
        if (stalkerPos == null || player.method_19538().method_1025(stalkerPos) > 144.0) {
            return class_1269.field_5811;
        }
        class_1799 held = player.method_5998(hand);
        if (held.method_7960() || !(held.method_7909() instanceof class_1747)) {
            return class_1269.field_5811;
        }
        if (RANDOM.nextFloat() >= 0.28F) {
            return class_1269.field_5811;
        }

        int delayTicks = 3 + RANDOM.nextInt(3);
        int slot = hand == class_1268.field_5808 ? player.method_31548().field_7545 : -1;
        class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
        class_2338 targetPos = hitResult.method_17777().method_10093(hitResult.method_17780());
        DelayedPlaceAction action = new DelayedPlaceAction(
                world.method_27983(),
                world.method_8510() + delayTicks,
                hand,
                slot,
                itemId,
                hitResult.method_17777().method_10062(),
                hitResult.method_17780(),
                hitResult.method_17784().field_1352,
                hitResult.method_17784().field_1351,
                hitResult.method_17784().field_1350,
                hitResult.method_17781(),
                targetPos.method_10062()
        );
        pendingHunterBuildLag.computeIfAbsent(playerId, ignored -> new ArrayList<>()).add(action);
        world.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15245,
                0.18F, 0.75F + RANDOM.nextFloat() * 0.1F);
        return class_1269.field_5814;
    }

    private void tickDelayedHunterBuildLag(MinecraftServer server) {
        if (pendingHunterBuildLag.isEmpty()) {
            return;
        }
        List<UUID> removePlayers = new ArrayList<>();
        for (Map.Entry<UUID, List<DelayedPlaceAction>> entry : pendingHunterBuildLag.entrySet()) {
            UUID playerId = entry.getKey();
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null || !player.method_5805()) {
                removePlayers.add(playerId);
                continue;
            }
            List<DelayedPlaceAction> queue = entry.getValue();
            if (queue == null || queue.isEmpty()) {
                removePlayers.add(playerId);
                continue;
            }
            Iterator<DelayedPlaceAction> iterator = queue.iterator();
            while (iterator.hasNext()) {
                DelayedPlaceAction action = iterator.next();
                class_3218 actionLevel = server.method_3847(action.dimension());
                if (actionLevel != null && actionLevel.method_8510() < action.executeTick()) {
                    continue;
                }
                executeDelayedHunterPlace(server, player, action);
                iterator.remove();
            }
            if (queue.isEmpty()) {
                removePlayers.add(playerId);
            }
        }
        for (UUID playerId : removePlayers) {
            pendingHunterBuildLag.remove(playerId);
            internalHunterBuildLagPlayers.remove(playerId);
        }
    }

    private void executeDelayedHunterPlace(MinecraftServer server, class_3222 player, DelayedPlaceAction action) {
        class_3218 level = server.method_3847(action.dimension());
        if (level == null || player.method_51469() != level || !player.method_5805()) {
            return;
        }
        // The player switched hotbar slots in the meantime
        if (action.hand() == class_1268.field_5808 && player.method_31548().field_7545 != action.slot()) {
            return;
        }
        class_1799 current = player.method_5998(action.hand());
        if (current.method_7960() || !(current.method_7909() instanceof class_1747 blockItem)) {
            return;
        }
        class_2960 currentId = class_7923.field_41178.method_10221(current.method_7909());
        if (!action.itemId().equals(currentId)) {
            return;
        }
        if (player.method_19538().method_1028(action.hitX(), action.hitY(), action.hitZ()) > 49.0) {
            return;
        }
        class_3965 recreatedHit = action.createHitResult();
        internalHunterBuildLagPlayers.add(player.method_5667());
        try {
            class_1838 context = new class_1838(player, action.hand(), recreatedHit);
            blockItem.method_7884(context);
        } catch (Exception e) {
            LOGGER.debug("Delayed hunter block place failed for {}: {}", player.method_5477().getString(),
                    e.getMessage());
        } finally {
            internalHunterBuildLagPlayers.remove(player.method_5667());
        }
    }

    private <K> void tickCooldownMap(Map<K, Integer> map) {
        if (map.isEmpty()) {
            return;
        }
        Map<K, Integer> updates = new HashMap<>();
        List<K> removals = new ArrayList<>();
        for (Map.Entry<K, Integer> entry : map.entrySet()) {
            Integer ticks = entry.getValue();
            int next = (ticks == null ? 0 : ticks) - 1;
            if (next <= 0) {
                removals.add(entry.getKey());
                continue;
            }
            updates.put(entry.getKey(), next);
        }
        for (K key : removals) {
            map.remove(key);
        }
        for (Map.Entry<K, Integer> entry : updates.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
    }

    private float getDangerLevel(class_3218 world) {
        long days = world.method_8532() / 24000L;
        return Math.min(1.0F, days / 20.0F);
    }

    private void tickDayLightning(class_3222 player, class_3218 world, UUID playerId, int stage, boolean safeZone) {
        if (player == null || world == null || world.method_27983() == BELDAVEL_VOID_LEVEL
                || activeBossFights.containsKey(playerId)) {
            return;
        }
        if (world.method_27983() != class_1937.field_25179) {
            return;
        }
        if (!player.method_5805() || player.method_7325()
                || player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }
        int days = daysSurvived.getOrDefault(playerId, (int) (world.method_8532() / 24000L));
        if (days < 6) {
            return;
        }
        int base = Math.max(2200, 8800 - days * 22 - stage * 180);
        if (safeZone) {
            base += 1200;
        }
        int timer = lightningTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(240, base / 2))) - 1;
        if (timer > 0) {
            lightningTimers.put(playerId, timer);
            return;
        }
        float chance = Math.min(0.42F, 0.08F + days * 0.0016F + stage * 0.02F);
        if (safeZone) {
            chance *= 0.75F;
        }
        if (RANDOM.nextFloat() > chance) {
            lightningTimers.put(playerId,
                    Math.max(1600, (int) (base * 0.75)) + RANDOM.nextInt(Math.max(320, base / 2)));
            return;
        }

        // Either a direct hit on the player or a strike somewhere around them
        boolean direct = RANDOM.nextFloat() < Math.min(0.55F, 0.08F + days * 0.0015F + stage * 0.03F);
        class_2338 targetPos = player.method_24515();
        class_2338 strikePos = targetPos;
        if (!direct) {
            int spread = 4 + Math.min(12, stage * 3 + days / 10);
            strikePos = targetPos.method_10069(
                    RANDOM.nextInt(spread * 2 + 1) - spread,
                    0,
                    RANDOM.nextInt(spread * 2 + 1) - spread
            );
        }
        class_2338 topStrikePos = world.method_8598(class_2902.class_2903.field_13203, strikePos);
        class_1538 bolt = class_1299.field_6112.method_5883(world);
        if (bolt != null) {
            if (direct) {
                bolt.method_24203(player.method_23317(), player.method_23318(), player.method_23321());
            } else {
                bolt.method_24203(topStrikePos.method_10263() + 0.5, topStrikePos.method_10264(),
                        topStrikePos.method_10260() + 0.5);
            }
            bolt.method_6961(player);
            world.method_8649(bolt);
        }
        lightningTimers.put(playerId,
                Math.max(1900, (int) (base * 0.85)) + RANDOM.nextInt(Math.max(360, base / 2)));
    }

    private void tickComputerErrors(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress,
            BeldavelProgressData.Entry entry, int stage, int stress) {
        if (player == null || world == null || world.method_27983() == BELDAVEL_VOID_LEVEL
                || activeBossFights.containsKey(playerId)) {
            return;
        }
        if (!player.method_5805()) {
            return;
        }
        int days = daysSurvived.getOrDefault(playerId, (int) (world.method_8532() / 24000L));
        if (days < 4) {
            return;
        }
        int base = Math.max(360, 5200 - days * 16 - stage * 210 - stress * 7);
        int timer = pcErrorTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(160, base / 2))) - 1;
        if (timer > 0) {
            pcErrorTimers.put(playerId, timer);
            return;
        }
        float chance = Math.min(0.55F, 0.1F + days * 0.002F + stage * 0.05F + stress * 0.0015F);
        if (RANDOM.nextFloat() > chance) {
            pcErrorTimers.put(playerId, base + RANDOM.nextInt(Math.max(160, base / 2)));
            return;
        }
        int popupVariant = 1 + RANDOM.nextInt(5);
        BeldavelNetworking.sendGlitch(player, 2, popupVariant);
        world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(),
                class_3419.field_15256, 0.65F, 0.45F);
        if (RANDOM.nextFloat() < 0.22F) {
            BeldavelNetworking.sendGlitch(player, 0, 7);
        }
        applyParanoiaDelta(progress, entry, 1, world.method_8510(), true);
        addStress(playerId, 3 + stage);
        pcErrorTimers.put(playerId, base + RANDOM.nextInt(Math.max(180, base / 2)));
    }

    private void tickWorldCorruption(class_3222 player, class_3218 world, UUID playerId,
            BeldavelProgressData.Entry entry, int stage, int stress, boolean safeZone) {
        if (player == null || world == null || world.method_27983() != class_1937.field_25179
                || isVoidDimension(world)) {
            return;
        }
        if (!player.method_5805() || player.method_7325()
                || player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }
        int days = daysSurvived.getOrDefault(playerId, (int) (world.method_8532() / 24000L));
        if (days < 10) {
            return;
        }
        int base = Math.max(480, 1900 - (days - 10) * 7 - stage * 45 - stress * 2);
        if (safeZone) {
            base += 360;
        }
        int timer = worldCorruptionTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(80, base / 2))) - 1;
        if (timer > 0) {
            worldCorruptionTimers.put(playerId, timer);
            return;
        }
        float chance = Math.min(0.96F, 0.3F + (days - 10) * 0.012F + stage * 0.07F + stress * 0.0018F);
        if (safeZone) {
            chance *= 0.62F;
        }
        if (RANDOM.nextFloat() > chance) {
            worldCorruptionTimers.put(playerId,
                    Math.max(360, base / 2) + RANDOM.nextInt(Math.max(80, base / 2)));
            return;
        }
        boolean triggered = triggerWorldCorruptionEvent(player, world, playerId, stage, stress, safeZone, false);
        int reset = triggered
                ? Math.max(320, base / 2) + RANDOM.nextInt(Math.max(70, base / 3))
                : Math.max(360, base) + RANDOM.nextInt(Math.max(90, base / 2));
        worldCorruptionTimers.put(playerId, reset);
    }

    private void tickGhostMiner(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry,
            int stage, int stress, boolean safeZone) {
        if (player == null || world == null || world.method_27983() != class_1937.field_25179
                || isVoidDimension(world)) {
            return;
        }
        if (!player.method_5805() || player.method_7325()) {
            return;
        }
        int days = daysSurvived.getOrDefault(playerId, (int) (world.method_8532() / 24000L));
        if (days < 7 || !isNightForBossScene(world)) {
            return;
        }
        if (safeZone || hasActiveStalker(playerId) || activeClones.containsKey(playerId)
                || activeBossFights.containsKey(playerId)) {
            return;
        }
        int base = Math.max(1900, 4200 - days * 7 - stage * 35 - stress);
        int timer = ghostMinerTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(80, base / 2))) - 1;
        if (timer > 0) {
            ghostMinerTimers.put(playerId, timer);
            return;
        }
        boolean spawned = spawnGhostMinerTunnel(player, world, entry, false);
        int next = spawned
                ? Math.max(1600, base / 2) + RANDOM.nextInt(Math.max(100, base / 2))
                : Math.max(1000, base / 3) + RANDOM.nextInt(Math.max(80, base / 3));
        ghostMinerTimers.put(playerId, next);
    }

    private void tickAmbientPresenceEvents(class_3222 player, class_3218 world, UUID playerId,
            BeldavelProgressData.Entry entry, int stage, boolean safeZone, int stress) {
        if (player == null || world == null || world.method_27983() != class_1937.field_25179
                || isVoidDimension(world)) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || activeBossFights.containsKey(playerId)) {
            return;
        }
        class_2338 homeAnchor = resolveHomeAnchor(player, entry);
        boolean nearHome = homeAnchor != null && player.method_24515().method_19771(homeAnchor, 96.0);

        // Small changes and trails around the player's home
        if (stage >= 1 && homeAnchor != null && nearHome && !hasActiveStalker(playerId)) {
            int tamper = homeTamperTimers.getOrDefault(playerId, 8400 + RANDOM.nextInt(5200)) - 1;
            if (tamper <= 0) {
                triggerHomeMicroChange(world, homeAnchor);
                tamper = 8000 + RANDOM.nextInt(6400);
            }
            homeTamperTimers.put(playerId, tamper);
            int trail = homeTrailTimers.getOrDefault(playerId, 11200 + RANDOM.nextInt(6000)) - 1;
            if (trail <= 0) {
                spawnHomeTrail(world, homeAnchor);
                trail = 10400 + RANDOM.nextInt(7200);
            }
            homeTrailTimers.put(playerId, trail);
        }

        if (stage >= 1 && homeAnchor != null && nearHome && isNightForBossScene(world)
                && !hasActiveStalker(playerId) && !activeClones.containsKey(playerId)) {
            int watcherTimer = homeNightWatcherTimers.getOrDefault(playerId, 9200 + RANDOM.nextInt(7200)) - 1;
            if (watcherTimer <= 0) {
                if (spawnNightWatcherNearHome(player, world, playerId, entry, stage, false)) {
                    watcherTimer = 10400 + RANDOM.nextInt(8400);
                } else {
                    watcherTimer = 2400 + RANDOM.nextInt(2400);
                }
            }
            homeNightWatcherTimers.put(playerId, watcherTimer);
        }

        if (stage >= 2 && !hasActiveStalker(playerId) && !activeClones.containsKey(playerId) && !safeZone) {
            int fakeCd = fakeHunterCooldowns.getOrDefault(playerId, 4200 + RANDOM.nextInt(2800)) - 1;
            if (fakeCd <= 0) {
                float chance = Math.min(0.72F, 0.2F + stage * 0.08F + Math.max(0, stress - 30) * 0.003F);
                if (RANDOM.nextFloat() < chance && spawnFakeHunter(player, world, playerId, entry, stage)) {
                    fakeCd = 4800 + RANDOM.nextInt(3600);
                } else {
                    fakeCd = 1600 + RANDOM.nextInt(1600);
                }
            }
            fakeHunterCooldowns.put(playerId, fakeCd);
        }

        if (stage >= 2) {
            int glitchTimer = ambientUiGlitchTimers.getOrDefault(playerId, 4000 + RANDOM.nextInt(4400)) - 1;
            if (glitchTimer <= 0) {
                if (RANDOM.nextFloat() < 0.35F) {
                    triggerMinorUiGlitch(player, world, playerId, stage);
                }
                glitchTimer = 4400 + RANDOM.nextInt(5200);
            }
            ambientUiGlitchTimers.put(playerId, glitchTimer);
        }
    }

    /**
     * Counts down a fake hunter's lifetime and removes it once the time is up.
     */
    private void tickFakeHunterLifetime(class_3222 player, class_3218 world, UUID playerId) {
        int timer = fakeHunterTimers.getOrDefault(playerId, 0);
        if (timer <= 0) {
            fakeHunterTimers.remove(playerId);
            return;
        }
        if (!hasActiveStalker(playerId)) {
            fakeHunterTimers.remove(playerId);
            return;
        }
        if (--timer <= 0) {
            fakeHunterTimers.remove(playerId);
            clearStalkerForPlayer(playerId, true);
            world.method_8396(null, player.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.5F, 1.05F);
            spawnTimers.put(playerId, 210 + RANDOM.nextInt(180));
            return;
        }
        fakeHunterTimers.put(playerId, timer);
    }
}
