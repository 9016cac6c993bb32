package beldavel;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();

    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("beldavel", "beldavel_void"));
    public static final class_2248 VOID_GATE_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5f, 1200.0f)
            .method_9634()
            .method_22488());
    public static final class_2248 VOID_RETURN_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5f, 1200.0f)
            .method_9634()
            .method_22488());
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(2.6f, 6.0f));

    private final BeldavelPlayerRuntimeStore runtimeStore = new BeldavelPlayerRuntimeStore();

    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(
            data -> data.core.activeStalker,
            (data, value) -> data.core.activeStalker = value
    );

    private final Map<UUID, Integer> stalkerHardCleanupTimer = runtimeStore.mapView(
            data -> data.core.stalkerHardCleanupTimer,
            (data, value) -> data.core.stalkerHardCleanupTimer = value
    );

    private final Map<UUID, Boolean> paranoiaStalkerSeen = runtimeStore.mapView(
            data -> data.paranoia.stalkerSeen,
            (data, value) -> data.paranoia.stalkerSeen = value
    );

    private final Map<UUID, Boolean> paranoiaStalkerBehind = runtimeStore.mapView(
            data -> data.paranoia.stalkerBehind,
            (data, value) -> data.paranoia.stalkerBehind = value
    );

    private final Map<UUID, Integer> voidGateCooldowns = runtimeStore.mapView(
            data -> data.voidState.gateCooldown,
            (data, value) -> data.voidState.gateCooldown = value
    );

    private final Map<UUID, Integer> directorQuietTimers = runtimeStore.mapView(
            data -> data.director.quietTicks,
            (data, value) -> data.director.quietTicks = value
    );

    private final Map<UUID, Integer> directorBurstTimers = runtimeStore.mapView(
            data -> data.director.burstTicks,
            (data, value) -> data.director.burstTicks = value
    );

    private final Map<UUID, Integer> directorBuildUp = runtimeStore.mapView(
            data -> data.director.buildUp,
            (data, value) -> data.director.buildUp = value
    );

    private final Map<UUID, Integer> directorStrikeCooldowns = runtimeStore.mapView(
            data -> data.director.strikeCooldown,
            (data, value) -> data.director.strikeCooldown = value
    );

    private final Map<UUID, Integer> fakeHunterTimers = runtimeStore.mapView(
            data -> data.ambient.fakeHunterTimer,
            (data, value) -> data.ambient.fakeHunterTimer = value
    );

    private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(
            data -> data.voidState.activeFinale,
            (data, value) -> data.voidState.activeFinale = value
    );

    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
            data -> data.encounters.activeClone,
            (data, value) -> data.encounters.activeClone = value
    );

    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
            data -> data.encounters.activeBossFight,
            (data, value) -> data.encounters.activeBossFight = value
    );

    private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(
            data -> data.core.bossSceneCooldown,
            (data, value) -> data.core.bossSceneCooldown = value
    );

    private final Map<UUID, Boolean> stalkerSeenThisEncounter = runtimeStore.mapView(
            data -> data.core.stalkerSeenThisEncounter,
            (data, value) -> data.core.stalkerSeenThisEncounter = value
    );

    private final Map<UUID, class_2338> lastVoidPositions = runtimeStore.mapView(
            data -> data.voidState.lastVoidPos,
            (data, value) -> data.voidState.lastVoidPos = value
    );

    private static final int BOSS_SCENE_MAX_COOLDOWN = 7600;
    private static final int VOID_FINALE_SILENCE_MIN = 100;
    private static final int VOID_FINALE_SILENCE_MAX = 200;
    private static final int VOID_FINALE_GLITCH_TICKS = 160;
    private static final int VOID_FINALE_ROOM_RADIUS = 8;
    private static final int VOID_FINALE_ROOM_HEIGHT = 6;
    private static final int VOID_FINALE_TRUE_TARGET = 3;
    private static final String FINALE_TRIO_TAG = "beldavel_finale_trio";
    private static final int VOID_NO_PROGRESS_SOFT_TICKS = 20 * 60 * 5;
    private static final int VOID_NO_PROGRESS_HARD_TICKS = 20 * 60 * 10;
    private static final int VOID_NO_PROGRESS_RESET_TICKS = 20 * 60 * 15;
    private static final int WORLD_CORRUPTION_START_DAY = 10;
    private static final int GHOST_MINER_START_DAY = 7;
    private static final int HOME_BOSS_MIN_DAYS = 5;
    private static final int HOME_BOSS_MAX_DAYS = 10;
    private static final int LEGACY_CAVE_MIN_TICKS = 20 * 90;
    private static final int LEGACY_CAVE_MAX_TICKS = 20 * 260;
    private static final int PC_IDENTITY_MIN_TICKS = 20 * 60 * 40;
    private static final int PC_IDENTITY_MAX_TICKS = 20 * 60 * 90;
    private static final DateTimeFormatter PC_LOCAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    private static final int HAUNT_EVENT_WHISPER = 0;
    private static final int HAUNT_EVENT_DARKNESS = 1;
    private static final int HAUNT_EVENT_SCREAMER = 2;
    private static final int HAUNT_EVENT_HUNTER = 3;
    private static final int HAUNT_EVENT_DEBUFF = 4;
    private static final int HAUNT_EVENT_HOWL = 5;
    private static final int HAUNT_PHASE_MIN = 0;
    private static final int HAUNT_PHASE_MAX = 4;
    private static final int HAUNT_RECOVERY_MIN = 20 * 18;
    private static final int HAUNT_RECOVERY_MAX = 20 * 34;
    private static final String[] HUMAN_BREAKTHROUGH_TRUE = {"help", "not him", "wrong way", "i'm still here", "dont trust this", "not safe", "stay awake"};
    private static final String[] HUMAN_BREAKTHROUGH_MISLEAD = {"go left", "it's safe now", "follow the light", "go deeper", "turn around", "leave your house"};
    static final String MEMORY_TEMPLATE_1 = "memory1";
    static final String MEMORY_TEMPLATE_2 = "memory2";
    static final String MEMORY_TEMPLATE_3 = "memory3";
    static final String MEMORY_TEMPLATE_4_FAKE = "memory4fake";
    static final String MEMORY_TEMPLATE_4_REAL = "memory4real";
    private static final String[] VOID_MEMORY_BASE = {MEMORY_TEMPLATE_1, MEMORY_TEMPLATE_2, MEMORY_TEMPLATE_3};
    private static final String[] FRIEND_KEYS = {"oakwanderer", "brightpine77", "stonefeatherx"};

    private final Map<UUID, Long> lastDayChecked = runtimeStore.mapView(
            data -> data.core.lastDayChecked,
            (data, value) -> data.core.lastDayChecked = value
    );

    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(
            data -> data.core.daysSurvived,
            (data, value) -> data.core.daysSurvived = value
    );

    private final Map<UUID, Float> dayMultiplier = runtimeStore.mapView(
            data -> data.core.dayMultiplier,
            (data, value) -> data.core.dayMultiplier = value
    );

    private final BeldavelDirector director = new BeldavelDirector(
            directorQuietTimers,
            directorBurstTimers,
            directorBuildUp,
            directorStrikeCooldowns,
            260,
            RANDOM
    );

    private static Beldavel instance;

    public static Beldavel getInstance() {
        return instance;
    }

    @Override
    public void onInitialize() {
        instance = this;
        LOGGER.info("Beldavel is watching.");
        BeldavelBootstrap.initialize(this);
        BeldavelEventHandlers.register(this);
        BeldavelCommandRegistrar.register(this);
        LOGGER.info("Beldavel loaded.");
    }

    public void spawnForPlayer(class_3222 player, boolean hunter) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        
        if (hasActiveStalker(playerId)) {
            return;
        }
        BeldavelStalker stalker = new BeldavelStalker();
        if (hunter) {
            maybeApplyHunterFriendDisguise(stalker, getThreatStage(playerId));
        }
        stalker.spawn(player, world, hunter);
        if (!registerStalkerForPlayer(playerId, stalker)) {
            return;
        }

        world.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15256, 0.03f, 1.0f);
    }

    public static boolean teleportViaVoidGate(class_3222 player) {
        MinecraftServer server = player.field_13995;
        if (server == null) {
            return false;
        }

        try {
            class_3218 current = player.method_51469();

            if (current.method_27983() == BELDAVEL_VOID_LEVEL) {
                class_5321<class_1937> respawnDim = player.method_26281();

                class_3218 target = server.method_3847(respawnDim);
                if (target == null) {
                    target = server.method_30002();
                }

                class_2338 base = player.method_26280();
                if (base == null) {
                    base = target.method_43126();
                }
                class_2338 destination = findSafeOverworldArrival(target, base);
                player.method_14251(target, destination.method_10263() + 0.5, destination.method_10264(), destination.method_10260() + 0.5,
                        player.method_36454(), player.method_36455());
                player.method_43496(class_2561.method_43471("beldavel.system.void_gate_leave"));
                return true;
            }

            class_3218 target = server.method_3847(BELDAVEL_VOID_LEVEL);
            if (target == null) {
                player.method_43496(class_2561.method_43471("beldavel.system.void_gate_missing_dimension"));
                return false;
            }

            class_2338 destination = sanitizeVoidArrival(target, findSafeVoidArrival(target, player.method_24515()));
            prepareVoidArrivalArea(target, destination);
            player.method_14251(target, destination.method_10263() + 0.5, destination.method_10264() + 2.0, destination.method_10260() + 0.5,
                    player.method_36454(), player.method_36455());
            player.method_43496(class_2561.method_43471("beldavel.system.void_gate_enter"));
            return true;
        } catch (Exception e) {
            LOGGER.error("Void gate teleport failed: {}", e.getMessage(), e);
            player.method_43496(class_2561.method_43471("beldavel.system.void_gate_failed"));
            return false;
        }
    }

    private static class_2338 findSafeOverworldArrival(class_3218 world, class_2338 base) {
        int x = base.method_10263();
        int z = base.method_10260();

        int top = world.method_8624(class_2902.class_2903.field_13203, x, z);
        int y = Math.max(world.method_31607() + 1, top + 1);

        return new class_2338(x, y, z);
    }

    private static class_2338 findSafeVoidArrival(class_3218 world, class_2338 base) {
        int x = 0;
        int z = 0;
        int y = Math.max(70, Math.min(96, world.method_8624(class_2902.class_2903.field_13203, x, z) + 2));
        return new class_2338(x, y, z);
    }

    private static class_2338 sanitizeVoidArrival(class_3218 world, class_2338 raw) {
        int minY = world.method_31607() + 8;
        int maxY = world.method_31600() - 16;
        int y = Math.max(minY, Math.min(maxY, raw.method_10264()));
        return new class_2338(raw.method_10263(), y, raw.method_10260());
    }

    private static void prepareVoidArrivalArea(class_3218 world, class_2338 center) {
        int radius = 6;
        int floorY = center.method_10264() - 1;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                class_2338 floor = new class_2338(center.method_10263() + dx, floorY, center.method_10260() + dz);
                world.method_8652(floor.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
                world.method_8652(floor, FRACTURED_MEMORY_BLOCK.method_9564(), 3);
                for (int dy = 1; dy <= 9; dy++) {
                    world.method_8652(floor.method_10086(dy), class_2246.field_10124.method_9564(), 3);
                }
            }
        }

        world.method_8652(center.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(center, class_2246.field_10124.method_9564(), 3);
        world.method_8652(center.method_10084(), class_2246.field_10124.method_9564(), 3);
        world.method_8652(center.method_10086(2), class_2246.field_10124.method_9564(), 3);
        world.method_8652(center.method_10086(3), class_2246.field_10124.method_9564(), 3);
        world.method_8652(center.method_10069(2, 0, 0), class_2246.field_10336.method_9564(), 3);
        world.method_8652(center.method_10069(-2, 0, 0), class_2246.field_10336.method_9564(), 3);
        world.method_8652(center.method_10069(0, 0, 2), class_2246.field_10336.method_9564(), 3);
        world.method_8652(center.method_10069(0, 0, -2), class_2246.field_10336.method_9564(), 3);
    }

    private static void prepareVoidFinaleRoom(class_3218 world, class_2338 center) {
        int minX = center.method_10263() - VOID_FINALE_ROOM_RADIUS;
        int maxX = center.method_10263() + VOID_FINALE_ROOM_RADIUS;
        int minZ = center.method_10260() - VOID_FINALE_ROOM_RADIUS;
        int maxZ = center.method_10260() + VOID_FINALE_ROOM_RADIUS;
        int floorY = center.method_10264() - 1;
        int ceilingY = center.method_10264() + VOID_FINALE_ROOM_HEIGHT;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                class_2338 floor = new class_2338(x, floorY, z);
                world.method_8652(floor, FRACTURED_MEMORY_BLOCK.method_9564(), 3);
                for (int y = center.method_10264(); y < ceilingY; y++) {
                    class_2338 inside = new class_2338(x, y, z);
                    boolean wall = x == minX || x == maxX || z == minZ || z == maxZ;
                    world.method_8652(inside, wall ? FRACTURED_MEMORY_BLOCK.method_9564() : class_2246.field_10124.method_9564(), 3);
                }
                world.method_8652(new class_2338(x, ceilingY, z), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
            }
        }

        world.method_8652(center.method_10069(7, 0, 7), class_2246.field_22092.method_9564(), 3);
        world.method_8652(center.method_10069(-7, 0, 7), class_2246.field_22092.method_9564(), 3);
        world.method_8652(center.method_10069(7, 0, -7), class_2246.field_22092.method_9564(), 3);
        world.method_8652(center.method_10069(-7, 0, -7), class_2246.field_22092.method_9564(), 3);
    }

    private boolean tryEnterVoidGate(class_3222 player, UUID playerId) {
        boolean inReturnGate = isPlayerInsideVoidReturnGate(player);
        if (isVoidDimension(player.method_51469())) {
            VoidFinaleScene finale = activeVoidFinales.get(playerId);
            if (!inReturnGate && finale != null && finale.stage() == VoidFinaleStage.FAKE_REALITY) {
                return false;
            }
        }

        if (voidGateCooldowns.getOrDefault(playerId, 0) > 0) {
            return false;
        }
        if (!isPlayerInsideVoidGate(player) && !inReturnGate) {
            return false;
        }

        if (inReturnGate) {
            completeVoidFinaleOnReturnGate(player, playerId);
            consumeReturnGateBlock(player);
        }

        if (!teleportViaVoidGate(player)) {
            return false;
        }

        voidGateCooldowns.put(playerId, 40);
        return true;
    }

    private boolean isPlayerInsideVoidGate(class_3222 player) {
        class_2338 feet = player.method_24515();
        class_2338 eye = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
        return player.method_37908().method_8320(feet).method_27852(VOID_GATE_BLOCK)
                || player.method_37908().method_8320(eye).method_27852(VOID_GATE_BLOCK);
    }

    private boolean isPlayerInsideVoidReturnGate(class_3222 player) {
        class_2338 feet = player.method_24515();
        class_2338 eye = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
        return player.method_37908().method_8320(feet).method_27852(VOID_RETURN_BLOCK)
                || player.method_37908().method_8320(eye).method_27852(VOID_RETURN_BLOCK);
    }

    private void consumeReturnGateBlock(class_3222 player) {
        if (!(player.method_37908() instanceof class_3218 world)) {
            return;
        }

        class_2338 feet = player.method_24515();
        class_2338 eye = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
        if (world.method_8320(feet).method_27852(VOID_RETURN_BLOCK)) {
            world.method_8652(feet, class_2246.field_10124.method_9564(), 3);
        }
        if (world.method_8320(eye).method_27852(VOID_RETURN_BLOCK)) {
            world.method_8652(eye, class_2246.field_10124.method_9564(), 3);
        }
    }

    private void tickVoidGateCooldowns() {
        tickCooldownMap(voidGateCooldowns);
    }

    void onPlayerJoin(class_3222 player) {
        if (player == null || player.field_13995 == null) {
            return;
        }

        class_2561 line = class_2561.method_43470(player.method_5477().getString() + " joined the game").method_27692(class_124.field_1054);
        for (class_3222 online : player.field_13995.method_3760().method_14571()) {
            online.method_43496(line);
        }
    }

    void onPlayerRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        if (oldPlayer == null || newPlayer == null || newPlayer.field_13995 == null) {
            return;
        }
        if (oldPlayer.method_51469().method_27983() != BELDAVEL_VOID_LEVEL) {
            return;
        }

        class_3218 target = newPlayer.field_13995.method_3847(BELDAVEL_VOID_LEVEL);
        if (target == null) {
            return;
        }

        class_2338 fallback = sanitizeVoidArrival(target, findSafeVoidArrival(target, class_2338.field_10980));
        class_2338 destination = sanitizeVoidArrival(
                target,
                lastVoidPositions.getOrDefault(newPlayer.method_5667(), fallback)
        );
        prepareVoidArrivalArea(target, destination);
        newPlayer.method_14251(
                target,
                destination.method_10263() + 0.5,
                destination.method_10264() + 2.0,
                destination.method_10260() + 0.5,
                newPlayer.method_36454(),
                newPlayer.method_36455()
        );
        newPlayer.method_43496(class_2561.method_43471("beldavel.system.void_respawn"));
    }

    void startBossFight(class_3222 player) {
        startBossFight(player, false);
    }

    void startBossFight(class_3222 player, boolean ignoredSecondEncounter) {
        UUID playerId = player.method_5667();
        if (activeBossFights.containsKey(playerId)) {
            return;
        }

        class_3218 currentWorld = player.method_51469();
        BeldavelBossWorld bossWorld = new BeldavelBossWorld();
        bossWorld.teleportPlayer(player, currentWorld, false);
        activeBossFights.put(playerId, bossWorld);
        bossSceneCooldowns.put(playerId, 4400 + RANDOM.nextInt(3201));

        LOGGER.info("Boss scene started for {}", player.method_5477().getString());
    }

    void spawnCloneForPlayer(class_3222 player, boolean forceAggressive, BeldavelPlayerClone.CloneMode forcedMode) {
        UUID playerId = player.method_5667();
        if (activeClones.containsKey(playerId)) {
            return;
        }

        BeldavelPlayerClone clone = new BeldavelPlayerClone();
        if (forcedMode != null) {
            clone.spawnWithMode(player, player.method_51469(), forcedMode);
        } else {
            clone.spawn(player, player.method_51469(), forceAggressive);
        }
        activeClones.put(playerId, clone);
        LOGGER.info("Clone encounter started for {}", player.method_5477().getString());
    }

    boolean hasActiveStalker(UUID playerId) {
        BeldavelStalker stalker = activeStalkers.get(playerId);
        if (stalker == null) {
            return false;
        }
        if (!stalker.isActive()) {
            clearStalkerForPlayer(playerId, false);
            return false;
        }
        return true;
    }

    boolean registerStalkerForPlayer(UUID playerId, BeldavelStalker stalker) {
        if (stalker == null || !stalker.isActive()) {
            clearStalkerForPlayer(playerId, false);
            return false;
        }
        activeStalkers.put(playerId, stalker);
        stalkerSeenThisEncounter.put(playerId, false);
        int timeout = 20 * 75;
        if (stalker.isScreamerType()) {
            timeout = 20 * 15;
        } else if (stalker.isHunterType()) {
            timeout = 20 * 55;
        }
        stalkerHardCleanupTimer.put(playerId, timeout);
        return true;
    }

    private void clearStalkerForPlayer(UUID playerId, boolean forceRemoveEntity) {
        BeldavelStalker stalker = activeStalkers.remove(playerId);
        if (forceRemoveEntity && stalker != null) {
            stalker.forceRemove();
        }
        fakeHunterTimers.remove(playerId);
        stalkerHardCleanupTimer.remove(playerId);
        paranoiaStalkerSeen.remove(playerId);
        paranoiaStalkerBehind.remove(playerId);
        stalkerSeenThisEncounter.remove(playerId);
    }

    private void cleanupStalker(UUID playerId) {
        clearStalkerForPlayer(playerId, true);
    }

    private void cleanupClone(UUID playerId) {
        BeldavelPlayerClone clone = activeClones.remove(playerId);
        if (clone != null) {
            clone.forceRemove();
        }
    }

    private void cleanupBoss(UUID playerId, class_3218 fallbackWorld) {
        BeldavelBossWorld bossFight = activeBossFights.remove(playerId);
        if (bossFight != null && fallbackWorld != null) {
            bossFight.abort(fallbackWorld);
        }
    }

    private void cleanupRegularCombatEncounters(UUID playerId, class_3218 fallbackWorld) {
        cleanupStalker(playerId);
        cleanupClone(playerId);
        cleanupBoss(playerId, fallbackWorld);
    }

}
