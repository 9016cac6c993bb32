package beldavel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entrypoint. Coordinates world events, player progression, director tuning,
 * and custom entities while keeping state in focused runtime maps.
 */
public class Beldavel implements ModInitializer {
    public static final String MOD_ID = "beldavel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final Random RANDOM = new Random();

    // --- Предметы ---
    public static final class_1792 WATCHER_EGG =
            new BeldavelSpawnItem(false); // Спавнит Узреющего
    public static final class_1792 HUNTER_EGG =
            new BeldavelSpawnItem(true);  // Спавнит Узреющего Охотника

    public static final class_1792 MEMORY_FRAGMENT =
            new class_1792(new class_1792.class_1793().method_7889(1));

    // --- Измерение и активные блоки ---
    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_60655(MOD_ID, "beldavel_void")
    );
    public static final class_2248 VOID_GATE_BLOCK = new class_2248(
            class_4970.class_2251.method_9637()
                    .method_9629(1.5f, 1200.0f)
                    .method_9634()
                    .method_22488()
    );
    public static final class_1792 VOID_GATE_ITEM = new class_1747(
            VOID_GATE_BLOCK,
            new class_1792.class_1793()
    );
    public static final class_2248 VOID_RETURN_BLOCK = new class_2248(
            class_4970.class_2251.method_9637()
                    .method_9629(1.5f, 1200.0f)
                    .method_9634()
                    .method_22488()
    );
    public static final class_1792 VOID_RETURN_ITEM = new class_1747(
            VOID_RETURN_BLOCK,
            new class_1792.class_1793()
    );
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(
            class_4970.class_2251.method_9637()
                    .method_9629(2.6f, 6.0f)
    );
    public static final class_1792 FRACTURED_MEMORY_ITEM = new class_1747(
            FRACTURED_MEMORY_BLOCK,
            new class_1792.class_1793()
    );

    public static final class_1299<BeldavelStalkerEntity> BELDAVEL_STALKER = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "stalker"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelStalkerEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.95f))
                    .trackRangeChunks(8)
                    .trackedUpdateRate(2)
                    .build()
    );

    public static final class_1299<BeldavelBossEntity> BELDAVEL_BOSS = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "boss"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelBossEntity::new)
                    .dimensions(class_4048.method_18385(0.9f, 2.9f))
                    .trackRangeChunks(10)
                    .trackedUpdateRate(2)
                    .fireImmune()
                    .build()
    );

    public static final class_1299<BeldavelCloneEntity> BELDAVEL_CLONE = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "player_clone"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelCloneEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.95f))
                    .trackRangeChunks(10)
                    .trackedUpdateRate(2)
                    .build()
    );

    public static final class_1299<BeldavelFriendEntity> BELDAVEL_FRIEND = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "friend_apparition"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelFriendEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.95f))
                    .trackRangeChunks(10)
                    .trackedUpdateRate(2)
                    .build()
    );

    private static final int MAX_DREAD = 100;
    private static final int MAX_STRESS = 100;
    private static final int MAX_HARD_EVENTS_PER_NIGHT = 2;
    private static final int MAX_PARANOIA = 100;
    private static final int HOME_VOID_GATE_MIN_DAY = 16;
    private static final int PARANOIA_NIGHT_INTERVAL = 400;
    private static final int PARANOIA_DAY_INTERVAL = 600;
    private static final int STALKER_HARD_TIMEOUT_TICKS = 1500;
    private static final int DIRECTOR_BUILD_MAX = 260;
    private static final int VOID_BOUNDARY_RADIUS = 160;
    private static final int VOID_FRAGMENT_TARGET = 4;
    private static final int ACTION_GLOBAL_COOLDOWN_MIN = 480;
    private static final int ACTION_GLOBAL_COOLDOWN_MAX = 1160;
    private static final int BOSS_SCENE_MIN_COOLDOWN = 4400;

    // Таймеры и активные сущности (in-memory)
    private final BeldavelPlayerRuntimeStore runtimeStore = new BeldavelPlayerRuntimeStore();
    private final Map<UUID, BeldavelPlayerRuntimeState> playerRuntime = runtimeStore.states();
    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer, (s, v) -> s.core.spawnTimer = v);
    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(s -> s.core.activeStalker, (s, v) -> s.core.activeStalker = v);
    private final Map<UUID, PlayerState> playerStates = runtimeStore.mapView(s -> s.core.playerState, (s, v) -> s.core.playerState = v);
    private final Map<UUID, Boolean> wasCreative = runtimeStore.mapView(s -> s.core.wasCreative, (s, v) -> s.core.wasCreative = v);
    private final Map<UUID, Integer> afkTicks = runtimeStore.mapView(s -> s.core.afkTicks, (s, v) -> s.core.afkTicks = v);
    private final Map<UUID, Integer> disc11Timer = runtimeStore.mapView(s -> s.core.disc11Timer, (s, v) -> s.core.disc11Timer = v);
    private final Map<UUID, Boolean> hasSeenBeldavel = runtimeStore.mapView(s -> s.core.hasSeenBeldavel, (s, v) -> s.core.hasSeenBeldavel = v);
    private final Map<UUID, Integer> structureTimer = runtimeStore.mapView(s -> s.ambient.structureTimer, (s, v) -> s.ambient.structureTimer = v);
    private final Map<UUID, Integer> watchTimer = runtimeStore.mapView(s -> s.ambient.watchTimer, (s, v) -> s.ambient.watchTimer = v);
    private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(s -> s.ambient.homeTimer, (s, v) -> s.ambient.homeTimer = v);
    private final Map<UUID, Integer> chestTimer = runtimeStore.mapView(s -> s.ambient.chestTimer, (s, v) -> s.ambient.chestTimer = v);
    private final Map<UUID, Integer> bedHintTimer = runtimeStore.mapView(s -> s.ambient.bedHintTimer, (s, v) -> s.ambient.bedHintTimer = v);
    private final Map<UUID, Integer> villageScanTimer = runtimeStore.mapView(s -> s.village.scanTimer, (s, v) -> s.village.scanTimer = v);
    private final Map<UUID, VillageTheftWatch> villageTheftWatch = runtimeStore.mapView(s -> s.village.theftWatch, (s, v) -> s.village.theftWatch = v);
    private final Map<UUID, class_2338> villageCrimeCenter = runtimeStore.mapView(s -> s.village.crimeCenter, (s, v) -> s.village.crimeCenter = v);
    private final Map<UUID, class_5321<class_1937>> villageCrimeDimension = runtimeStore.mapView(s -> s.village.crimeDimension, (s, v) -> s.village.crimeDimension = v);
    private final Map<UUID, Integer> villageMobHitCooldown = new HashMap<>();
    private final Map<UUID, Integer> villagePlayerHitCooldown = runtimeStore.mapView(s -> s.village.playerHitCooldown, (s, v) -> s.village.playerHitCooldown = v);
    private final Map<UUID, Integer> stalkerHardCleanupTimer = runtimeStore.mapView(s -> s.core.stalkerHardCleanupTimer, (s, v) -> s.core.stalkerHardCleanupTimer = v);
    private final Map<UUID, Integer> hauntTimers = runtimeStore.mapView(s -> s.director.hauntTimer, (s, v) -> s.director.hauntTimer = v);
    private final Map<UUID, Integer> hauntRecoveryWindowTimers = runtimeStore.mapView(s -> s.director.hauntRecoveryWindow, (s, v) -> s.director.hauntRecoveryWindow = v);
    private final Map<UUID, Integer> hauntLastEventType = runtimeStore.mapView(s -> s.director.hauntLastEventType, (s, v) -> s.director.hauntLastEventType = v);
    private final Map<UUID, Integer> hauntRepeatStreak = runtimeStore.mapView(s -> s.director.hauntRepeatStreak, (s, v) -> s.director.hauntRepeatStreak = v);
    private final Map<UUID, Integer> hauntHiddenPhase = runtimeStore.mapView(s -> s.director.hauntHiddenPhase, (s, v) -> s.director.hauntHiddenPhase = v);
    private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer, (s, v) -> s.director.ambushTimer = v);
    private final Map<UUID, Integer> dreadLevels = runtimeStore.mapView(s -> s.director.dread, (s, v) -> s.director.dread = v);
    private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(s -> s.director.stress, (s, v) -> s.director.stress = v);
    private final Map<UUID, Long> hardEventNightKeys = runtimeStore.mapView(s -> s.director.hardEventNightKey, (s, v) -> s.director.hardEventNightKey = v);
    private final Map<UUID, Integer> hardEventCounts = runtimeStore.mapView(s -> s.director.hardEventCount, (s, v) -> s.director.hardEventCount = v);
    private final Map<UUID, Integer> paranoiaNightTimers = runtimeStore.mapView(s -> s.paranoia.nightTimer, (s, v) -> s.paranoia.nightTimer = v);
    private final Map<UUID, Integer> paranoiaDayTimers = runtimeStore.mapView(s -> s.paranoia.dayTimer, (s, v) -> s.paranoia.dayTimer = v);
    private final Map<UUID, Integer> paranoiaFootstepTimers = runtimeStore.mapView(s -> s.paranoia.footstepTimer, (s, v) -> s.paranoia.footstepTimer = v);
    private final Map<UUID, Integer> paranoiaCloneTimers = runtimeStore.mapView(s -> s.paranoia.cloneTimer, (s, v) -> s.paranoia.cloneTimer = v);
    private final Map<UUID, Integer> paranoiaGlitchTimers = runtimeStore.mapView(s -> s.paranoia.glitchTimer, (s, v) -> s.paranoia.glitchTimer = v);
    private final Map<UUID, FootstepSequence> paranoiaFootstepSequences = runtimeStore.mapView(s -> s.paranoia.footstepSequence, (s, v) -> s.paranoia.footstepSequence = v);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore, (s, v) -> s.paranoia.turnScore = v);
    private final Map<UUID, Float> paranoiaLastYaw = runtimeStore.mapView(s -> s.paranoia.lastYaw, (s, v) -> s.paranoia.lastYaw = v);
    private final Map<UUID, Boolean> paranoiaStalkerSeen = runtimeStore.mapView(s -> s.paranoia.stalkerSeen, (s, v) -> s.paranoia.stalkerSeen = v);
    private final Map<UUID, Boolean> paranoiaStalkerBehind = runtimeStore.mapView(s -> s.paranoia.stalkerBehind, (s, v) -> s.paranoia.stalkerBehind = v);
    private final Map<UUID, Integer> voidGateCooldowns = runtimeStore.mapView(s -> s.voidState.gateCooldown, (s, v) -> s.voidState.gateCooldown = v);
    private final Map<UUID, Integer> directorQuietTimers = runtimeStore.mapView(s -> s.director.quietTicks, (s, v) -> s.director.quietTicks = v);
    private final Map<UUID, Integer> directorBurstTimers = runtimeStore.mapView(s -> s.director.burstTicks, (s, v) -> s.director.burstTicks = v);
    private final Map<UUID, Integer> directorBuildUp = runtimeStore.mapView(s -> s.director.buildUp, (s, v) -> s.director.buildUp = v);
    private final Map<UUID, Integer> directorStrikeCooldowns = runtimeStore.mapView(s -> s.director.strikeCooldown, (s, v) -> s.director.strikeCooldown = v);
    private final Map<UUID, Integer> voidMindTimers = runtimeStore.mapView(s -> s.voidState.mindTimer, (s, v) -> s.voidState.mindTimer = v);
    private final Map<UUID, Integer> voidProtectCooldowns = runtimeStore.mapView(s -> s.voidState.protectCooldown, (s, v) -> s.voidState.protectCooldown = v);
    private final Map<UUID, Integer> voidSceneTimers = runtimeStore.mapView(s -> s.voidState.sceneTimer, (s, v) -> s.voidState.sceneTimer = v);
    private final Map<UUID, Integer> voidNoProgressTicks = runtimeStore.mapView(s -> s.voidState.noProgressTicks, (s, v) -> s.voidState.noProgressTicks = v);
    private final Map<UUID, Integer> voidLastFragmentCount = runtimeStore.mapView(s -> s.voidState.lastFragmentCount, (s, v) -> s.voidState.lastFragmentCount = v);
    private final Map<UUID, Integer> voidPressurePulseCooldowns = runtimeStore.mapView(s -> s.voidState.pressurePulseCooldown, (s, v) -> s.voidState.pressurePulseCooldown = v);
    private final Map<UUID, Integer> actionEventCooldowns = runtimeStore.mapView(s -> s.actions.eventCooldown, (s, v) -> s.actions.eventCooldown = v);
    private final Map<UUID, Integer> actionChatCooldowns = runtimeStore.mapView(s -> s.actions.chatCooldown, (s, v) -> s.actions.chatCooldown = v);
    private final Map<UUID, Integer> actionSleepCooldowns = runtimeStore.mapView(s -> s.actions.sleepCooldown, (s, v) -> s.actions.sleepCooldown = v);
    private final Map<UUID, Integer> actionMineCooldowns = runtimeStore.mapView(s -> s.actions.mineCooldown, (s, v) -> s.actions.mineCooldown = v);
    private final Map<UUID, Integer> actionMineStreak = runtimeStore.mapView(s -> s.actions.mineStreak, (s, v) -> s.actions.mineStreak = v);
    private final Map<UUID, Integer> actionMineTarget = runtimeStore.mapView(s -> s.actions.mineTarget, (s, v) -> s.actions.mineTarget = v);
    private final Map<UUID, Integer> lastSleepStat = runtimeStore.mapView(s -> s.actions.lastSleepStat, (s, v) -> s.actions.lastSleepStat = v);
    private final Map<UUID, Integer> lightningTimers = runtimeStore.mapView(s -> s.ambient.lightningTimer, (s, v) -> s.ambient.lightningTimer = v);
    private final Map<UUID, Integer> pcErrorTimers = runtimeStore.mapView(s -> s.ambient.pcErrorTimer, (s, v) -> s.ambient.pcErrorTimer = v);
    private final Map<UUID, Integer> ghostMinerTimers = runtimeStore.mapView(s -> s.ambient.ghostMinerTimer, (s, v) -> s.ambient.ghostMinerTimer = v);
    private final Map<UUID, Integer> worldCorruptionTimers = runtimeStore.mapView(s -> s.ambient.worldCorruptionTimer, (s, v) -> s.ambient.worldCorruptionTimer = v);
    private final Map<UUID, Integer> fakeHunterTimers = runtimeStore.mapView(s -> s.ambient.fakeHunterTimer, (s, v) -> s.ambient.fakeHunterTimer = v);
    private final Map<UUID, Integer> fakeHunterCooldowns = runtimeStore.mapView(s -> s.ambient.fakeHunterCooldown, (s, v) -> s.ambient.fakeHunterCooldown = v);
    private final Map<UUID, Integer> homeTamperTimers = runtimeStore.mapView(s -> s.home.tamperTimer, (s, v) -> s.home.tamperTimer = v);
    private final Map<UUID, Integer> homeTrailTimers = runtimeStore.mapView(s -> s.home.trailTimer, (s, v) -> s.home.trailTimer = v);
    private final Map<UUID, Integer> homeNightWatcherTimers = runtimeStore.mapView(s -> s.home.nightWatcherTimer, (s, v) -> s.home.nightWatcherTimer = v);
    private final Map<UUID, Integer> multiplayerControlTimers = runtimeStore.mapView(s -> s.session.multiplayerControlTimer, (s, v) -> s.session.multiplayerControlTimer = v);
    private final Map<UUID, UUID> multiplayerControlTargets = runtimeStore.mapView(s -> s.session.multiplayerControlTarget, (s, v) -> s.session.multiplayerControlTarget = v);
    private final Map<UUID, Integer> multiplayerControlCooldowns = runtimeStore.mapView(s -> s.session.multiplayerControlCooldown, (s, v) -> s.session.multiplayerControlCooldown = v);
    private final Map<UUID, Integer> ambientUiGlitchTimers = runtimeStore.mapView(s -> s.ambient.uiGlitchTimer, (s, v) -> s.ambient.uiGlitchTimer = v);
    private final Map<UUID, Integer> mobAnomalyTimers = runtimeStore.mapView(s -> s.ambient.mobAnomalyTimer, (s, v) -> s.ambient.mobAnomalyTimer = v);
    private final Map<UUID, Integer> mineSilhouetteCooldowns = runtimeStore.mapView(s -> s.ambient.mineSilhouetteCooldown, (s, v) -> s.ambient.mineSilhouetteCooldown = v);
    private final Map<UUID, Integer> unstableWatcherTimers = runtimeStore.mapView(s -> s.ambient.unstableWatcherTimer, (s, v) -> s.ambient.unstableWatcherTimer = v);
    private final Map<UUID, Integer> homeBossNextTriggerDay = runtimeStore.mapView(s -> s.home.bossNextTriggerDay, (s, v) -> s.home.bossNextTriggerDay = v);
    private final Map<UUID, Integer> homeVoidGateSpawnTimers = runtimeStore.mapView(s -> s.home.voidGateSpawnTimer, (s, v) -> s.home.voidGateSpawnTimer = v);
    private final Map<UUID, HomeBossScene> activeHomeBossScenes = runtimeStore.mapView(s -> s.home.activeBossScene, (s, v) -> s.home.activeBossScene = v);
    private final Map<UUID, Integer> legacyCaveAmbienceTimers = runtimeStore.mapView(s -> s.ambient.legacyCaveTimer, (s, v) -> s.ambient.legacyCaveTimer = v);
    private final Map<UUID, Integer> legacyVoidFogPulseTimers = runtimeStore.mapView(s -> s.ambient.legacyVoidFogTimer, (s, v) -> s.ambient.legacyVoidFogTimer = v);
    private final Map<UUID, Integer> humanBreakthroughTimers = runtimeStore.mapView(s -> s.ambient.humanBreakthroughTimer, (s, v) -> s.ambient.humanBreakthroughTimer = v);
    private final Map<UUID, Integer> pcIdentityTimers = runtimeStore.mapView(s -> s.ambient.pcIdentityTimer, (s, v) -> s.ambient.pcIdentityTimer = v);
    private final Map<UUID, Integer> falseMemoryTimers = runtimeStore.mapView(s -> s.voidState.falseMemoryTimer, (s, v) -> s.voidState.falseMemoryTimer = v);
    private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(s -> s.voidState.activeMemorySite, (s, v) -> s.voidState.activeMemorySite = v);
    private final Map<UUID, FriendEncounter> activeFriendEncounters = runtimeStore.mapView(s -> s.encounters.friendEncounter, (s, v) -> s.encounters.friendEncounter = v);
    private final Map<UUID, List<PendingFriendLine>> pendingFriendLines = runtimeStore.mapView(s -> s.encounters.pendingFriendLines, (s, v) -> s.encounters.pendingFriendLines = v);
    private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(s -> s.voidState.activeFinale, (s, v) -> s.voidState.activeFinale = v);
    private final Map<UUID, List<DelayedPlaceAction>> pendingHunterBuildLag = runtimeStore.mapView(s -> s.encounters.pendingHunterBuildLag, (s, v) -> s.encounters.pendingHunterBuildLag = v);
    private final Set<UUID> internalHunterBuildLagPlayers = new HashSet<>();
    private final Map<String, Integer> phantomChestMarkers = new HashMap<>();
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(s -> s.core.bossSceneCooldown, (s, v) -> s.core.bossSceneCooldown = v);
    private final Map<UUID, Boolean> stalkerSeenThisEncounter = runtimeStore.mapView(s -> s.core.stalkerSeenThisEncounter, (s, v) -> s.core.stalkerSeenThisEncounter = v);

    private final Map<UUID, class_2338> lastVoidPositions = runtimeStore.mapView(s -> s.voidState.lastVoidPos, (s, v) -> s.voidState.lastVoidPos = v);

}
