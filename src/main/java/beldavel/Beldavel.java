package beldavel;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1321;
import net.minecraft.class_1430;
import net.minecraft.class_1439;
import net.minecraft.class_1538;
import net.minecraft.class_1548;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_167;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2183;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_238;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2897;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_3965;
import net.minecraft.class_4048;
import net.minecraft.class_4970;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8242;
import net.minecraft.class_8779;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entrypoint. Coordinates world events, player progression, director tuning,
 * and custom entities while keeping state in focused runtime maps.
 */
public class Beldavel implements ModInitializer {
    /**
     * MOD_ID namespaces every resource id built here: the dimension key, entity types, memory
     * structure templates and advancements. Renaming it moves all of them.
     */
    public static final String MOD_ID = "beldavel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * One shared Random drives every roll in this class and is also handed to the director. It is
     * not seeded, so outcomes differ between runs.
     */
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
    /**
     * Used as the home gate and as the finale's fake exit. canGhostMine, canCorruptBlock and
     * damageHomeArea all skip it, so ambient events never remove a gate.
     */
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
    /**
     * Placed only by placeFinaleReturnGate. Standing in it (feet or eye cell) completes the
     * finale, and the block is consumed before the teleport.
     */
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
    /**
     * Forms the floor, walls and ceiling of every void room and is also a corruption result. The
     * ghost miner, corruption and home damage code never touch it.
     */
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(
            class_4970.class_2251.method_9637()
                    .method_9629(2.6f, 6.0f)
    );
    public static final class_1792 FRACTURED_MEMORY_ITEM = new class_1747(
            FRACTURED_MEMORY_BLOCK,
            new class_1792.class_1793()
    );

    /**
     * Entity types are registered while the class initialises, so they exist before onInitialize
     * runs. Stalker and clone share the 0.6 by 1.95 size.
     */
    public static final class_1299<BeldavelStalkerEntity> BELDAVEL_STALKER = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "stalker"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelStalkerEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.95f))
                    .trackRangeChunks(8)
                    .trackedUpdateRate(2)
                    .build()
    );

    /**
     * The boss is larger (0.9 by 2.9) and is the only type built with fireImmune.
     */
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

    /**
     * Friend apparitions back every void encounter and every finale figure: the distorted, fake
     * and true figures and the four-member trio.
     */
    public static final class_1299<BeldavelFriendEntity> BELDAVEL_FRIEND = class_2378.method_10230(
            class_7923.field_41177,
            class_2960.method_60655(MOD_ID, "friend_apparition"),
            FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelFriendEntity::new)
                    .dimensions(class_4048.method_18385(0.6f, 1.95f))
                    .trackRangeChunks(10)
                    .trackedUpdateRate(2)
                    .build()
    );

    /**
     * Dread, stress and paranoia are all clamped to 0..100 wherever they are written.
     */
    private static final int MAX_DREAD = 100;
    private static final int MAX_STRESS = 100;
    /**
     * Checked by canTriggerHardEvent. A new in-game day index resets the count, so there are at
     * most two hunter, screamer, debuff or ambush strikes per night.
     */
    private static final int MAX_HARD_EVENTS_PER_NIGHT = 2;
    private static final int MAX_PARANOIA = 100;
    /**
     * The home void gate needs both this world day and threat stage 2; day 16 already gives stage
     * 2.
     */
    private static final int HOME_VOID_GATE_MIN_DAY = 16;
    /**
     * Passive paranoia: +1 every 400 ticks while alone at night, and -2 every 600 ticks by day.
     */
    private static final int PARANOIA_NIGHT_INTERVAL = 400;
    private static final int PARANOIA_DAY_INTERVAL = 600;
    /**
     * Default hard timeout for watchers. registerStalkerForPlayer lowers it to 300 ticks for
     * screamers and 1100 for hunters.
     */
    private static final int STALKER_HARD_TIMEOUT_TICKS = 1500;
    private static final int DIRECTOR_BUILD_MAX = 260;
    /**
     * Compared as a squared distance from the dimension's 0,0 column on x and z only. Going past
     * 160 blocks sends the player back to the arrival pad.
     */
    private static final int VOID_BOUNDARY_RADIUS = 160;
    /**
     * Fragment count that unlocks the void truth. Fragments live in bits 0..3 of
     * memoryFragmentMask, so the count cannot exceed 4.
     */
    private static final int VOID_FRAGMENT_TARGET = 4;
    /**
     * Shared cooldown after any action-triggered event: 480..1160 ticks, inclusive.
     */
    private static final int ACTION_GLOBAL_COOLDOWN_MIN = 480;
    private static final int ACTION_GLOBAL_COOLDOWN_MAX = 1160;
    /**
     * The boss scene cooldown is drawn from 4400..7600 ticks, together with
     * BOSS_SCENE_MAX_COOLDOWN below.
     */
    private static final int BOSS_SCENE_MIN_COOLDOWN = 4400;

    // Таймеры и активные сущности (in-memory)
    private final BeldavelPlayerRuntimeStore runtimeStore = new BeldavelPlayerRuntimeStore();
    /**
     * Each map below is a view that reads and writes one field of the player's
     * BeldavelPlayerRuntimeState through mapView. A put or remove on different maps therefore
     * edits the same per-player record.
     */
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
    /**
     * Keyed by mob UUID, not player UUID, so it lives outside the per-player store. Entries leave
     * only through tickCooldownMap.
     */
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
    /**
     * Holds the players whose delayed placement is being replayed right now. handleHunterBuildLag
     * lets their placements through, so a replayed placement is never delayed a second time.
     */
    private final Set<UUID> internalHunterBuildLagPlayers = new HashSet<>();
    /**
     * Keys are "dimension|x|y|z" strings from phantomChestKey. Values count down from 14400 ticks
     * (12 minutes), and an entry is consumed on the first open.
     */
    private final Map<String, Integer> phantomChestMarkers = new HashMap<>();
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(s -> s.core.bossSceneCooldown, (s, v) -> s.core.bossSceneCooldown = v);
    private final Map<UUID, Boolean> stalkerSeenThisEncounter = runtimeStore.mapView(s -> s.core.stalkerSeenThisEncounter, (s, v) -> s.core.stalkerSeenThisEncounter = v);

    /**
     * Updated every tick while the player is in the void. onPlayerRespawn sends a player who died
     * there back to this cell.
     */
    private final Map<UUID, class_2338> lastVoidPositions = runtimeStore.mapView(s -> s.voidState.lastVoidPos, (s, v) -> s.voidState.lastVoidPos = v);

    private static final int BOSS_SCENE_MAX_COOLDOWN = 7600;
    /**
     * Finale sizes: silence lasts 100..200 ticks and glitch 160 ticks, the room has radius 8 and
     * height 6, and three true finds end the fake reality.
     */
    private static final int VOID_FINALE_SILENCE_MIN = 100;
    private static final int VOID_FINALE_SILENCE_MAX = 200;
    private static final int VOID_FINALE_GLITCH_TICKS = 160;
    private static final int VOID_FINALE_ROOM_RADIUS = 8;
    private static final int VOID_FINALE_ROOM_HEIGHT = 6;
    private static final int VOID_FINALE_TRUE_TARGET = 3;
    /**
     * The tag lets trio members be found by a box query even when their UUID lookup fails.
     */
    private static final String FINALE_TRIO_TAG = "beldavel_finale_trio";
    /**
     * 6000, 12000 and 18000 ticks, that is 5, 10 and 15 minutes without a fragment-count change.
     */
    private static final int VOID_NO_PROGRESS_SOFT_TICKS = 20 * 60 * 5;
    private static final int VOID_NO_PROGRESS_HARD_TICKS = 20 * 60 * 10;
    private static final int VOID_NO_PROGRESS_RESET_TICKS = 20 * 60 * 15;
    /**
     * World corruption and the ghost miner are gated on daysSurvived, not on threat stage.
     */
    private static final int WORLD_CORRUPTION_START_DAY = 10;
    private static final int GHOST_MINER_START_DAY = 7;
    /**
     * A home boss scene is re-armed 5..10 days after the last one, inclusive.
     */
    private static final int HOME_BOSS_MIN_DAYS = 5;
    private static final int HOME_BOSS_MAX_DAYS = 10;
    /**
     * Legacy cave ambience interval: 1800..5200 ticks (90..260 s).
     */
    private static final int LEGACY_CAVE_MIN_TICKS = 20 * 90;
    private static final int LEGACY_CAVE_MAX_TICKS = 20 * 260;
    /**
     * PC identity message interval: 48000..108000 ticks (40..90 minutes).
     */
    private static final int PC_IDENTITY_MIN_TICKS = 20 * 60 * 40;
    private static final int PC_IDENTITY_MAX_TICKS = 20 * 60 * 90;
    /**
     * Wall-clock format for the PC-aware time message. It is only used after the player opted in.
     */
    private static final DateTimeFormatter PC_LOCAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * These ids double as indexes into the haunt pool. getHauntPoolByPhase returns a count n and
     * only ids below n can be picked, so this order decides which events unlock first.
     */
    private static final int HAUNT_EVENT_WHISPER = 0;
    private static final int HAUNT_EVENT_DARKNESS = 1;
    private static final int HAUNT_EVENT_SCREAMER = 2;
    private static final int HAUNT_EVENT_HUNTER = 3;
    private static final int HAUNT_EVENT_DEBUFF = 4;
    private static final int HAUNT_EVENT_HOWL = 5;
    /**
     * The hidden haunt phase always stays within 0..4.
     */
    private static final int HAUNT_PHASE_MIN = 0;
    private static final int HAUNT_PHASE_MAX = 4;
    /**
     * Base recovery window of 360..680 ticks, before stage and severity adjustments.
     */
    private static final int HAUNT_RECOVERY_MIN = 20 * 18;
    private static final int HAUNT_RECOVERY_MAX = 20 * 34;
    /**
     * 56% of breakthrough messages draw from this pool; the rest come from the misleading one.
     */
    private static final String[] HUMAN_BREAKTHROUGH_TRUE = {"help", "not him", "wrong way", "i'm still here", "dont trust this", "not safe", "stay awake"};
    private static final String[] HUMAN_BREAKTHROUGH_MISLEAD = {"go left", "it's safe now", "follow the light", "go deeper", "turn around", "leave your house"};
    /**
     * These ids are both the structure template paths under MOD_ID and the keys of
     * memoryBitForTemplate. A book title must name one of them for a discovery to count.
     */
    static final String MEMORY_TEMPLATE_1 = "memory1";
    static final String MEMORY_TEMPLATE_2 = "memory2";
    static final String MEMORY_TEMPLATE_3 = "memory3";
    static final String MEMORY_TEMPLATE_4_FAKE = "memory4fake";
    static final String MEMORY_TEMPLATE_4_REAL = "memory4real";
    /**
     * The three base memories are offered first, in random order. The two fourth memories follow
     * only after all three are seen.
     */
    private static final String[] VOID_MEMORY_BASE = {MEMORY_TEMPLATE_1, MEMORY_TEMPLATE_2, MEMORY_TEMPLATE_3};
    /**
     * randomFriendKey draws from here. friendDisplayName also maps unknown keys to "Ashfinch".
     */
    private static final String[] FRIEND_KEYS = {"ashfinch", "corvel7", "tidemarrow"};

    /**
     * Last world day index seen for the player. Null means getDayMultiplier has not run for them
     * yet.
     */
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

    /**
     * The director receives the same map views, so its pacing state lives in the per-player record
     * and is wiped along with it.
     */
    private final BeldavelDirector director = new BeldavelDirector(
            directorQuietTimers,
            directorBurstTimers,
            directorBuildUp,
            directorStrikeCooldowns,
            DIRECTOR_BUILD_MAX,
            RANDOM
    );

    /**
     * Set in onInitialize; getInstance returns null before that.
     */
    private static Beldavel instance;

    public static Beldavel getInstance() {
        return instance;
    }

    @Override
    public void onInitialize() {
        // Assigned first so the handlers registered below can already reach getInstance.
        instance = this;
        LOGGER.info("Beldavel is watching.");
        BeldavelBootstrap.initialize(this);
        BeldavelEventHandlers.register(this);
        BeldavelCommandRegistrar.register(this);
        LOGGER.info("Beldavel loaded.");
    }

    /**
     * Spawns one stalker on demand. Does nothing while another is active, and plays the appear
     * sound only after registration succeeded.
     */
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

    /**
     * Two-way gate. From the void it returns to the player's respawn world and point; from
     * anywhere else it enters the void. Any exception is logged and reported as a failed teleport
     * instead of reaching the tick loop.
     */
    public static boolean teleportViaVoidGate(class_3222 player) {
        MinecraftServer server = player.field_13995;
        if (server == null) {
            return false;
        }

        try {
            class_3218 current = player.method_51469();

            if (current.method_27983() == BELDAVEL_VOID_LEVEL) {
                class_5321<class_1937> respawnDim = player.method_26281();

                // Falls back to the server's method_30002 world when the respawn world is not
                // loaded.
                class_3218 target = server.method_3847(respawnDim);
                if (target == null) {
                    target = server.method_30002();
                }

                // Without a respawn point, the target world's method_43126 position is used.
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

            // Entering always lands on the 0,0 column. Height is clamped twice: to 70..96 by
            // findSafeVoidArrival, then into the world's vertical limits.
            class_2338 destination = sanitizeVoidArrival(target, findSafeVoidArrival(target, player.method_24515()));
            prepareVoidArrivalArea(target, destination);
            // The player is placed at destination y + 2.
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

    /**
     * Arrival is one block above the heightmap top at the same x and z, never lower than minY + 1.
     */
    private static class_2338 findSafeOverworldArrival(class_3218 world, class_2338 base) {
        int x = base.method_10263();
        int z = base.method_10260();

        int top = world.method_8624(class_2902.class_2903.field_13203, x, z);
        int y = Math.max(world.method_31607() + 1, top + 1);

        return new class_2338(x, y, z);
    }

    /**
     * Always the 0,0 column. Height is the heightmap top + 2, clamped to 70..96; for example, a
     * top of 60 gives 70 and a top of 110 gives 96.
     */
    private static class_2338 findSafeVoidArrival(class_3218 world, class_2338 base) {
        int x = 0;
        int z = 0;
        int y = Math.max(70, Math.min(96, world.method_8624(class_2902.class_2903.field_13203, x, z) + 2));
        return new class_2338(x, y, z);
    }

    /**
     * Keeps the arrival at least 8 above the bottom and 16 below the top. For example, with bounds
     * -64 and 320, y is clamped to -56..304.
     */
    private static class_2338 sanitizeVoidArrival(class_3218 world, class_2338 raw) {
        int minY = world.method_31607() + 8;
        int maxY = world.method_31600() - 16;
        int y = Math.max(minY, Math.min(maxY, raw.method_10264()));
        return new class_2338(raw.method_10263(), y, raw.method_10260());
    }

    /**
     * Rebuilds a 13 by 13 pad (radius 6) around the center on every arrival. Each floor cell at
     * floorY and its method_10074 neighbour get FRACTURED_MEMORY_BLOCK, then offsets 1..9 from the
     * floor are overwritten. Four field_10336 blocks sit two cells from the center on each axis.
     */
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

    /**
     * Rebuilds a 17 by 17 box (radius 8). Wall cells form the outer ring, and interior cells get
     * field_10124 for six layers from center y. A fracture-block ceiling sits at center y + 6 and
     * the floor at y - 1. The four corner field_22092 blocks at offset 7 sit just inside the
     * walls.
     */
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

    /**
     * The gate step for one tick. Returns true only after a teleport, and the caller then skips
     * the rest of that player's tick.
     */
    private boolean tryEnterVoidGate(class_3222 player, UUID playerId) {
        boolean inReturnGate = isPlayerInsideVoidReturnGate(player);
        if (isVoidDimension(player.method_51469())) {
            VoidFinaleScene finale = activeVoidFinales.get(playerId);
            // During FAKE_REALITY the room holds a fake exit built from VOID_GATE_BLOCK. Ignoring
            // that block here lets tickVoidFinaleFakeReality loop the player back instead of
            // teleporting them. Only the return gate still leads out.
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

        // This must run before the teleport. Completing the finale requires the player to still be
        // in the void, and consuming the block reads the feet and eye cells at the current
        // position.
        if (inReturnGate) {
            completeVoidFinaleOnReturnGate(player, playerId);
            consumeReturnGateBlock(player);
        }

        if (!teleportViaVoidGate(player)) {
            return false;
        }

        // A 40-tick cooldown, so standing in the destination does not bounce the player straight
        // back.
        voidGateCooldowns.put(playerId, 40);
        return true;
    }

    /**
     * Checks both the feet cell and the eye cell, so a one-block gate catches a standing or a
     * jumping player.
     */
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

    /**
     * Sends a "joined the game" line to every online player, styled the same as
     * broadcastYellowServerLine.
     */
    void onPlayerJoin(class_3222 player) {
        if (player == null || player.field_13995 == null) {
            return;
        }

        class_2561 line = class_2561.method_43470(player.method_5477().getString() + " joined the game").method_27692(class_124.field_1054);
        for (class_3222 online : player.field_13995.method_3760().method_14571()) {
            online.method_43496(line);
        }
    }

    /**
     * Acts only when the old player was in the void. The new player is moved back into the void,
     * to the last recorded void cell or the origin fallback, and the pad is rebuilt.
     */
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

    /**
     * Opens a boss scene only when none is active for this player, then sets the boss scene
     * cooldown to 4400..7600 ticks.
     */
    void startBossFight(class_3222 player, boolean ignoredSecondEncounter) {
        UUID playerId = player.method_5667();
        if (activeBossFights.containsKey(playerId)) {
            return;
        }

        class_3218 currentWorld = player.method_51469();
        BeldavelBossWorld bossWorld = new BeldavelBossWorld();
        bossWorld.startScene(player, currentWorld, false);
        activeBossFights.put(playerId, bossWorld);
        bossSceneCooldowns.put(playerId, BOSS_SCENE_MIN_COOLDOWN + RANDOM.nextInt(BOSS_SCENE_MAX_COOLDOWN - BOSS_SCENE_MIN_COOLDOWN + 1));

        LOGGER.info("Boss scene started for {}", player.method_5477().getString());
    }

    /**
     * A non-null forcedMode wins over forceAggressive. There is at most one clone per player.
     */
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

    /**
     * Also prunes stale entries: an inactive stalker is dropped from the maps, without
     * force-removing its entity, and reported as absent.
     */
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

    /**
     * Every stalker must pass through here to count as active. An inactive one is rejected and the
     * player's stalker state cleared. On success this sets the type-specific hard timeout and
     * resets the per-encounter sighting flag.
     */
    boolean registerStalkerForPlayer(UUID playerId, BeldavelStalker stalker) {
        if (stalker == null || !stalker.isActive()) {
            clearStalkerForPlayer(playerId, false);
            return false;
        }
        activeStalkers.put(playerId, stalker);
        stalkerSeenThisEncounter.put(playerId, false);
        int timeout = STALKER_HARD_TIMEOUT_TICKS;
        if (stalker.isScreamerType()) {
            timeout = 20 * 15;
        } else if (stalker.isHunterType()) {
            timeout = 20 * 55;
        }
        stalkerHardCleanupTimer.put(playerId, timeout);
        return true;
    }

    /**
     * Drops every per-encounter flag together with the stalker. forceRemoveEntity additionally
     * removes the entity when one was registered.
     */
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

    /**
     * Order is stalker, clone, boss. The boss is aborted only when a world is given.
     */
    private void cleanupRegularCombatEncounters(UUID playerId, class_3218 fallbackWorld) {
        cleanupStalker(playerId);
        cleanupClone(playerId);
        cleanupBoss(playerId, fallbackWorld);
    }
    private void cleanupVoidScene(UUID playerId, class_3218 world) {
        clearVoidEncounter(playerId, world, true);
        clearVoidFinaleState(playerId, world);
    }

    /**
     * Tears down everything that owns entities or blocks while the per-player maps still hold
     * their references. It must therefore run before resetTransientState.
     */
    void cleanupTransientEncounters(UUID playerId, class_3218 fallbackWorld) {
        cleanupRegularCombatEncounters(playerId, fallbackWorld);
        cleanupVoidScene(playerId, fallbackWorld);
        clearHomeBossScene(fallbackWorld, playerId);
    }

    private void cleanupPlayerRuntimeState(UUID playerId) {
        runtimeStore.clearPlayer(playerId);
    }

    // Counts down while a stalker is active and force-removes it once the timer runs out.
    private void tickStalkerHardTimeout(UUID playerId) {
        if (!hasActiveStalker(playerId)) {
            stalkerHardCleanupTimer.remove(playerId);
            return;
        }

        // A missing timer starts from 1500; a normally registered stalker already has its
        // type-specific value.
        int ticks = stalkerHardCleanupTimer.getOrDefault(playerId, STALKER_HARD_TIMEOUT_TICKS) - 1;
        if (ticks <= 0) {
            clearStalkerForPlayer(playerId, true);
            LOGGER.warn("Force-cleaned stuck Beldavel stalker for player {}", playerId);
            return;
        }
        stalkerHardCleanupTimer.put(playerId, ticks);
    }

    /**
     * Debug command. Returns 1 on success, and 0 when a stalker is already active or registration
     * fails.
     */
    int debugSpawnStalker(class_3222 player, boolean hunter) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        if (hasActiveStalker(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] stalker is already active"));
            return 0;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        if (hunter) {
            maybeApplyHunterFriendDisguise(stalker, getThreatStage(playerId));
        }
        stalker.spawn(player, world, hunter);
        if (!registerStalkerForPlayer(playerId, stalker)) {
            player.method_43496(class_2561.method_43470("[Debug] stalker failed to spawn here"));
            return 0;
        }

        world.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15256, 0.03f, 1.0f);
        player.method_43496(class_2561.method_43470(hunter
                ? "[Debug] hunter stalker triggered"
                : "[Debug] watcher stalker triggered"));
        return 1;
    }

    int debugSpawnPhantomChest(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2338 placedChest = BeldavelPhantomChest.tryPlace(player, world);
        if (placedChest == null) {
            player.method_43496(class_2561.method_43470("[Debug] could not place phantom chest in nearby cave"));
            return 0;
        }

        markPhantomChest(world, placedChest);
        player.method_43496(class_2561.method_43470("[Debug] phantom chest triggered"));
        return 1;
    }

    int debugMarkVillageThief(class_3222 player) {
        class_3218 world = player.method_51469();
        markVillageTheft(player, world, player.method_24515(), true);
        player.method_43496(class_2561.method_43470("[Debug] village hostility enabled for this player"));
        return 1;
    }

    int debugSpawnMemoryStructure(class_3222 player, String templateId) {
        class_3218 world = player.method_51469();
        class_2338 placed = tryPlaceVoidMemoryStructureNearPlayer(player, world, templateId);
        if (placed == null) {
            player.method_43496(class_2561.method_43470("[Debug] failed to spawn " + templateId + " near player"));
            return 0;
        }
        BeldavelLore.ensureMemoryStructureLore(world, placed, templateId, player);
        player.method_43496(class_2561.method_43470("[Debug] spawned " + templateId + " at " + placed.method_10263() + " " + placed.method_10264() + " " + placed.method_10260()));
        return 1;
    }

    int debugSpawnOverworldMemorySite(class_3222 player, String siteId) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        int stage = Math.max(1, getThreatStage(player.method_5667()));
        BeldavelOverworldMemorySystem.SpawnResult result = BeldavelOverworldMemorySystem.trySpawnSite(
                player, world, progress, entry, siteId, stage, true);
        if (result.status() == BeldavelOverworldMemorySystem.SpawnStatus.SUCCESS && result.origin() != null) {
            class_2338 pos = result.origin();
            player.method_43496(class_2561.method_43470("[Debug] story site spawned (" + result.siteId() + ") at "
                    + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()));
            return 1;
        }
        player.method_43496(class_2561.method_43470("[Debug] story site spawn failed: "
                + result.status().name().toLowerCase()));
        return 0;
    }

    /**
     * Debug command. SCREAMER and HUNTER return 0 when a stalker is active or fails to register;
     * every other type always reports success.
     */
    int debugTriggerHaunt(class_3222 player, DebugHauntType type) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        switch (type) {
            case WHISPER -> {
                world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256, 0.45f, 0.5f);
            }
            case DARKNESS -> {
                player.method_6092(new class_1293(class_1294.field_38092, 90, 0, false, false));
                world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.55f, 0.45f);
            }
            case SCREAMER -> {
                if (hasActiveStalker(playerId)) {
                    player.method_43496(class_2561.method_43470("[Debug] stalker already active"));
                    return 0;
                }
                BeldavelStalker stalker = new BeldavelStalker();
                stalker.spawnScreamer(player, world);
                if (!registerStalkerForPlayer(playerId, stalker)) {
                    player.method_43496(class_2561.method_43470("[Debug] screamer failed to spawn here"));
                    return 0;
                }
            }
            case HUNTER -> {
                if (hasActiveStalker(playerId)) {
                    player.method_43496(class_2561.method_43470("[Debug] stalker already active"));
                    return 0;
                }
                BeldavelStalker stalker = new BeldavelStalker();
                maybeApplyHunterFriendDisguise(stalker, getThreatStage(playerId));
                // The debug hunter uses a fixed paranoia value of 90 instead of the adaptive one.
                stalker.spawn(player, world, true, 90, paranoiaTurnScores.getOrDefault(playerId, 0));
                if (!registerStalkerForPlayer(playerId, stalker)) {
                    player.method_43496(class_2561.method_43470("[Debug] hunter failed to spawn here"));
                    return 0;
                }
                player.method_43496(class_2561.method_43471("beldavel.system.script_hunter"));
            }
            case DEBUFF -> {
                player.method_6092(new class_1293(class_1294.field_5919, 90, 0, false, false));
                player.method_6092(new class_1293(class_1294.field_5911, 120, 1, false, false));
                world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.7f, 0.5f);
            }
            case HOWL -> {
                world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.5f, 0.55f);
                world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15251, 0.35f, 0.6f);
            }
            default -> {
            }
        }

        player.method_43496(class_2561.method_43470("[Debug] haunt event triggered: " + type.name().toLowerCase()));
        return 1;
    }

    /**
     * The debug path passes intense and debugBypass as true, so it neither waits for nor starts
     * the shared action cooldown.
     */
    int debugTriggerActionEvent(class_3222 player, ActionTriggerType type) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        boolean ok = triggerActionEvent(player, world, playerId, progress, entry, type, true, true);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] action event triggered: " + type.name().toLowerCase()
                : "[Debug] action event skipped: " + type.name().toLowerCase()));
        return ok ? 1 : 0;
    }

    int debugTriggerWorldBreak(class_3222 player) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] worldbreak is available only in overworld"));
            return 0;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // Worldbreak forces at least stage 2 and stress 35, so the debug event always has a
        // non-trivial size.
        int stage = Math.max(2, getThreatStage(playerId));
        int stress = Math.max(35, stressLevels.getOrDefault(playerId, 35));
        boolean safeZone = isInSafeZone(player, world, entry);
        boolean ok = triggerWorldCorruptionEvent(player, world, playerId, stage, stress, safeZone, true);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] world corruption triggered"
                : "[Debug] world corruption failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerGhostMiner(class_3222 player) {
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] ghost miner is available only in overworld"));
            return 0;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        boolean ok = spawnGhostMinerTunnel(player, world, entry, true);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] ghost miner tunnel triggered"
                : "[Debug] ghost miner failed to find valid place"));
        return ok ? 1 : 0;
    }

    int debugTriggerFakeHunter(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        boolean ok = spawnFakeHunter(player, world, playerId, entry, Math.max(2, getThreatStage(playerId)));
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] fake hunter apparition triggered"
                : "[Debug] fake hunter skipped"));
        return ok ? 1 : 0;
    }

    int debugTriggerWatcherNearHome(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        boolean ok = spawnNightWatcherNearHome(player, world, playerId, entry, Math.max(1, getThreatStage(playerId)), true);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] home watcher triggered"
                : "[Debug] home watcher skipped"));
        return ok ? 1 : 0;
    }

    int debugTriggerHomeChange(class_3222 player) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        class_2338 anchor = resolveHomeAnchor(player, entry);
        if (anchor == null) {
            player.method_43496(class_2561.method_43470("[Debug] no bed/home anchor found"));
            return 0;
        }
        boolean ok = triggerHomeMicroChange(world, anchor);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] home micro-change triggered"
                : "[Debug] home micro-change failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerHomeTrail(class_3222 player) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        class_2338 anchor = resolveHomeAnchor(player, entry);
        if (anchor == null) {
            player.method_43496(class_2561.method_43470("[Debug] no bed/home anchor found"));
            return 0;
        }
        boolean ok = spawnHomeTrail(world, anchor);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] home trail triggered"
                : "[Debug] home trail failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerHomeBossScene(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (activeHomeBossScenes.containsKey(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] home boss scene is already active"));
            return 0;
        }

        // The debug roll gives each outcome an equal 1/5 chance, unlike the weighted
        // pickHomeBossOutcome.
        HomeBossOutcome forced = switch (RANDOM.nextInt(5)) {
            case 0 -> HomeBossOutcome.DISAPPEAR;
            case 1 -> HomeBossOutcome.LIGHTNING;
            case 2 -> HomeBossOutcome.HOME_DAMAGE;
            case 3 -> HomeBossOutcome.HUNTER_CHASE;
            default -> HomeBossOutcome.NOTHING;
        };
        boolean ok = startHomeBossScene(player, world, playerId, entry, forced);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] home boss scene triggered (" + forced.name().toLowerCase() + ")"
                : "[Debug] home boss scene failed"));
        return ok ? 1 : 0;
    }

    private int debugTriggerMobAnomaly(class_3222 player) {
        boolean ok = triggerMobAnomaly(player, player.method_51469());
        player.method_43496(class_2561.method_43470(ok ? "[Debug] mob anomaly triggered" : "[Debug] mob anomaly failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerMineGlimpse(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        boolean ok = triggerMineGlimpseEvent(player, world, playerId);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] mine glimpse triggered"
                : "[Debug] mine glimpse failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerUnstableWatcher(class_3222 player) {
        UUID playerId = player.method_5667();
        if (hasActiveStalker(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] stalker already active"));
            return 0;
        }
        BeldavelStalker stalker = new BeldavelStalker();
        stalker.spawnUnstableCloseWatcher(player, player.method_51469());
        if (!registerStalkerForPlayer(playerId, stalker)) {
            player.method_43496(class_2561.method_43470("[Debug] unstable watcher failed to spawn"));
            return 0;
        }
        player.method_43496(class_2561.method_43470("[Debug] unstable watcher triggered"));
        return 1;
    }

    int debugTriggerLegacyCave(class_3222 player) {
        boolean ok = tryPlayLegacyCaveAmbience(player, player.method_51469(), true);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] alpha/beta cave ambience triggered"
                : "[Debug] alpha/beta cave ambience conditions not met"));
        return ok ? 1 : 0;
    }

    int debugTriggerLegacyVoidFog(class_3222 player) {
        boolean ok = applyLegacyVoidFogPulse(player, player.method_51469(), player.method_5667(), true);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] alpha/beta void fog pulse triggered"
                : "[Debug] alpha/beta void fog not active at this Y"));
        return ok ? 1 : 0;
    }

    /**
     * Sends to every living player in the sender's world, not only the sender. The ambient sound
     * plays per recipient with pitch 0.86..1.02. Iterates over a copy of the player list.
     */
    void sendBeldavelChat(class_3222 player, class_2561 message) {
        if (player == null || player.field_13995 == null || message == null) {
            return;
        }
        class_3218 scope = player.method_51469();
        class_2561 full = class_2561.method_43469("beldavel.chat.format", message);
        for (class_3222 p : new ArrayList<>(scope.method_18456())) {
            if (p == null || !p.method_5805()) {
                continue;
            }
            p.method_43496(full);

            p.method_17356(BeldavelSounds.AMBIENT, class_3419.field_15256,
                    0.28f, 0.86f + RANDOM.nextFloat() * 0.16f);
        }
    }

    /**
     * Records an explicit opt-in or opt-out. Both the choice flag and the prompt flag are set, so
     * the consent prompt is not shown again.
     */
    int setPcAwarePreference(class_3222 player, boolean enabled) {
        if (player == null) {
            return 0;
        }
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        entry.pcAwareChoiceMade = true;
        entry.pcAwarePromptShown = true;
        entry.pcAwareEnabled = enabled;
        progress.method_80();

        player.method_43496(class_2561.method_43471(enabled ? "beldavel.pc.system.enabled" : "beldavel.pc.system.disabled"));
        return 1;
    }

    int showPcAwarePromptNow(class_3222 player) {
        if (player == null) {
            return 0;
        }
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        sendPcAwareConsentPrompt(player);
        entry.pcAwarePromptShown = true;
        progress.method_80();
        return 1;
    }

    int showPcAwareStatus(class_3222 player) {
        if (player == null) {
            return 0;
        }
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        if (!entry.pcAwareChoiceMade) {
            player.method_43496(class_2561.method_43471("beldavel.pc.system.status.asking"));
            return 1;
        }
        player.method_43496(class_2561.method_43471(entry.pcAwareEnabled
                ? "beldavel.pc.system.status.enabled"
                : "beldavel.pc.system.status.disabled"));
        return 1;
    }

    /**
     * The two clickable choices run the enable and disable subcommands; their wording comes from
     * translation keys.
     */
    private void sendPcAwareConsentPrompt(class_3222 player) {
        class_2561 enable = class_2561.method_43471("beldavel.pc.prompt.enable")
                .method_27694(style -> style.method_10977(class_124.field_1060)
                        .method_10982(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/peltnikpc enable")));
        class_2561 disable = class_2561.method_43471("beldavel.pc.prompt.disable")
                .method_27694(style -> style.method_10977(class_124.field_1061)
                        .method_10982(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/peltnikpc disable")));

        player.method_43496(class_2561.method_43471("beldavel.pc.prompt.title"));
        player.method_43496(class_2561.method_43471("beldavel.pc.prompt.body"));
        player.method_43496(class_2561.method_43471("beldavel.pc.prompt.choice")
                .method_10852(class_2561.method_43470(" "))
                .method_10852(enable)
                .method_10852(class_2561.method_43470(" "))
                .method_10852(disable));
    }

    /**
     * Shows the consent prompt once per player, outside the void, to a living non-spectator whose
     * field_6012 is at least 40. The fact that it was shown is persisted.
     */
    private void maybeSendPcAwareConsentPrompt(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (player == null || world == null || entry == null
                || isVoidDimension(world) || !player.method_5805() || player.method_7325()) {
            return;
        }
        if (entry.pcAwareChoiceMade || entry.pcAwarePromptShown) {
            return;
        }
        if (player.field_6012 < 40) {
            return;
        }

        sendPcAwareConsentPrompt(player);
        entry.pcAwarePromptShown = true;
        progress.method_80();
    }

    /**
     * Disguise chance is 8% at stage 4 and above, 4% below. The name is one of two fixed strings.
     */
    private void maybeApplyHunterFriendDisguise(BeldavelStalker stalker, int stage) {
        if (stalker == null) {
            return;
        }
        float chance = stage >= 4 ? 0.08f : 0.04f;
        if (RANDOM.nextFloat() >= chance) {
            return;
        }
        stalker.setHunterDisguise(RANDOM.nextBoolean() ? "greyvisitor" : "quietneighbor7");
    }

    // Only active with more than one player online; makes the player walk at and hit a nearby player for a while.
    private boolean tickMultiplayerControlLoss(class_3222 player, class_3218 world, UUID playerId, int stage, int stress, boolean safeZone) {
        // Needs more than one player online; with a single player, all control state is cleared.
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
                // Losing the target ends control early, with a shorter cooldown (1800..2799) than
                // a full run (4400..7999).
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

        // Per-tick chance capped at 0.00024. For example, stage 2 with stress 50 gives 0.00004 +
        // 0.00006 + 0.0001 = 0.0002.
        float chance = Math.min(0.00024F, 0.00004F + stage * 0.00003F + stress * 0.000002F);
        if (RANDOM.nextFloat() >= chance) {
            return false;
        }

        class_3222 target = findNearestMultiplayerTarget(player, world, 24.0D);
        if (target == null) {
            return false;
        }
        multiplayerControlTargets.put(playerId, target.method_5667());
        // Control lasts 600 ticks, which is 30 s.
        multiplayerControlTimers.put(playerId, 600);
        multiplayerControlCooldowns.put(playerId, 5200 + RANDOM.nextInt(2800));
        sendBeldavelChat(player, class_2561.method_43469("beldavel.multiplayer.control.start", player.method_5477(), target.method_5477()));
        return true;
    }

    /**
     * Keeps the current target while it is alive, in the same world and within 64 blocks.
     * Otherwise it picks the nearest player within 24 blocks and remembers that one.
     */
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

    /**
     * Finds the nearest living non-spectator other than the player that is strictly closer than
     * maxDistance; null if there is none.
     */
    private class_3222 findNearestMultiplayerTarget(class_3222 player, class_3218 world, double maxDistance) {
        class_3222 nearest = null;
        double best = maxDistance * maxDistance;
        for (class_3222 other : world.method_18456()) {
            if (other == null || other == player || !other.method_5805() || other.method_7325()) {
                continue;
            }
            double distanceSq = player.method_5858(other);
            if (distanceSq < best) {
                best = distanceSq;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Pushes the player toward the target with speed min(0.38, 0.09 + distance * 0.05); for
     * example, 4 blocks gives 0.29. Vertical velocity is kept. A hit happens at most once per 20
     * ticks and only within 2.4 blocks.
     */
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

    /**
     * The work is queued on the server's executor instead of running in the chat callback. A
     * direct mention, matched on one of three words case-insensitively, raises the trigger chance
     * from 22% to 85%.
     */
    void handleChatActionTrigger(class_3222 sender, String text) {
        if (sender == null || sender.field_13995 == null) {
            return;
        }
        sender.field_13995.execute(() -> {
            if (!sender.method_5805()) {
                return;
            }
            UUID playerId = sender.method_5667();
            if (actionChatCooldowns.getOrDefault(playerId, 0) > 0) {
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
                // Chat cooldown of 700..1399 ticks, set only when the event actually fired.
                actionChatCooldowns.put(playerId, 700 + RANDOM.nextInt(700));
            }
        });
    }

    /**
     * Reacts only when the sleep statistic has grown. The first call just records the current
     * value, so old sleeps never fire.
     */
    private void handleSleepActionTrigger(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        int sleepStat = player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15381));
        int previous = lastSleepStat.getOrDefault(playerId, sleepStat);
        lastSleepStat.put(playerId, sleepStat);
        // Only react when the sleep statistic has grown since the last check.
        if (sleepStat <= previous) {
            return;
        }

        if (actionSleepCooldowns.getOrDefault(playerId, 0) > 0) {
            return;
        }
        if (triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.SLEEP, false, false)) {
            actionSleepCooldowns.put(playerId, 900 + RANDOM.nextInt(600));
        }
    }

    /**
     * Ignored in spectator and creative mode, in the void, and for blocks not listed in
     * isMiningStressBlock.
     */
    void onPlayerMinedBlock(class_3222 player, class_3218 world, class_2680 state) {
        if (state == null || player == null || player.method_7325() || player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }
        if (world.method_27983() == BELDAVEL_VOID_LEVEL || !isMiningStressBlock(state)) {
            return;
        }

        UUID playerId = player.method_5667();
        int glimpseCd = mineSilhouetteCooldowns.getOrDefault(playerId, 0);
        // Mine glimpse: 1.2% per block mined more than 4 below the world's method_8615 level,
        // followed by a 4200..7399 tick cooldown.
        if (glimpseCd <= 0
            && player.method_23318() < world.method_8615() - 4
            && RANDOM.nextFloat() < 0.012F
            && triggerMineGlimpseEvent(player, world, playerId)) {
            mineSilhouetteCooldowns.put(playerId, 4200 + RANDOM.nextInt(3200));
        }

        if (actionMineCooldowns.getOrDefault(playerId, 0) > 0) {
            return;
        }

        // Count mined blocks until a randomly chosen target is reached.
        int streak = actionMineStreak.getOrDefault(playerId, 0) + 1;
        // The first target is 10..17 blocks, later targets 9..16. Streak and target reset when the
        // mine event fires.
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

    /**
     * Shared entry point for chat, sleep, mine, theft and audio reactions, disabled in the void
     * and during a boss fight. Unless debugBypass is set, a global cooldown blocks the call and is
     * then set to 480..1160 ticks.
     */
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
        // Safe zones soften every reaction except theft by 25%.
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
                    // Theft can summon a watcher, not a hunter, at stage 2+ with an 18% chance. A
                    // failed registration is ignored.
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
            actionEventCooldowns.put(playerId, ACTION_GLOBAL_COOLDOWN_MIN + RANDOM.nextInt(ACTION_GLOBAL_COOLDOWN_MAX - ACTION_GLOBAL_COOLDOWN_MIN + 1));
        }
        return true;
    }

    /**
     * Plays one of four sound variants with volume scaled by intensity. It then drains director
     * build-up by 18 + 4 * stage (26 at stage 2), never below 0.
     */
    private void triggerAudioPulse(class_3222 player, class_3218 world, UUID playerId, int stage, float intensity, boolean allowWhisper) {
        int variant = RANDOM.nextInt(4);
        if (variant == 0) {
            playParanoiaFootstep(player, world);
        } else if (variant == 1) {
            world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.35F + intensity * 0.35F, 0.42F + RANDOM.nextFloat() * 0.15F);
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
        // Applies only while the hunter is within 12 blocks (144 squared).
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

        // The delay is 3..5 ticks. The slot is recorded only for the main hand (-1 otherwise), so
        // the replay can detect a hotbar switch.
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
        // Returned instead of field_5811 when the placement was queued for a later replay.
        return class_1269.field_5814;
    }

    /**
     * Runs each tick, executing due actions and dropping the queues of players who left or died.
     * Removals are collected and applied after the loop.
     */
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
                // An action waits until its level's time reaches executeTick. If the level is no
                // longer loaded, the action is attempted at once, and executeDelayedHunterPlace
                // then drops it.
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

    /**
     * Replays the placement only when four conditions hold. The player must be alive in the same
     * level and still hold the same block item, in the same hotbar slot for the main hand, and
     * must be within 7 blocks (49 squared) of the original hit point.
     */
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
        // The guard is set for the whole replay and always cleared in finally. That way
        // handleHunterBuildLag passes this placement through, and the guard cannot stick even if
        // the placement throws.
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

    /**
     * Decrements every value by one and removes entries that reach 0, so a value of n lasts n
     * calls; a null value is removed at once. Removals and updates are collected first and applied
     * after the loop, so the map is never modified while its entries are being iterated.
     */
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

    /**
     * Linear over the first 20 world days, capped at 1; for example, day 10 gives 0.5.
     */
    private float getDangerLevel(class_3218 world) {
        long days = world.method_8532() / 24000L;
        return Math.min(1.0F, days / 20.0F);
    }

    /**
     * Overworld-only lightning, from day 6 on.
     */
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
        // The base interval shrinks with days and stage, with a floor of 2200. Day 20 at stage 2
        // gives 8800 - 440 - 360 = 8000, and safe zones add 1200.
        int base = Math.max(2200, 8800 - days * 22 - stage * 180);
        if (safeZone) {
            base += 1200;
        }
        int timer = lightningTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(240, base / 2))) - 1;
        if (timer > 0) {
            lightningTimers.put(playerId, timer);
            return;
        }
        // Strike chance once the timer runs out, capped at 0.42. Day 20 at stage 2 gives 0.08 +
        // 0.032 + 0.04 = 0.152; safe zones multiply by 0.75.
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
            // Offset strikes land within ±spread on x and z, where spread = 4 + min(12, 3 * stage
            // + days / 10). For example, stage 2 on day 30 gives 13.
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

    /**
     * Client popup glitch, from day 4 on.
     */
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
        // The base interval floors at 360. Day 10, stage 1 and stress 40 give 5200 - 160 - 210 -
        // 280 = 4550.
        int base = Math.max(360, 5200 - days * 16 - stage * 210 - stress * 7);
        int timer = pcErrorTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(160, base / 2))) - 1;
        if (timer > 0) {
            pcErrorTimers.put(playerId, timer);
            return;
        }
        // Chance capped at 0.55.
        float chance = Math.min(0.55F, 0.1F + days * 0.002F + stage * 0.05F + stress * 0.0015F);
        if (RANDOM.nextFloat() > chance) {
            pcErrorTimers.put(playerId, base + RANDOM.nextInt(Math.max(160, base / 2)));
            return;
        }
        int popupVariant = 1 + RANDOM.nextInt(5);
        BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_WINDOWS_ERROR_POPUP, popupVariant);
        world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(),
                class_3419.field_15256, 0.65F, 0.45F);
        if (RANDOM.nextFloat() < 0.22F) {
            BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 7);
        }
        applyParanoiaDelta(progress, entry, 1, world.method_8510(), true);
        addStress(playerId, 3 + stage);
        pcErrorTimers.put(playerId, base + RANDOM.nextInt(Math.max(180, base / 2)));
    }

    /**
     * Overworld-only corruption, from WORLD_CORRUPTION_START_DAY on.
     */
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
        if (days < WORLD_CORRUPTION_START_DAY) {
            return;
        }
        // Base interval with a floor of 480. Day 20, stage 2 and stress 30 give 1900 - 70 - 90 -
        // 60 = 1680; safe zones add 360.
        int base = Math.max(480, 1900 - (days - WORLD_CORRUPTION_START_DAY) * 7 - stage * 45 - stress * 2);
        if (safeZone) {
            base += 360;
        }
        int timer = worldCorruptionTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(80, base / 2))) - 1;
        if (timer > 0) {
            worldCorruptionTimers.put(playerId, timer);
            return;
        }
        // Capped at 0.96. The same inputs give 0.3 + 0.12 + 0.14 + 0.054 = 0.614, times 0.62 in a
        // safe zone.
        float chance = Math.min(0.96F, 0.3F + (days - WORLD_CORRUPTION_START_DAY) * 0.012F + stage * 0.07F + stress * 0.0018F);
        if (safeZone) {
            chance *= 0.62F;
        }
        if (RANDOM.nextFloat() > chance) {
            worldCorruptionTimers.put(playerId,
                    Math.max(360, base / 2) + RANDOM.nextInt(Math.max(80, base / 2)));
            return;
        }
        boolean triggered = triggerWorldCorruptionEvent(player, world, playerId, stage, stress, safeZone, false);
        // A success schedules the next attempt sooner than a failure does.
        int reset = triggered
                ? Math.max(320, base / 2) + RANDOM.nextInt(Math.max(70, base / 3))
                : Math.max(360, base) + RANDOM.nextInt(Math.max(90, base / 2));
        worldCorruptionTimers.put(playerId, reset);
    }

    /**
     * The ghost miner needs day 7, night, no safe zone and no other active encounter.
     */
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
        if (days < GHOST_MINER_START_DAY || !isNightForBossScene(world)) {
            return;
        }
        if (safeZone || hasActiveStalker(playerId) || activeClones.containsKey(playerId)
                || activeBossFights.containsKey(playerId)) {
            return;
        }
        // The base floors at 1900. A failed carve retries after roughly a third of it.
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

    /**
     * Home ambience runs only within 96 blocks of the home anchor.
     */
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

        // The fake hunter needs stage 2 and no safe zone. Chance is capped at 0.72; stage 3 with
        // stress 50 gives 0.2 + 0.24 + 0.06 = 0.5.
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

        // The UI glitch fires only on a 35% roll each time the timer expires.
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
            // Ending a fake hunter schedules the next regular spawn 210..389 ticks later.
            spawnTimers.put(playerId, 210 + RANDOM.nextInt(180));
            return;
        }
        fakeHunterTimers.put(playerId, timer);
    }
    /**
     * A fake hunter is a real hunter stalker with a short life of 65..120 ticks, tracked by
     * fakeHunterTimers.
     */
    private boolean spawnFakeHunter(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry entry, int stage) {
        if (hasActiveStalker(playerUuid) || activeClones.containsKey(playerUuid) || activeBossFights.containsKey(playerUuid)) {
            return false;
        }

        BeldavelStalker fakeHunter = new BeldavelStalker();
        maybeApplyHunterFriendDisguise(fakeHunter, stage);
        fakeHunter.spawn(player, level, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerUuid, 0));
        if (!registerStalkerForPlayer(playerUuid, fakeHunter)) {
            return false;
        }

        fakeHunterTimers.put(playerUuid, 65 + RANDOM.nextInt(56));
        level.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15251, 0.03f, 0.72f);
        return true;
    }

    /**
     * debug skips the home and night conditions but not the active-encounter check.
     */
    private boolean spawnNightWatcherNearHome(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry entry, int stage, boolean debug) {
        class_2338 homeAnchor = resolveHomeAnchor(player, entry);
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
        watcher.spawn(player, level, false, getAdaptiveParanoiaForSpawn(entry, Math.max(2, stage)), paranoiaTurnScores.getOrDefault(playerUuid, 0));
        if (!registerStalkerForPlayer(playerUuid, watcher)) {
            return false;
        }

        level.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15256, 0.03f, 0.7f);
        spawnTimers.put(playerUuid, 220 + RANDOM.nextInt(180));
        return true;
    }

    /**
     * Scans 21 by 21 by 9 around the anchor. It starts at a random list (doors, torches, windows)
     * and rotates to the next when that list is empty, making only one change per call.
     */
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

                    // Doors are collected only while field_10945 is false; the change sets it to
                    // true.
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

    /**
     * Rounding cos and sin yields one of eight directions. The trail starts 6..11 blocks out and
     * is 4..8 cells long. It counts as placed only when at least 3 cells changed.
     */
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

    /**
     * The bed spawn wins over the stored home; null when neither exists.
     */
    private class_2338 resolveHomeAnchor(class_3222 player, BeldavelProgressData.Entry entry) {
        class_2338 bedSpawn = player.method_26280();
        if (bedSpawn != null) {
            return bedSpawn;
        }
        return entry.homePos;
    }

    /**
     * Legacy ambience runs only in a non-flat overworld. Leaving those conditions clears both
     * timers.
     */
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

    /**
     * Flat means method_14178().method_12129() is a class_2897.
     */
    private boolean isFlatWorld(class_3218 level) {
        return level != null && level.method_14178().method_12129() instanceof class_2897;
    }

    private void tickLegacyCaveAmbience(class_3222 player, class_3218 level, UUID playerUuid) {
        int timer = legacyCaveAmbienceTimers.getOrDefault(playerUuid, LEGACY_CAVE_MIN_TICKS + RANDOM.nextInt(LEGACY_CAVE_MAX_TICKS - LEGACY_CAVE_MIN_TICKS + 1));
        timer -= 1;
        if (timer > 0) {
            legacyCaveAmbienceTimers.put(playerUuid, timer);
            return;
        }

        tryPlayLegacyCaveAmbience(player, level, false);
        legacyCaveAmbienceTimers.put(playerUuid, LEGACY_CAVE_MIN_TICKS + RANDOM.nextInt(LEGACY_CAVE_MAX_TICKS - LEGACY_CAVE_MIN_TICKS + 1));
    }

    /**
     * closeHome receives the safe-zone flag from onTick. Needs stage 1 and the first night passed.
     */
    private void tickHumanBreakthroughMessages(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry entry, int stage, boolean closeHome) {
        if (player == null || level == null || isVoidDimension(level) || activeBossFights.containsKey(playerUuid)) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || stage < 1 || !entry.firstNightPassed) {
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

        // Chance is 0.23 near home and 0.33 away, plus min(0.14, 0.03 * stage). A miss retries
        // after 3..6 minutes.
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

    private void tickPcIdentityMessages(class_3222 player, class_3218 level, UUID playerUuid, BeldavelProgressData.Entry entry, int stage) {
        if (player == null || level == null || entry == null) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || isVoidDimension(level) || activeBossFights.containsKey(playerUuid)) {
            return;
        }
        if (stage < 1 || !entry.firstNightPassed) {
            return;
        }

        int min = PC_IDENTITY_MIN_TICKS;
        int max = PC_IDENTITY_MAX_TICKS;
        int timer = pcIdentityTimers.getOrDefault(playerUuid, min + RANDOM.nextInt(max - min + 1));
        timer -= 1;
        if (timer > 0) {
            pcIdentityTimers.put(playerUuid, timer);
            return;
        }

        if (triggerPcIdentityEvent(player, level, entry, false)) {
            pcIdentityTimers.put(playerUuid, min + RANDOM.nextInt(max - min + 1));
        } else {
            pcIdentityTimers.put(playerUuid, 8 * 60 * 20 + RANDOM.nextInt(8 * 60 * 20 + 1));
        }
    }

    /**
     * The real host name and wall clock are used only after an explicit opt-in. Otherwise the
     * player name or the in-game clock stands in. debug skips the alive, spectator and void
     * checks.
     */
    private boolean triggerPcIdentityEvent(class_3222 player, class_3218 level, BeldavelProgressData.Entry entry, boolean debug) {
        if (player == null || level == null || entry == null) {
            return false;
        }
        if (!debug) {
            if (!player.method_5805() || player.method_7325() || isVoidDimension(level)) {
                return false;
            }
        }

        class_2561 message;
        if (entry.pcAwareChoiceMade && entry.pcAwareEnabled) {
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

    /**
     * Keeps letters, digits, underscore, hyphen and space, trims, and cuts to 20 characters. Empty
     * input, or nothing left after cleaning, gives "unknown-host".
     */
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

    /**
     * Shifts by 6000 ticks so that tick 0 reads 06:00 and tick 18000 reads 00:00. For example,
     * 6000 becomes 12000 * 1440 / 24000 = 720 minutes, which is 12:00.
     */
    private String formatInGameClock(class_3218 level) {
        long timeOfDay = level.method_8532() % 24000L;
        long adjusted = (timeOfDay + 6000L) % 24000L;
        int totalMinutes = (int) ((adjusted * 24L * 60L) / 24000L);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Tries six random cells on a {-4, 0, 4} grid. A cell counts when it passes method_26215, has
     * sky light 0, and has block light at most a random 0..8. debug plays at the first cell tried
     * and always reports true.
     */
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

    /**
     * Active only within 32 blocks of the world bottom. The sound needs more than 8 blocks of
     * depth into that band. The delay is max(6, 24 - min(18, depth)): depth 10 gives 14 ticks, and
     * depth 18 or more gives 6.
     */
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

    /**
     * Overworld only, from stage 1 on; higher paranoia raises the chance.
     */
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

        // Capped at 0.72. Stage 2 with paranoia 50 gives 0.22 + 0.2 + 0.1 = 0.52.
        float chance = Math.min(0.72f, 0.22f + (stage * 0.1f) + (paranoia * 0.002f));
        if (RANDOM.nextFloat() > chance) {
            mobAnomalyTimers.put(playerUuid, 3800 + RANDOM.nextInt(3600));
            return;
        }

        boolean changed = triggerMobAnomaly(player, level);
        mobAnomalyTimers.put(playerUuid, changed ? (5600 + RANDOM.nextInt(5200)) : (2400 + RANDOM.nextInt(2000)));
    }

    /**
     * Considers class_1308 mobs within 24 blocks, excluding this mod's four entity classes. Starts
     * from a random category and falls through to the other two; only one mob is affected per
     * call.
     */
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

	/**
	 * Needs stage 2+, the overworld, no safe zone, and no active stalker or clone.
	 */
	private void tickUnstableWatcherEvents(class_3222 player, class_3218 world, UUID uuid, BeldavelProgressData.Entry entry, int stage, boolean inSafeZone) {
		if (stage < 2 || inSafeZone || !(world.method_27983() == class_1937.field_25179)) {
			return;
		}
		if (isVoidDimension(world) || !player.method_5805() || player.method_7325()) {
			return;
		}
		if (hasActiveStalker(uuid) || activeClones.containsKey(uuid)) {
			return;
		}

		int timer = unstableWatcherTimers.getOrDefault(uuid, 5600 + RANDOM.nextInt(4800));
		timer--;
		if (timer > 0) {
			unstableWatcherTimers.put(uuid, timer);
			return;
		}

		float chance = Math.min(0.55f, 0.14f + stage * 0.08f);
		if (RANDOM.nextFloat() > chance) {
			unstableWatcherTimers.put(uuid, 3200 + RANDOM.nextInt(3000));
			return;
		}

		BeldavelStalker watcherStalker = new BeldavelStalker();
		watcherStalker.spawnUnstableCloseWatcher(player, world);
		if (!registerStalkerForPlayer(uuid, watcherStalker)) {
			unstableWatcherTimers.put(uuid, 1800 + RANDOM.nextInt(1800));
			return;
		}
		world.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15256, 0.03f, 0.8f);
		unstableWatcherTimers.put(uuid, 6400 + RANDOM.nextInt(4400));
		spawnTimers.put(uuid, 220 + RANDOM.nextInt(180));
	}

	/**
	 * Registers the silhouette as the player's stalker, so it blocks other stalker spawns until it
	 * ends.
	 */
	private boolean triggerMineGlimpseEvent(class_3222 player, class_3218 world, UUID uuid) {
		if (hasActiveStalker(uuid) || activeClones.containsKey(uuid) || activeBossFights.containsKey(uuid)) {
			return false;
		}

		BeldavelStalker glimpseStalker = new BeldavelStalker();
		glimpseStalker.spawnGlimpseSilhouette(player, world);
		if (!registerStalkerForPlayer(uuid, glimpseStalker)) {
			return false;
		}
		world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.32f, 0.5f);
		return true;
	}

	/**
	 * Up to 28 attempts, 10..25 blocks away. Normal runs avoid 30 blocks around the bed or home
	 * and 9 blocks around the player.
	 */
	private boolean spawnGhostMinerTunnel(class_3222 player, class_3218 world, BeldavelProgressData.Entry entry, boolean allowInSafehouse) {
		class_2338 playerPos = player.method_24515();
		class_2338 safeAnchor = player.method_26280() != null ? player.method_26280() : entry.homePos;

		for (int attempt = 0; attempt < 28; attempt++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2.0;
			int radius = 10 + RANDOM.nextInt(16);
			int startX = playerPos.method_10263() + (int) Math.round(Math.cos(angle) * radius);
			int startZ = playerPos.method_10260() + (int) Math.round(Math.sin(angle) * radius);
			class_2338 rawStart = new class_2338(startX, playerPos.method_10264(), startZ);
			class_2338 start = world.method_8598(class_2902.class_2903.field_13203, rawStart);

			if (!allowInSafehouse && safeAnchor != null && start.method_19771(safeAnchor, 30.0)) {
				continue;
			}
			if (!allowInSafehouse && start.method_19771(playerPos, 9.0)) {
				continue;
			}

			// The tunnel runs 2 cells below the surface (never lower than minY + 2), has a 2 by 2
			// section and is 6..10 long. Success needs at least 10 of up to 40 cells carved.
			int tunnelY = Math.max(world.method_31607() + 2, start.method_10264() - 2);
			boolean moveX = RANDOM.nextBoolean();
			int direction = RANDOM.nextBoolean() ? 1 : -1;
			int length = 6 + RANDOM.nextInt(5);
			int carved = 0;

			for (int i = 0; i < length; i++) {
				int x = startX + (moveX ? i * direction : 0);
				int z = startZ + (moveX ? 0 : i * direction);
				for (int w = 0; w < 2; w++) {
					for (int h = 0; h < 2; h++) {
						int cx = moveX ? x : x + w;
						int cz = moveX ? z + w : z;
						class_2338 pos = new class_2338(cx, tunnelY + h, cz);
							class_2680 state = world.method_8320(pos);
							if (canGhostMine(state, world, pos)) {
								world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
								carved++;
							}
						}
					}
				}

			if (carved >= 10) {
				class_2338 soundPos = new class_2338(startX, tunnelY, startZ);
				world.method_8396(null, soundPos, class_3417.field_15026, class_3419.field_15245, 0.6f, 0.75f);
				world.method_8396(null, soundPos, class_3417.field_14670, class_3419.field_15251, 0.35f, 0.8f);
				addStress(player.method_5667(), 3);
				return true;
			}
		}

		return false;
	}

		/**
		 * Rejects cells that pass method_26215 or method_31709, cells whose fluid state fails
		 * method_15769, negative hardness, and the listed mod and base blocks. Anything left must
		 * be on the whitelist below.
		 */
		private boolean canGhostMine(class_2680 state, class_3218 world, class_2338 pos) {
			if (state.method_26215() || state.method_31709()) {
				return false;
			}
			if (!state.method_26227().method_15769()) {
				return false;
			}
			float hardness = state.method_26214(world, pos);
			if (hardness < 0.0f) {
				return false;
			}
			if (state.method_27852(class_2246.field_9987) || state.method_27852(VOID_GATE_BLOCK) || state.method_27852(FRACTURED_MEMORY_BLOCK)) {
				return false;
			}
			return state.method_27852(class_2246.field_10340)
				|| state.method_27852(class_2246.field_28888)
				|| state.method_27852(class_2246.field_29031)
				|| state.method_27852(class_2246.field_27165)
				|| state.method_27852(class_2246.field_10115)
				|| state.method_27852(class_2246.field_10508)
				|| state.method_27852(class_2246.field_10474)
				|| state.method_27852(class_2246.field_10566)
				|| state.method_27852(class_2246.field_10253)
				|| state.method_27852(class_2246.field_10219)
				|| state.method_27852(class_2246.field_10255)
				|| state.method_27852(class_2246.field_10102)
				|| state.method_27852(class_2246.field_10534);
		}

	/**
	 * force skips the day gate and always attempts a terrain shard.
	 */
	private boolean triggerWorldCorruptionEvent(class_3222 player, class_3218 world, UUID uuid, int stage, int stress, boolean inSafeZone, boolean force) {
		if (!(world.method_27983() == class_1937.field_25179) || isVoidDimension(world)) {
			return false;
		}

		int daysAlive = daysSurvived.getOrDefault(uuid, (int) (world.method_8532() / 24000L));
		if (!force && daysAlive < WORLD_CORRUPTION_START_DAY) {
			return false;
		}

		// dayBoost counts the days past day 10. For example, day 30 at stage 2 gives a spread of
		// 12 + min(26, 10 + 4) = 26 and a target of 3 + 2 + min(6, 5) = 10 blocks, or 8 in a safe
		// zone.
		int dayBoost = Math.max(0, daysAlive - WORLD_CORRUPTION_START_DAY);
		int spreadRadius = 12 + Math.min(26, dayBoost / 2 + stage * 2);
		int targetBlocks = 3 + stage + Math.min(6, dayBoost / 4);
		if (inSafeZone) {
			targetBlocks = Math.max(2, targetBlocks - 2);
		}

		int changed = corruptNearbySurface(player, world, spreadRadius, targetBlocks);
		int raisedBlocks = 0;
		// Shard chance for stage 2 with dayBoost 20 is 0.18 + 0.18 + 0.2 = 0.56, capped at 0.9,
		// and times 0.55 in a safe zone.
		float raiseChance = 0.18f + stage * 0.09f + Math.min(0.35f, dayBoost * 0.01f);
		if (inSafeZone) {
			raiseChance *= 0.55f;
		}
		if (force || RANDOM.nextFloat() < Math.min(0.9f, raiseChance)) {
			raisedBlocks = raiseTerrainShard(player, world, 10, 28);
		}
		if (changed <= 0 && raisedBlocks <= 0) {
			return false;
		}

		if (raisedBlocks > 0) {
			world.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15256, 0.45f, 0.55f);
		} else {
			world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.55f, 0.4f + RANDOM.nextFloat() * 0.2f);
		}
		// Stress gain is capped at 16. For example, stage 2 with a raised shard and stress 60
		// gives 4 + 2 + 4 + 2 = 12.
		addStress(uuid, Math.min(16, 4 + stage + (raisedBlocks > 0 ? 4 : 0) + Math.max(0, stress / 25)));
		return true;
	}

	/**
	 * Makes at most targetBlocks changes within max(90, 24 * targetBlocks) attempts. Each point
	 * lies 5 to 5 + max(6, spread) - 1 blocks out and is rejected if farther than spread + 12 from
	 * the player.
	 */
	private int corruptNearbySurface(class_3222 player, class_3218 world, int spreadRadius, int targetBlocks) {
		int changed = 0;
		class_2338 playerPos = player.method_24515();
		int attempts = Math.max(90, targetBlocks * 24);

		for (int i = 0; i < attempts && changed < targetBlocks; i++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2.0;
			int radius = 5 + RANDOM.nextInt(Math.max(6, spreadRadius));
			int x = playerPos.method_10263() + (int) Math.round(Math.cos(angle) * radius);
			int z = playerPos.method_10260() + (int) Math.round(Math.sin(angle) * radius);
			class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, playerPos.method_10264(), z));
			class_2338 targetPos = top.method_10074();
			if (!playerPos.method_19771(targetPos, spreadRadius + 12.0)) {
				continue;
			}

			class_2680 current = world.method_8320(targetPos);
			if (!canCorruptBlock(world, targetPos, current)) {
				continue;
			}
			class_2338 abovePos = targetPos.method_10084();
			// A covered block is skipped 75% of the time.
			if (!world.method_8320(abovePos).method_26215() && RANDOM.nextFloat() < 0.75f) {
				continue;
			}
			class_2680 corrupted = pickCorruptedState(current);
			if (corrupted == current || corrupted.method_26215()) {
				continue;
			}

			world.method_8652(targetPos, corrupted, 3);
			changed++;
		}

		return changed;
	}

	/**
	 * Lifts one box of 2..3 by 2..3 by 1..2 cells by 1..2 blocks, all or nothing. Every source
	 * cell must be movable and every destination must pass method_26215. Returns the moved cell
	 * count (4..18), or 0 after 48 failed tries.
	 */
	private int raiseTerrainShard(class_3222 player, class_3218 world, int minRadius, int maxRadius) {
		class_2338 playerPos = player.method_24515();
		int attempts = 48;

		for (int attempt = 0; attempt < attempts; attempt++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2.0;
			int radius = minRadius + RANDOM.nextInt(Math.max(1, maxRadius - minRadius + 1));
			int centerX = playerPos.method_10263() + (int) Math.round(Math.cos(angle) * radius);
			int centerZ = playerPos.method_10260() + (int) Math.round(Math.sin(angle) * radius);
			class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(centerX, playerPos.method_10264(), centerZ));
			int originY = top.method_10264() - 1;

			int sizeX = 2 + RANDOM.nextInt(2);
			int sizeZ = 2 + RANDOM.nextInt(2);
			int sizeY = 1 + RANDOM.nextInt(2);
			int liftHeight = 1 + RANDOM.nextInt(2);
			// Keeps the lifted box below method_31600 - 1 and its origin above method_31607 + 1.
			if (originY + sizeY + liftHeight >= world.method_31600() - 1 || originY <= world.method_31607() + 1) {
				continue;
			}

			class_2338 origin = new class_2338(centerX - sizeX / 2, originY, centerZ - sizeZ / 2);
			class_2680[][][] captured = new class_2680[sizeX][sizeY][sizeZ];
			boolean valid = true;

			// Nothing is written until the whole box has validated. A movable source never passes
			// method_26215, so only a lift at least as tall as the box can pass.
			for (int x = 0; x < sizeX && valid; x++) {
				for (int z = 0; z < sizeZ && valid; z++) {
					for (int y = 0; y < sizeY; y++) {
						class_2338 src = origin.method_10069(x, y, z);
						class_2338 dst = src.method_10086(liftHeight);
						class_2680 state = world.method_8320(src);
						if (!canMoveCorruptionBlock(world, src, state)) {
							valid = false;
							break;
						}
						if (!world.method_8320(dst).method_26215()) {
							valid = false;
							break;
						}
						captured[x][y][z] = state;
					}
				}
			}
			if (!valid) {
				continue;
			}

			// Destinations are written before sources are cleared.
			for (int y = sizeY - 1; y >= 0; y--) {
				for (int x = 0; x < sizeX; x++) {
					for (int z = 0; z < sizeZ; z++) {
						class_2338 src = origin.method_10069(x, y, z);
						class_2338 dst = src.method_10086(liftHeight);
						world.method_8652(dst, captured[x][y][z], 3);
					}
				}
			}
			for (int y = 0; y < sizeY; y++) {
				for (int x = 0; x < sizeX; x++) {
					for (int z = 0; z < sizeZ; z++) {
						class_2338 src = origin.method_10069(x, y, z);
						world.method_8652(src, class_2246.field_10124.method_9564(), 3);
					}
				}
			}
			return sizeX * sizeZ * sizeY;
		}

		return 0;
	}

	/**
	 * Same exclusions as canGhostMine, then limited to isNaturalCorruptionBlock.
	 */
	private boolean canCorruptBlock(class_3218 world, class_2338 pos, class_2680 state) {
		if (state.method_26215() || state.method_31709()) {
			return false;
		}
		if (!state.method_26227().method_15769()) {
			return false;
		}
		float hardness = state.method_26214(world, pos);
		if (hardness < 0.0f) {
			return false;
		}
		if (state.method_27852(class_2246.field_9987) || state.method_27852(VOID_GATE_BLOCK) || state.method_27852(FRACTURED_MEMORY_BLOCK)) {
			return false;
		}
		return isNaturalCorruptionBlock(state);
	}

	/**
	 * Two more blocks may be corrupted in place but are never lifted.
	 */
	private boolean canMoveCorruptionBlock(class_3218 world, class_2338 pos, class_2680 state) {
		if (!canCorruptBlock(world, pos, state)) {
			return false;
		}
		return !state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_22423);
	}

	private boolean isNaturalCorruptionBlock(class_2680 state) {
		return state.method_27852(class_2246.field_10219)
			|| state.method_27852(class_2246.field_10566)
			|| state.method_27852(class_2246.field_10253)
			|| state.method_27852(class_2246.field_10520)
			|| state.method_27852(class_2246.field_10402)
			|| state.method_27852(class_2246.field_10340)
			|| state.method_27852(class_2246.field_10445)
			|| state.method_27852(class_2246.field_9989)
			|| state.method_27852(class_2246.field_28888)
			|| state.method_27852(class_2246.field_29031)
			|| state.method_27852(class_2246.field_27165)
			|| state.method_27852(class_2246.field_10115)
			|| state.method_27852(class_2246.field_10508)
			|| state.method_27852(class_2246.field_10474)
			|| state.method_27852(class_2246.field_28681)
			|| state.method_27852(class_2246.field_10102)
			|| state.method_27852(class_2246.field_10534)
			|| state.method_27852(class_2246.field_10255)
			|| state.method_27852(class_2246.field_10515)
			|| state.method_27852(class_2246.field_10491);
	}

	/**
	 * Each group picks randomly between two results: the first group 70/30, the second 55/45, the
	 * third 50/50. The fourth group always gives the fracture block, then 60/40 for the next group
	 * and 60/40 for everything else.
	 */
	private class_2680 pickCorruptedState(class_2680 source) {
		if (source.method_27852(class_2246.field_10219) || source.method_27852(class_2246.field_10566)
			|| source.method_27852(class_2246.field_10520) || source.method_27852(class_2246.field_10402)
			|| source.method_27852(class_2246.field_28681) || source.method_27852(class_2246.field_10491)) {
			return RANDOM.nextFloat() < 0.7f ? class_2246.field_10253.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
		}
		if (source.method_27852(class_2246.field_10102) || source.method_27852(class_2246.field_10534)) {
			return RANDOM.nextFloat() < 0.55f ? class_2246.field_10114.method_9564() : class_2246.field_10255.method_9564();
		}
		if (source.method_27852(class_2246.field_10255)) {
			return RANDOM.nextFloat() < 0.50f ? class_2246.field_10114.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
		}
		if (source.method_27852(class_2246.field_10445) || source.method_27852(class_2246.field_9989)) {
			return FRACTURED_MEMORY_BLOCK.method_9564();
		}
		if (source.method_27852(class_2246.field_10515)) {
			return RANDOM.nextFloat() < 0.60f ? FRACTURED_MEMORY_BLOCK.method_9564() : class_2246.field_22090.method_9564();
		}
		return RANDOM.nextFloat() < 0.60f ? class_2246.field_29031.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
	}

	/**
	 * Unlike most events, this one requires the player to be in a safe zone, at night, at stage 2+
	 * and with paranoia 45+. The first qualifying call only schedules the earliest day, 5..10 days
	 * ahead, and returns false.
	 */
	private boolean tryTriggerParanoiaBossScene(class_3222 player, class_3218 world, UUID uuid, BeldavelProgressData.Entry entry, int stage, int stress, boolean safeZone) {
		if (player == null || world == null || !(world.method_27983() == class_1937.field_25179) || isVoidDimension(world)) {
			return false;
		}
		if (!player.method_5805() || player.method_7325()) {
			return false;
		}
		if (activeBossFights.containsKey(uuid) || activeHomeBossScenes.containsKey(uuid)) {
			return false;
		}
		if (hasActiveStalker(uuid) || activeClones.containsKey(uuid)) {
			return false;
		}
		if (!safeZone || stage < 2 || !isNightForBossScene(world)) {
			return false;
		}
		if (entry.paranoiaLevel < 45) {
			return false;
		}

		int day = daysSurvived.getOrDefault(uuid, (int) (world.method_8532() / 24000L));
		int nextTriggerDay = homeBossNextTriggerDay.getOrDefault(uuid, -1);
		if (nextTriggerDay < 0) {
			homeBossNextTriggerDay.put(uuid, day + HOME_BOSS_MIN_DAYS + RANDOM.nextInt(HOME_BOSS_MAX_DAYS - HOME_BOSS_MIN_DAYS + 1));
			return false;
		}
		if (day < nextTriggerDay) {
			return false;
		}

		// Chance per call. For example, paranoia 70, stress 50 and stage 3 give 0.055 + 0.0625 +
		// 0.08 + 0.045 = 0.2425.
		float baseChance = 0.055f;
		float paranoiaBonus = Math.min(0.18f, Math.max(0, entry.paranoiaLevel - 45) * 0.0025f);
		float stressBonus = Math.min(0.12f, stress * 0.0016f);
		float stageBonus = stage * 0.015f;
		float chance = baseChance + paranoiaBonus + stressBonus + stageBonus;
		if (RANDOM.nextFloat() > chance) {
			return false;
		}

			return startHomeBossScene(player, world, uuid, entry, pickHomeBossOutcome());
		}

	/**
	 * Returns true while the scene runs, and the caller then skips the rest of the player's tick.
	 * Leaving the scene's dimension clears it without an outcome.
	 */
	private boolean tickHomeBossScene(class_3222 player, class_3218 world, UUID uuid, BeldavelProgressData.Entry entry, BeldavelProgressData progress) {
		HomeBossScene scene = activeHomeBossScenes.get(uuid);
		if (scene == null) {
			return false;
		}
		if (!scene.sameDimension(world.method_27983())) {
			clearHomeBossScene(world, uuid);
			return false;
		}

		scene.tick();
		if (scene.ticksLeft() > 0) {
			BeldavelBossEntity boss = scene.entity(world);
			if (boss != null && boss.method_5805() && player.method_5858(boss) < 48.0 * 48.0) {
				boss.method_5951(player, 50f, 50f);
			}
			return true;
		}

		executeHomeBossOutcome(player, world, uuid, entry, progress, scene);
		clearHomeBossScene(world, uuid);
		return false;
	}

		/**
		 * Fails without a home anchor or while another scene is active. The boss stands 8..16
		 * blocks away outside the field of view, or otherwise at the home offset by +8 on x and z.
		 * The scene lasts 42..65 ticks.
		 */
		private boolean startHomeBossScene(class_3222 player, class_3218 world, UUID uuid, BeldavelProgressData.Entry entry, HomeBossOutcome outcome) {
			class_2338 home = resolveHomeAnchor(player, entry);
			if (home == null) {
				return false;
			}
			if (activeHomeBossScenes.containsKey(uuid) || activeBossFights.containsKey(uuid)) {
				return false;
			}

			class_2338 spawnPos = findOutsideFovPosition(player, world, 8.0, 16.0, 18, 0.18);
			if (spawnPos == null) {
				spawnPos = findSafeSurface(world, home.method_10263() + 8, home.method_10264(), home.method_10260() + 8);
			}
			if (spawnPos == null) {
				return false;
			}

			BeldavelBossEntity boss = new BeldavelBossEntity(BELDAVEL_BOSS, world);
			boss.method_5814(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5);
			boss.method_5684(true);
			boss.method_5977(true);
			boss.method_5803(true);
			boss.method_5665(class_2561.method_43470("Beldavel"));
			boss.method_5880(false);
			world.method_8649(boss);
			world.method_8396(null, spawnPos, BeldavelSounds.APPEAR, class_3419.field_15251, 0.03f, 0.65f);
			player.method_6092(new class_1293(class_1294.field_38092, 45, 0, false, false));

			int durationTicks = 42 + RANDOM.nextInt(24);
			activeHomeBossScenes.put(uuid, new HomeBossScene(world.method_27983(), boss.method_5667(), outcome, durationTicks));
			// The next scene day is daysSurvived (0 if unknown) plus 5..10.
			homeBossNextTriggerDay.put(uuid, daysSurvived.getOrDefault(uuid, 0) + HOME_BOSS_MIN_DAYS + RANDOM.nextInt(HOME_BOSS_MAX_DAYS - HOME_BOSS_MIN_DAYS + 1));
			bossSceneCooldowns.put(uuid, 20 * 120 + RANDOM.nextInt(20 * 120));
			return true;
		}

	/**
	 * Looks the boss up in the scene's own dimension when the given world differs. A null world
	 * skips that lookup.
	 */
	private void clearHomeBossScene(class_3218 world, UUID uuid) {
		HomeBossScene scene = activeHomeBossScenes.remove(uuid);
		if (scene == null) {
			return;
		}
		class_3218 sceneWorld = world;
		if (sceneWorld != null && !scene.sameDimension(sceneWorld.method_27983()) && sceneWorld.method_8503() != null) {
			class_3218 sceneTarget = sceneWorld.method_8503().method_3847(scene.dimension());
			if (sceneTarget != null) {
				sceneWorld = sceneTarget;
			}
		}
		BeldavelBossEntity boss = scene.entity(sceneWorld);
		if (boss != null && boss.method_5805()) {
			boss.method_31472();
		}
	}

	/**
	 * Weights: 22% DISAPPEAR, 17% LIGHTNING, 19% HOME_DAMAGE, 18% HUNTER_CHASE, 24% NOTHING.
	 */
	private HomeBossOutcome pickHomeBossOutcome() {
		int roll = RANDOM.nextInt(100);
		if (roll < 22) {
			return HomeBossOutcome.DISAPPEAR;
		}
		if (roll < 39) {
			return HomeBossOutcome.LIGHTNING;
		}
		if (roll < 58) {
			return HomeBossOutcome.HOME_DAMAGE;
		}
		if (roll < 76) {
			return HomeBossOutcome.HUNTER_CHASE;
		}
		return HomeBossOutcome.NOTHING;
	}

	private void executeHomeBossOutcome(class_3222 player, class_3218 world, UUID playerId,
			BeldavelProgressData.Entry entry, BeldavelProgressData progress, HomeBossScene scene) {
		switch (scene.outcome()) {
			case DISAPPEAR: {
				world.method_8396(null, player.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.6f, 0.95f);
				addStress(playerId, 6);
				break;
			}
			case LIGHTNING: {
				class_2338 strikePos = world.method_8598(class_2902.class_2903.field_13203, player.method_24515());
				class_1538 bolt = class_1299.field_6112.method_5883(world);
				if (bolt != null) {
					bolt.method_24203(strikePos.method_10263() + 0.5, strikePos.method_10264(), strikePos.method_10260() + 0.5);
					world.method_8649(bolt);
				}
				addStress(playerId, 8);
				applyParanoiaDelta(progress, entry, 2, world.method_8510(), true);
				break;
			}
			case HOME_DAMAGE: {
				class_2338 anchor = resolveHomeAnchor(player, entry);
				if (anchor != null) {
					damageHomeArea(world, anchor, 8 + RANDOM.nextInt(7));
				}
				world.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(),
					class_3419.field_15251, 0.7f, 0.6f);
				addStress(playerId, 10);
				applyParanoiaDelta(progress, entry, 3, world.method_8510(), true);
				break;
			}
			case HUNTER_CHASE: {
				// Stress and paranoia still apply when spawnFakeHunter declines.
				spawnFakeHunter(player, world, playerId, entry, Math.max(2, getThreatStage(playerId)));
				addStress(playerId, 12);
				applyParanoiaDelta(progress, entry, 4, world.method_8510(), true);
				break;
			}
			case NOTHING: {
				addStress(playerId, 3);
				break;
			}
			default:
				break;
		}
	}

	// Breaks up to blocksToBreak random building blocks around the home anchor; returns how many were removed
	private int damageHomeArea(class_3218 world, class_2338 anchor, int blocksToBreak) {
		List<class_2338> candidates = new ArrayList<>();
		// Scans a 21 by 21 area from 4 below to 6 above the anchor, clamped to the world's limits.
		// Beds, gates, fracture blocks and anything passing method_31709 are never broken.
		int minY = Math.max(world.method_31607() + 1, anchor.method_10264() - 4);
		int maxY = Math.min(world.method_31600() - 1, anchor.method_10264() + 6);
		for (int x = anchor.method_10263() - 10; x <= anchor.method_10263() + 10; x++) {
			for (int z = anchor.method_10260() - 10; z <= anchor.method_10260() + 10; z++) {
				for (int y = minY; y <= maxY; y++) {
					class_2338 pos = new class_2338(x, y, z);
					class_2680 state = world.method_8320(pos);
					if (!state.method_26215() && !state.method_31709()
						&& !(state.method_26204() instanceof class_2244)
						&& !state.method_27852(class_2246.field_9987) && !state.method_27852(VOID_GATE_BLOCK)
						&& !state.method_27852(FRACTURED_MEMORY_BLOCK)
						&& (state.method_27852(class_2246.field_10161) || state.method_27852(class_2246.field_9975)
						|| state.method_27852(class_2246.field_10148) || state.method_27852(class_2246.field_10075)
						|| state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_10056)
						|| state.method_27852(class_2246.field_10033) || state.method_27852(class_2246.field_10285)
						|| state.method_26204() instanceof class_2323)) {
						candidates.add(pos);
					}
				}
			}
		}
		if (candidates.isEmpty()) {
			return 0;
		}
		// Shuffled with the shared RANDOM, so the broken blocks are scattered.
		Collections.shuffle(candidates, RANDOM);
		int broken = 0;
		for (class_2338 pos : candidates) {
			world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
			if (++broken >= blocksToBreak) {
				break;
			}
		}
		return broken;
	}

	/**
	 * Night is day time 13000..23000, inclusive.
	 */
	private boolean isNightForBossScene(class_3218 world) {
		long time = world.method_8532() % 24000L;
		return time >= 13000L && time <= 23000L;
	}

	/**
	 * The multiplier is 1 + min(0.9, day * 0.01): day 30 gives 1.3, and day 90 or later gives 1.9.
	 * A falling day index is stored as well. The day message fires only on an increase to a
	 * multiple of 5.
	 */
	private float getDayMultiplier(class_3222 player, UUID playerId) {
		class_3218 world = player.method_51469();
		long currentDay = world.method_8532() / 24000L;
		int absoluteDays = (int) currentDay;
		Long lastDay = lastDayChecked.get(playerId);
		if (lastDay == null) {
			lastDayChecked.put(playerId, currentDay);
			daysSurvived.put(playerId, absoluteDays);
			float startMultiplier = 1.0f + Math.min(0.9f, absoluteDays * 0.01f);
			dayMultiplier.put(playerId, startMultiplier);
			return startMultiplier;
		}
		int previousRecordedDay = daysSurvived.getOrDefault(playerId, (int) lastDay.longValue());
		if (absoluteDays > previousRecordedDay) {
			daysSurvived.put(playerId, absoluteDays);
			if (absoluteDays % 5 == 0 && absoluteDays > 0) {
				player.method_43496(class_2561.method_43469("beldavel.system.day_alive", absoluteDays));
			}
		} else if (absoluteDays < previousRecordedDay) {
			daysSurvived.put(playerId, absoluteDays);
		}
		lastDayChecked.put(playerId, currentDay);
		float multiplier = 1.0f + Math.min(0.9f, absoluteDays * 0.01f);
		dayMultiplier.put(playerId, multiplier);
		return multiplier;
	}

	/**
	 * Stage thresholds on daysSurvived: 0 below 6, 1 below 16, 2 below 35, 3 below 90, then 4.
	 * Unknown players count as day 0.
	 */
	int getThreatStage(UUID playerId) {
		int days = daysSurvived.getOrDefault(playerId, 0);
		if (days < 6) {
			return 0;
		}
		if (days < 16) {
			return 1;
		}
		if (days < 35) {
			return 2;
		}
		if (days < 90) {
			return 3;
		}
		return 4;
	}

	/**
	 * From stage 3 on, spawns see paranoia of at least 60.
	 */
	private int getAdaptiveParanoiaForSpawn(BeldavelProgressData.Entry entry, int stage) {
		if (stage >= 3) {
			return Math.max(60, entry.paranoiaLevel);
		}
		return entry.paranoiaLevel;
	}

	/**
	 * Stage 0..1: 55% BLINK_STAND, 45% ECHO_DELAY. Later stages: 35% ECHO_DELAY, 35% BLINK_STAND,
	 * 30% IMPOSTOR_CHAT.
	 */
	private BeldavelPlayerClone.CloneMode pickEventCloneMode(int stage) {
		int roll = RANDOM.nextInt(100);
		if (stage <= 1) {
			return roll < 55 ? BeldavelPlayerClone.CloneMode.BLINK_STAND : BeldavelPlayerClone.CloneMode.ECHO_DELAY;
		}
		if (roll < 35) {
			return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
		}
		if (roll < 70) {
			return BeldavelPlayerClone.CloneMode.BLINK_STAND;
		}
		return BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT;
	}

	private void tickDirectorPacing(UUID playerId, int stage, int stress, boolean activeThreat) {
		director.tick(playerId, stage, stress, activeThreat);
	}

	private boolean isDirectorQuiet(UUID playerId) {
		return director.isQuiet(playerId);
	}

	private boolean canDirectorStrike(UUID playerId) {
		return director.canStrike(playerId);
	}

	private void markDirectorStrike(UUID playerId, int stage, boolean heavy) {
		director.markStrike(playerId, stage, heavy);
	}

	private int applyDirectorTimerBias(UUID playerId, int base, int stage) {
		return director.applyTimerBias(playerId, base, stage);
	}

	private boolean isVoidDimension(class_3218 world) {
		return world.method_27983() == BELDAVEL_VOID_LEVEL;
	}

	/**
	 * Runs every tick while the player is in the void. It removes overworld encounters through the
	 * given overworld and drops all overworld timers, so they restart from their defaults when the
	 * player returns.
	 */
	private void clearRegularEventsForVoid(UUID playerId, class_3218 overworld) {
		cleanupRegularCombatEncounters(playerId, overworld);
		spawnTimers.remove(playerId);
		ambushTimers.remove(playerId);
		hauntTimers.remove(playerId);
		hauntRecoveryWindowTimers.remove(playerId);
		hauntLastEventType.remove(playerId);
		hauntRepeatStreak.remove(playerId);
		hauntHiddenPhase.remove(playerId);
		structureTimer.remove(playerId);
		watchTimer.remove(playerId);
		homeTimer.remove(playerId);
		chestTimer.remove(playerId);
		actionEventCooldowns.remove(playerId);
		actionMineStreak.remove(playerId);
		actionMineTarget.remove(playerId);
		paranoiaFootstepSequences.remove(playerId);
		lightningTimers.remove(playerId);
		pcErrorTimers.remove(playerId);
		ghostMinerTimers.remove(playerId);
		worldCorruptionTimers.remove(playerId);
		fakeHunterTimers.remove(playerId);
		fakeHunterCooldowns.remove(playerId);
		homeTamperTimers.remove(playerId);
		homeTrailTimers.remove(playerId);
		homeNightWatcherTimers.remove(playerId);
		homeVoidGateSpawnTimers.remove(playerId);
		multiplayerControlTimers.remove(playerId);
		multiplayerControlTargets.remove(playerId);
		multiplayerControlCooldowns.remove(playerId);
		ambientUiGlitchTimers.remove(playerId);
		mobAnomalyTimers.remove(playerId);
		mineSilhouetteCooldowns.remove(playerId);
		unstableWatcherTimers.remove(playerId);
		homeBossNextTriggerDay.remove(playerId);
		legacyCaveAmbienceTimers.remove(playerId);
		legacyVoidFogPulseTimers.remove(playerId);
		humanBreakthroughTimers.remove(playerId);
		pcIdentityTimers.remove(playerId);
		clearHomeBossScene(overworld, playerId);
		bossSceneCooldowns.remove(playerId);
		stalkerSeenThisEncounter.remove(playerId);
		pendingHunterBuildLag.remove(playerId);
		internalHunterBuildLagPlayers.remove(playerId);
	}

	/**
	 * Runs every tick after the final boss, clearing regular and void events. The finale scene
	 * entry itself is removed through the return gate.
	 */
	private void stopPostFinalEvents(UUID playerId, class_3218 currentWorld, MinecraftServer server) {
		class_3218 overworld = server.method_30002();
		clearRegularEventsForVoid(playerId, overworld);
		clearVoidEncounter(playerId, currentWorld, true);
		activeMemorySites.remove(playerId);
		falseMemoryTimers.remove(playerId);
		voidMindTimers.remove(playerId);
		voidProtectCooldowns.remove(playerId);
		voidSceneTimers.remove(playerId);
		voidNoProgressTicks.remove(playerId);
		voidLastFragmentCount.remove(playerId);
		voidPressurePulseCooldowns.remove(playerId);
	}

	/**
	 * Wipes persistent story progress, not only timers. Encounters are removed first, while the
	 * maps still hold their entity references. Then the maps are cleared and progress is saved.
	 */
	private void resetAllEventsForPlayer(class_3222 player, class_3218 world, UUID playerId,
			BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		cleanupTransientEncounters(playerId, player.field_13995.method_30002());
		resetTransientState(playerId);
		resetPersistentProgress(entry);
		progress.method_80();
	}

	/**
	 * The final clearPlayer drops the whole per-player record. Maps outside the store, such as
	 * internalHunterBuildLagPlayers, need their own removal. clearVoidFinaleState with a null
	 * world only drops the scene entry, and activeHomeBossScenes.remove leaves the boss entity in
	 * the world. Callers that need those entities gone must run cleanupTransientEncounters first.
	 */
	void resetTransientState(UUID playerId) {
		spawnTimers.remove(playerId);
		playerStates.remove(playerId);
		wasCreative.remove(playerId);
		afkTicks.remove(playerId);
		disc11Timer.remove(playerId);
		hasSeenBeldavel.remove(playerId);
		structureTimer.remove(playerId);
		watchTimer.remove(playerId);
		homeTimer.remove(playerId);
		chestTimer.remove(playerId);
		bedHintTimer.remove(playerId);
		villageScanTimer.remove(playerId);
		villageTheftWatch.remove(playerId);
		villageCrimeCenter.remove(playerId);
		villageCrimeDimension.remove(playerId);
		villagePlayerHitCooldown.remove(playerId);
		stalkerHardCleanupTimer.remove(playerId);
		hauntTimers.remove(playerId);
		hauntRecoveryWindowTimers.remove(playerId);
		hauntLastEventType.remove(playerId);
		hauntRepeatStreak.remove(playerId);
		hauntHiddenPhase.remove(playerId);
		ambushTimers.remove(playerId);
		dreadLevels.remove(playerId);
		stressLevels.remove(playerId);
		hardEventNightKeys.remove(playerId);
		hardEventCounts.remove(playerId);
		paranoiaNightTimers.remove(playerId);
		paranoiaDayTimers.remove(playerId);
		paranoiaFootstepTimers.remove(playerId);
		paranoiaCloneTimers.remove(playerId);
		paranoiaGlitchTimers.remove(playerId);
		paranoiaFootstepSequences.remove(playerId);
		paranoiaTurnScores.remove(playerId);
		paranoiaLastYaw.remove(playerId);
		paranoiaStalkerSeen.remove(playerId);
		paranoiaStalkerBehind.remove(playerId);
		voidGateCooldowns.remove(playerId);
		directorQuietTimers.remove(playerId);
		directorBurstTimers.remove(playerId);
		directorBuildUp.remove(playerId);
		directorStrikeCooldowns.remove(playerId);
		voidMindTimers.remove(playerId);
		voidProtectCooldowns.remove(playerId);
		voidSceneTimers.remove(playerId);
		voidNoProgressTicks.remove(playerId);
		voidLastFragmentCount.remove(playerId);
		voidPressurePulseCooldowns.remove(playerId);
		actionEventCooldowns.remove(playerId);
		actionChatCooldowns.remove(playerId);
		actionSleepCooldowns.remove(playerId);
		actionMineCooldowns.remove(playerId);
		actionMineStreak.remove(playerId);
		actionMineTarget.remove(playerId);
		lastSleepStat.remove(playerId);
		lightningTimers.remove(playerId);
		pcErrorTimers.remove(playerId);
		ghostMinerTimers.remove(playerId);
		worldCorruptionTimers.remove(playerId);
		fakeHunterTimers.remove(playerId);
		fakeHunterCooldowns.remove(playerId);
		homeTamperTimers.remove(playerId);
		homeTrailTimers.remove(playerId);
		homeNightWatcherTimers.remove(playerId);
		homeVoidGateSpawnTimers.remove(playerId);
		multiplayerControlTimers.remove(playerId);
		multiplayerControlTargets.remove(playerId);
		multiplayerControlCooldowns.remove(playerId);
		ambientUiGlitchTimers.remove(playerId);
		mobAnomalyTimers.remove(playerId);
		mineSilhouetteCooldowns.remove(playerId);
		unstableWatcherTimers.remove(playerId);
		homeBossNextTriggerDay.remove(playerId);
		legacyCaveAmbienceTimers.remove(playerId);
		legacyVoidFogPulseTimers.remove(playerId);
		humanBreakthroughTimers.remove(playerId);
		pcIdentityTimers.remove(playerId);
		falseMemoryTimers.remove(playerId);
		activeMemorySites.remove(playerId);
		activeFriendEncounters.remove(playerId);
		pendingFriendLines.remove(playerId);
		pendingHunterBuildLag.remove(playerId);
		internalHunterBuildLagPlayers.remove(playerId);
		clearVoidFinaleState(playerId, null);
		activeHomeBossScenes.remove(playerId);
		bossSceneCooldowns.remove(playerId);
		lastVoidPositions.remove(playerId);
		lastDayChecked.remove(playerId);
		daysSurvived.remove(playerId);
		dayMultiplier.remove(playerId);
		stalkerSeenThisEncounter.remove(playerId);
		BeldavelPlayerClone.clearPlayerCaches(playerId);
		cleanupPlayerRuntimeState(playerId);
	}

	/**
	 * Resets every story flag and mask to its initial value, including PC-aware consent, so the
	 * prompt can show again.
	 */
	private void resetPersistentProgress(BeldavelProgressData.Entry entry) {
		entry.homePlaced = false;
		entry.homePos = null;
		entry.loreStage = 0;
		entry.firstNightPassed = false;
		entry.introTriggered = false;
		entry.watchPlaced = false;
		entry.watchPos = null;
		entry.villageThief = false;
		entry.paranoiaLevel = 0;
		entry.lastParanoiaEventTick = 0L;
		entry.stalkerSightings = 0;
		entry.eventSignSeenPlaced = false;
		entry.eventSignChestPlaced = false;
		entry.memoryFragmentMask = 0;
		entry.memoryFragmentsCollected = 0;
		entry.voidTruthUnlocked = false;
		entry.voidIntroSeen = false;
		entry.memoryStructureSeenMask = 0;
		entry.voidBossReady = false;
		entry.voidBossMarkerPlaced = false;
		entry.netherBossDefeated = false;
		entry.finalBossDefeated = false;
		entry.completedMainStory = false;
		entry.nikitaRescued = false;
		entry.epilogueUnlocked = false;
		entry.epilogueBookGiven = false;
		entry.contactUnlocked = false;
		entry.contactShardMask = 0;
		entry.overworldMemorySpawnedMask = 0;
		entry.overworldMemorySeenMask = 0;
		entry.pcAwarePromptShown = false;
		entry.pcAwareChoiceMade = false;
		entry.pcAwareEnabled = false;
	}

	int debugVoidEvent(class_3222 player, VoidMindEventType type) {
		if (!isVoidDimension(player.method_51469())) {
			player.method_43496(class_2561.method_43470("[Debug] void events are available only in beldavel_void"));
			return 0;
		}
		UUID playerId = player.method_5667();
		class_3218 world = player.method_51469();
		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		boolean ok = triggerVoidMindEvent(player, world, playerId, progress, entry, type, true);
		player.method_43496(class_2561.method_43470(ok
				? "[Debug] void event triggered: " + type.name().toLowerCase()
				: "[Debug] void event failed: " + type.name().toLowerCase()));
		return ok ? 1 : 0;
	}

	/**
	 * Forces the unlock flags, drops any running scene and ticks once so the scene starts
	 * immediately. Returns 0 if it did not start.
	 */
	int debugStartVoidFinale(class_3222 player) {
		if (!isVoidDimension(player.method_51469())) {
			player.method_43496(class_2561.method_43470("[Debug] void finale is available only in beldavel_void"));
			return 0;
		}
		UUID playerId = player.method_5667();
		class_3218 world = player.method_51469();
		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		entry.voidTruthUnlocked = true;
		entry.voidBossReady = true;
		entry.finalBossDefeated = false;
		entry.completedMainStory = false;
		entry.nikitaRescued = false;
		entry.epilogueUnlocked = false;
		entry.epilogueBookGiven = false;
		entry.contactUnlocked = false;
		entry.contactShardMask = 0;
		progress.method_80();
		clearVoidFinaleState(playerId, world);
		boolean running = tickVoidFinaleScene(player, world, playerId, progress, entry);
		player.method_43496(class_2561.method_43470(running ? "[Debug] void finale started" : "[Debug] void finale failed"));
		return running ? 1 : 0;
	}

	/**
	 * Void tick order: boundary, intro, finale, boss check, encounter, queued friend lines, memory
	 * site, then no-progress pressure. The finale and a pressure reset end the tick early, so
	 * nothing else runs over them.
	 */
	private void tickVoidMindscape(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		if (enforceVoidBoundary(player, world)) return;

		if (!entry.voidIntroSeen) {
			entry.voidIntroSeen = true;
			progress.method_80();
			player.method_43496(class_2561.method_43471("beldavel.void.intro.1"));
			player.method_43496(class_2561.method_43471("beldavel.void.intro.2"));

		}

		if (tickVoidFinaleScene(player, world, playerId, progress, entry)) return;
		if (tryStartVoidBossFight(player, world, progress, entry)) return;
		tickVoidEncounter(player, world, playerId);
		tickPendingFriendLines(world, playerId);
		tickActiveMemorySite(player, world, playerId, entry);

		if (tickVoidNoProgressPressure(player, world, playerId, progress, entry)) return;

		int protectCd = voidProtectCooldowns.getOrDefault(playerId, 0);
		if (protectCd > 0) voidProtectCooldowns.put(playerId, protectCd - 1);

		int sceneCd = voidSceneTimers.getOrDefault(playerId, 0);
		if (sceneCd > 0) voidSceneTimers.put(playerId, sceneCd - 1);

		// Protect can fire at or below 35% health, with a 16% chance per tick, when no friend
		// encounter is active and the protect cooldown is over.
		if (player.method_6032() <= player.method_6063() * 0.35f
				&& !activeFriendEncounters.containsKey(playerId)
				&& voidProtectCooldowns.getOrDefault(playerId, 0) <= 0
				&& RANDOM.nextFloat() < 0.16f) {
			triggerVoidMindEvent(player, world, playerId, progress, entry, VoidMindEventType.PROTECT, false);
			return;
		}

		// Mind events are spaced further apart once the truth is unlocked (base 340 instead of
		// 250). A failed event retries after 120..259 ticks.
		int base = entry.voidTruthUnlocked ? 340 : 250;
		int timer = voidMindTimers.getOrDefault(playerId, base + RANDOM.nextInt(220));
		timer--;
		if (timer > 0) {
			voidMindTimers.put(playerId, timer);
			return;
		}

		VoidMindEventType eventType = pickVoidMindEvent(player, playerId, entry);
		boolean triggered = triggerVoidMindEvent(player, world, playerId, progress, entry, eventType, false);
		int reset = triggered ? (base + RANDOM.nextInt(250)) : (120 + RANDOM.nextInt(140));
		voidMindTimers.put(playerId, reset);
	}

	/**
	 * Counts ticks without a change in memoryFragmentsCollected and escalates at 5, 10 and 15
	 * minutes. Counting stops once the truth is unlocked or the final boss is down. Returns true
	 * only after the reset teleport.
	 */
	private boolean tickVoidNoProgressPressure(
			class_3222 player,
			class_3218 world,
			UUID playerId,
			BeldavelProgressData progress,
			BeldavelProgressData.Entry entry
	) {
		if (entry.voidTruthUnlocked || entry.finalBossDefeated) {
			voidNoProgressTicks.remove(playerId);
			voidLastFragmentCount.remove(playerId);
			voidPressurePulseCooldowns.remove(playerId);
			return false;
		}

		int fragments = Math.max(0, entry.memoryFragmentsCollected);
		// Defaults to the current count, so the first tick never looks like progress.
		int lastFragments = voidLastFragmentCount.getOrDefault(playerId, fragments);
		if (fragments != lastFragments) {
			voidLastFragmentCount.put(playerId, fragments);
			voidNoProgressTicks.put(playerId, 0);
			voidPressurePulseCooldowns.put(playerId, 0);
			progress.method_80();
			return false;
		}

		int noProgress = voidNoProgressTicks.getOrDefault(playerId, 0) + 1;
		ActiveMemorySite active = activeMemorySites.get(playerId);
		// Near an active memory site (18 blocks), the counter falls by a net 4 per tick.
		if (active != null && player.method_24515().method_19771(active.pos(), 18.0)) {
			noProgress = Math.max(0, noProgress - 5);
		}
		voidNoProgressTicks.put(playerId, noProgress);

		int pulseCd = voidPressurePulseCooldowns.getOrDefault(playerId, 0);
		// The counter keeps rising while the pulse cooldown runs; only the pulse itself waits.
		if (pulseCd > 0) {
			voidPressurePulseCooldowns.put(playerId, pulseCd - 1);
			return false;
		}

		// Escalation thresholds in ticks: 15 min reset, 10 min hard, 5 min soft
		if (noProgress >= VOID_NO_PROGRESS_RESET_TICKS) {
			class_2338 safe = findSafeVoidArrival(world, player.method_24515());
			prepareVoidArrivalArea(world, safe);
			player.method_14251(world, safe.method_10263() + 0.5, safe.method_10264() + 1.0, safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
			player.method_6092(new class_1293(class_1294.field_38092, 120, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5916, 120, 0, false, false));
			world.method_8396(null, safe, class_3417.field_14879, class_3419.field_15251, 0.55f, 0.65f);
			player.method_43496(class_2561.method_43471("beldavel.void.pressure.reset"));
			// After a reset the counter restarts at 3000, leaving 3000 ticks before the soft stage
			// again.
			voidNoProgressTicks.put(playerId, 3000);
			voidPressurePulseCooldowns.put(playerId, 500);
			return true;
		}

		if (noProgress >= VOID_NO_PROGRESS_HARD_TICKS) {
			player.method_6092(new class_1293(class_1294.field_38092, 80, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5909, 80, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5911, 100, 0, false, false));
			if (RANDOM.nextFloat() < 0.22f) {
				triggerVoidMindEvent(player, world, playerId, progress, entry, VoidMindEventType.RUPTURE, false);
			} else {
				world.method_8396(null, player.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.45f, 0.58f);
			}
			player.method_43496(class_2561.method_43471("beldavel.void.pressure.hard"));
			voidPressurePulseCooldowns.put(playerId, 360);
			return false;
		}

		if (noProgress >= VOID_NO_PROGRESS_SOFT_TICKS) {
			player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
			if (RANDOM.nextFloat() < 0.38f) {
				player.method_6092(new class_1293(class_1294.field_5909, 35, 0, false, false));
			}
			world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.32f, 0.55f);
			player.method_43496(class_2561.method_43471("beldavel.void.pressure.soft"));
			voidPressurePulseCooldowns.put(playerId, 440);
		}

		return false;
	}

	/**
	 * Measured from the dimension origin on x and z only; height is ignored.
	 */
	private boolean enforceVoidBoundary(class_3222 player, class_3218 world) {
		double distSq = player.method_23317() * player.method_23317() + player.method_23321() * player.method_23321();
		double maxSq = VOID_BOUNDARY_RADIUS * VOID_BOUNDARY_RADIUS;
		if (distSq <= maxSq) return false;

		class_2338 safe = findSafeVoidArrival(world, player.method_24515());
		prepareVoidArrivalArea(world, safe);
		player.method_14251(world, safe.method_10263() + 0.5, safe.method_10264() + 1.0, safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
		player.method_43496(class_2561.method_43471("beldavel.void.boundary_return"));
		return true;
	}

	private boolean tryStartVoidBossFight(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		return false;
	}

	/**
	 * Returns true whenever a scene runs, which ends the void tick. A scene starts only when
	 * voidBossReady is set. A locked truth or a defeated final boss clears any scene.
	 */
	private boolean tickVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		if (!entry.voidTruthUnlocked || entry.finalBossDefeated) {
			clearVoidFinaleState(playerId, world);
			return false;
		}

		VoidFinaleScene scene = activeVoidFinales.get(playerId);
		if (scene == null) {
			if (!entry.voidBossReady) return false;
			scene = startVoidFinaleScene(player, world, playerId);
			activeVoidFinales.put(playerId, scene);
		}

		scene.tick();
		switch (scene.stage()) {
			case SILENCE -> tickVoidFinaleSilence(player, world, scene);
			case GLITCH -> tickVoidFinaleGlitch(player, world, scene);
			case FAKE_REALITY -> tickVoidFinaleFakeReality(player, world, scene);
			case RESOLUTION -> tickVoidFinaleResolution(player, world, progress, entry, scene);
			default -> {
			}
		}
		return true;
	}

	/**
	 * Clears void encounters, queued lines, the memory site and the false-memory curse. It then
	 * builds the finale room at the player's column, at y = max(72, minY + 8).
	 */
	private VoidFinaleScene startVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId) {
		clearVoidEncounter(playerId, world, true);
		activeMemorySites.remove(playerId);
		pendingFriendLines.remove(playerId);
		falseMemoryTimers.remove(playerId);

		class_2338 anchor = new class_2338(
				player.method_24515().method_10263(),
				Math.max(72, world.method_31607() + 8),
				player.method_24515().method_10260()
		);
		prepareVoidFinaleRoom(world, anchor);
		player.method_14251(world, anchor.method_10263() + 0.5, anchor.method_10264() + 1.0, anchor.method_10260() + 0.5, player.method_36454(), player.method_36455());
		int silenceTicks = VOID_FINALE_SILENCE_MIN + RANDOM.nextInt(VOID_FINALE_SILENCE_MAX - VOID_FINALE_SILENCE_MIN + 1); // 5-10s
		return new VoidFinaleScene(anchor, silenceTicks);
	}

	/**
	 * Reapplies the field_38092 effect every 20 ticks, then switches to GLITCH after silenceTicks.
	 */
	private void tickVoidFinaleSilence(class_3222 player, class_3218 world, VoidFinaleScene scene) {
		if (scene.stageTicks() % 20 == 0) {
			player.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false));
		}

		if (scene.stageTicks() < scene.silenceTicks()) return;
		scene.setStage(VoidFinaleStage.GLITCH);
		scene.resetBookGlitch();
		world.method_8396(null, player.method_24515(), class_3417.field_26942, class_3419.field_15256, 0.55f, 0.55f);
	}

	/**
	 * Hides the hotbar every 12 ticks and runs the book glitch. The distorted figure spawns once
	 * at offset (0, 6) and is then held in place facing the player. After 160 ticks the book is
	 * restored and the fake reality begins.
	 */
	private void tickVoidFinaleGlitch(class_3222 player, class_3218 world, VoidFinaleScene scene) {
		if (scene.stageTicks() % 12 == 0) {
			BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 7);
		}
		tickFinaleBookGlitch(player, scene);

		if (scene.distortedBeldavelId() == null) {
			class_2338 distortedPos = resolveFinaleRoomPosition(world, scene.anchor(), 0, 6);
			scene.setDistortedBeldavelId(spawnFinaleBeldavel(world, distortedPos, "beldavel_distorted", false, "Beldavel"));
		} else {
			BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
			if (distorted != null) {
				distorted.method_5942().method_6340();
				distorted.method_18799(class_243.field_1353);
				distorted.method_5646();
				rotateFriendTowardPlayer(distorted, player);
			}
		}

		if (scene.stageTicks() < VOID_FINALE_GLITCH_TICKS) { // 8 sec
			return;
		}

		restoreFinaleBookGlitch(player, scene);
		scene.setStage(VoidFinaleStage.FAKE_REALITY);
		prepareFakeExit(world, scene);
		// The first true figure appears 35..69 ticks in, the first fake one after 30..49.
		scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(35));
		scene.setFakeBeldavelCooldown(30 + RANDOM.nextInt(20));
		player.method_43496(class_2561.method_43471("beldavel.finale.fake_reality.start"));
		player.method_43496(class_2561.method_43469("beldavel.finale.true_goal", VOID_FINALE_TRUE_TARGET));
	}

	/**
	 * Runs four loops side by side: fake chat every 55..139 ticks, a fake exit that loops the
	 * player back to the anchor, a flickering fake figure, and a true figure that must be reached
	 * VOID_FINALE_TRUE_TARGET times.
	 */
	private void tickVoidFinaleFakeReality(class_3222 player, class_3218 world, VoidFinaleScene scene) {
		BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
		if (distorted != null) {
			distorted.method_5942().method_6340();
			distorted.method_18799(class_243.field_1353);
			distorted.method_5646();
			rotateFriendTowardPlayer(distorted, player);
			if (scene.stageTicks() % 18 == 0 && RANDOM.nextFloat() < 0.45f) {
				class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				distorted.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
			}
		}

		int fakeChat = scene.fakeChatTicks() - 1;
		if (fakeChat <= 0) {
			sendFakeFriendSpam(player, world);
			scene.setFakeChatTicks(55 + RANDOM.nextInt(85));
		} else {
			scene.setFakeChatTicks(fakeChat);
		}

		int fakeExitCd = scene.fakeExitCooldown() - 1;
		if (fakeExitCd < 0) fakeExitCd = 0;
		scene.setFakeExitCooldown(fakeExitCd);
		// Coming within 2.2 blocks sends the player back to the anchor. The 35-tick cooldown stops
		// it from firing again right after arrival.
		if (scene.fakeExitPos() != null && scene.fakeExitCooldown() <= 0) {
			class_243 fakeExitCenter = new class_243(scene.fakeExitPos().method_10263() + 0.5, scene.fakeExitPos().method_10264() + 0.5, scene.fakeExitPos().method_10260() + 0.5);
			if (player.method_19538().method_1025(fakeExitCenter) <= 2.2 * 2.2) {
				player.method_14251(
						world,
						scene.anchor().method_10263() + 0.5,
						scene.anchor().method_10264() + 1.0,
						scene.anchor().method_10260() + 0.5,
						player.method_36454(),
						player.method_36455()
				);
				player.method_43496(class_2561.method_43471("beldavel.finale.fake_exit.loop"));
				world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15251, 0.6f, 0.7f);
				scene.setFakeExitCooldown(35);
			}
		}

		BeldavelFriendEntity fake = getFinaleFriend(world, scene.fakeBeldavelId());
		if (fake == null) {
			int cd = scene.fakeBeldavelCooldown() - 1;
			if (cd <= 0) {
				class_2338 spawn = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.22);
				if (spawn == null) spawn = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				scene.setFakeBeldavelId(spawnFinaleBeldavel(world, spawn, "beldavel_norm", true, "Beldavel"));
				// A fake figure lives 60..84 ticks, or vanishes when the player comes within 2.5
				// blocks. The next one appears 50..109 ticks later.
				scene.setFakeBeldavelLife(60 + RANDOM.nextInt(25));
				sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.finale.fake_beldavel.call"));
				cd = 80 + RANDOM.nextInt(70);
			}
			scene.setFakeBeldavelCooldown(cd);
		} else {
			// Fake Beldavel jitters, hops around the room and flickers
			fake.method_5942().method_6340();
			fake.method_18799(class_243.field_1353);
			fake.method_5646();
			if (scene.stageTicks() % 8 == 0) {
				double ox = (RANDOM.nextDouble() - 0.5) * 0.9;
				double oz = (RANDOM.nextDouble() - 0.5) * 0.9;
				fake.method_5859(fake.method_23317() + ox, fake.method_23318(), fake.method_23321() + oz);
			}
			if (scene.stageTicks() % 16 == 0 && RANDOM.nextFloat() < 0.60f) {
				class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				fake.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
			}
			if (scene.stageTicks() % 12 == 0) {
				fake.method_5648(!fake.method_5767());
			}
			int life = scene.fakeBeldavelLife() - 1;
			if (life <= 0 || player.method_5858(fake) <= 2.5 * 2.5) {
				discardEntity(world, scene.fakeBeldavelId());
				scene.setFakeBeldavelId(null);
				scene.setFakeBeldavelLife(0);
				scene.setFakeBeldavelCooldown(50 + RANDOM.nextInt(60));
				// fake still refers to the discarded entity, so its last position decides whether
				// the vanish line is shown.
				if (player.method_5858(fake) <= 2.5 * 2.5) {
					player.method_43496(class_2561.method_43471("beldavel.finale.fake_beldavel.vanish"));
				}
			} else {
				scene.setFakeBeldavelLife(life);
			}
		}

		// The delay only counts down while no true figure exists.
		int trueTimer = scene.trueBeldavelDelay() - 1;
		if (scene.trueBeldavelId() == null) {
			scene.setTrueBeldavelDelay(trueTimer);
			if (trueTimer <= 0) {
				class_2338 truePos = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 30, 0.30);
				if (truePos == null) truePos = resolveFinaleRoomPosition(world, scene.anchor(), -6, 0);
				scene.setTrueBeldavelId(spawnFinaleBeldavel(world, truePos, "beldavel_norm", true, "Beldavel"));
				player.method_43496(class_2561.method_43471("beldavel.finale.true_hint"));
			}
		}

		BeldavelFriendEntity trueBeldavel = getFinaleFriend(world, scene.trueBeldavelId());
		if (trueBeldavel != null) {
			trueBeldavel.method_5648(false);
			trueBeldavel.method_5942().method_6340();
			trueBeldavel.method_18799(class_243.field_1353);
			trueBeldavel.method_5646();
			rotateFriendTowardPlayer(trueBeldavel, player);

			// Every 20 ticks, if the player is farther than 3.5 blocks, the true figure hops with
			// a 50% chance, preferably to a spot outside the view.
			if (scene.stageTicks() % 20 == 0 && player.method_5858(trueBeldavel) > 3.5 * 3.5 && RANDOM.nextFloat() < 0.50f) {
				class_2338 hop = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.28);
				if (hop == null) hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
				trueBeldavel.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
			}

			// Reaching it within 2.2 blocks counts one find; the third find moves the scene to
			// RESOLUTION.
			if (player.method_5858(trueBeldavel) <= 2.2 * 2.2) {
				discardEntity(world, scene.trueBeldavelId());
				scene.setTrueBeldavelId(null);
				int found = scene.trueFoundCount() + 1;
				scene.setTrueFoundCount(found);
				player.method_43496(class_2561.method_43469("beldavel.finale.truth_progress", found, VOID_FINALE_TRUE_TARGET));
				world.method_8396(null, player.method_24515(), class_3417.field_14891, class_3419.field_15256, 0.55f, 1.15f);

				if (found >= VOID_FINALE_TRUE_TARGET) {
					player.method_43496(class_2561.method_43471("beldavel.finale.break"));
					world.method_8396(null, player.method_24515(), class_3417.field_15136, class_3419.field_15251, 0.42f, 1.45f);
					scene.setStage(VoidFinaleStage.RESOLUTION);
				} else {
					scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(45));
					// Keeps at least 20 ticks before the next fake figure.
					scene.setFakeBeldavelCooldown(Math.max(20, scene.fakeBeldavelCooldown()));
				}
			}
		}
	}
    /**
     * Fixed timeline in stage ticks: 1 does cleanup and drops the trio, 25/80/135/190 send the
     * lines, 215 places the return gate, and 225 completes the finale. Completion is guarded by
     * finalBossDefeated, so it runs once, whether this timeline or the return gate gets there
     * first.
     */
    private void tickVoidFinaleResolution(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, VoidFinaleScene scene) {
        if (scene.stageTicks() == 1) {
            discardEntity(world, scene.distortedBeldavelId());
            discardEntity(world, scene.fakeBeldavelId());
            discardEntity(world, scene.trueBeldavelId());
            scene.setDistortedBeldavelId(null);
            scene.setFakeBeldavelId(null);
            scene.setTrueBeldavelId(null);
            removeFakeExit(world, scene);
            spawnVoidFinaleTrio(world, scene, player);
        }

        tickFinaleTrioDrop(world, scene);
        rotateFinaleTrioTowardPlayer(world, scene, player);

        if (scene.stageTicks() == 25) {
            sendFriendChatToPlayer(player, "nightowl", class_2561.method_43471("beldavel.ending.nightowl"));
        } else if (scene.stageTicks() == 80) {
            sendFriendChatToPlayer(player, "stonefox", class_2561.method_43471("beldavel.ending.stonefox"));
        } else if (scene.stageTicks() == 135) {
            sendFriendChatToPlayer(player, "pinecrow", class_2561.method_43471("beldavel.ending.pinecrow"));
        } else if (scene.stageTicks() == 190) {
            sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.ending.beldavel_norm"));
        }

        if (scene.stageTicks() == 215) {
            clearFinaleTrio(world, scene);
            placeFinaleReturnGate(world, scene);
            player.method_43496(class_2561.method_43471("beldavel.finale.exit_spawned"));
        }

        if (scene.stageTicks() == 225 && !entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;
            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            player.method_43496(class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }
    }

    /**
     * Runs for the first 24 stage ticks. Falling from ceiling + 3 (anchor + 9) at 0.8 per tick,
     * the figures reach the floor in about 12 ticks.
     */
    private void tickFinaleTrioDrop(class_3218 world, VoidFinaleScene scene) {
        if (scene.stageTicks() > 24) {
            return;
        }
        double floorY = scene.anchor().method_10264();
        dropFriendTowardFloor(world, scene.trioMironId(), floorY);
        dropFriendTowardFloor(world, scene.trioIvanId(), floorY);
        dropFriendTowardFloor(world, scene.trioSergeyId(), floorY);
        dropFriendTowardFloor(world, scene.trioBeldavelId(), floorY);
    }

    /**
     * Snaps to the floor once at or below it, so figures never end up under floor level.
     */
    private void dropFriendTowardFloor(class_3218 world, UUID entityId, double floorY) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) {
            return;
        }
        friend.method_5875(false);
        if (friend.method_23318() <= floorY) {
            friend.method_5859(friend.method_23317(), floorY, friend.method_23321());
            friend.method_18800(0.0, 0.0, 0.0);
            return;
        }
        double nextY = Math.max(floorY, friend.method_23318() - 0.8);
        friend.method_5859(friend.method_23317(), nextY, friend.method_23321());
        friend.method_18800(0.0, -0.8, 0.0);
    }

    /**
     * Sends the same line two or three times in a row, with a 33% chance of an extra sound.
     */
    private void sendFakeFriendSpam(class_3222 player, class_3218 world) {
        boolean miron = RANDOM.nextBoolean();
        String key;
        String friend;
        if (miron) {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.nightowl.1" : "beldavel.finale.fake.nightowl.2";
            friend = "nightowl";
        } else {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.stonefox.1" : "beldavel.finale.fake.stonefox.2";
            friend = "stonefox";
        }
        int repeats = 2 + RANDOM.nextInt(2);
        for (int i = 0; i < repeats; i++) {
            sendFriendChatToPlayer(player, friend, class_2561.method_43471(key));
        }
        if (RANDOM.nextFloat() < 0.33F) {
            world.method_8396(null,
                    player.method_24515(),
                    class_3417.field_18311.comp_349(),
                    class_3419.field_15256,
                    0.35F,
                    0.4F);
        }
    }

    /**
     * onTick calls this every tick after the final. epilogueBookGiven is what keeps the book from
     * being handed out again. If the inventory rejects the book, it goes to method_7328 instead.
     */
    private void unlockPostFinalState(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        BeldavelPostgameArg.unlockAfterFinal(progress, entry);
        awardAdvancement(player, "wake_up");
        if (!entry.epilogueUnlocked || entry.epilogueBookGiven) {
            return;
        }
        class_1799 epilogue = BeldavelPostgameArg.createEpilogueBook(isRussian(player), entry);
        boolean added = player.method_31548().method_7394(epilogue);
        if (!added) {
            player.method_7328(epilogue, false);
        }
        player.method_31548().method_5431();
        entry.epilogueBookGiven = true;
        progress.method_80();
        player.method_43496(class_2561.method_43471("beldavel.epilogue.book.given"));
        if (entry.contactUnlocked) {
            world.method_8396(null,
                    player.method_24515(),
                    class_3417.field_14627,
                    class_3419.field_15248,
                    0.7F,
                    0.95F);
        }
    }

    /**
     * Each glitch is a small state machine. It picks a book slot (32% every 20 ticks), swaps in a
     * renamed copy for 8..17 ticks, empties the slot for 6..13 ticks, then puts the backup back.
     * If the slot no longer holds the same item, it gives up without touching it.
     */
    private void tickFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0) {
            int timer = scene.bookGlitchTicks() - 1;
            scene.setBookGlitchTicks(timer);
            if (timer > 0) {
                return;
            }
            if (!scene.bookHidden()) {
                if (!player.method_31548().method_5438(scene.bookSlot()).method_31574(scene.bookBackup().method_7909())) {
                    scene.resetBookGlitch();
                    return;
                }
                player.method_31548().method_5447(scene.bookSlot(), class_1799.field_8037);
                player.method_31548().method_5431();
                scene.setBookHidden(true);
                scene.setBookGlitchTicks(6 + RANDOM.nextInt(8));
                return;
            }
            // The backup goes back only into an empty slot, so an item the player put there is
            // kept.
            if (!scene.bookBackup().method_7960() && player.method_31548().method_5438(scene.bookSlot()).method_7960()) {
                player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
                player.method_31548().method_5431();
            }
            scene.resetBookGlitch();
            return;
        }
        if (scene.stageTicks() % 20 != 0) {
            return;
        }
        if (RANDOM.nextFloat() >= 0.32F) {
            return;
        }
        int slot = findBookSlot(player);
        if (slot < 0) {
            return;
        }
        class_1799 original = player.method_31548().method_5438(slot);
        if (original.method_7960()) {
            return;
        }
        class_1799 corrupted = original.method_7972();
        corrupted.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.finale.book.corrupt"));
        player.method_31548().method_5447(slot, corrupted);
        player.method_31548().method_5431();
        scene.setBookSlot(slot);
        scene.setBookBackup(original.method_7972());
        scene.setBookHidden(false);
        scene.setBookGlitchTicks(8 + RANDOM.nextInt(10));
    }

    /**
     * Called when GLITCH ends; writes the backup unconditionally.
     */
    private void restoreFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
            player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
            player.method_31548().method_5431();
        }
        scene.resetBookGlitch();
    }

    /**
     * Returns the first slot holding either of the two book items, or -1.
     */
    private int findBookSlot(class_3222 player) {
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8674) || stack.method_31574(class_1802.field_8360)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The fake exit sits at room offset (4, -2) on a fracture block. removeFakeExit clears it only
     * if the gate is still there.
     */
    private void prepareFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = resolveFinaleRoomPosition(world, scene.anchor(), 4, -2);
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(exit, VOID_GATE_BLOCK.method_9564(), 3);
        world.method_8652(exit.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setFakeExitPos(exit.method_10062());
    }

    private void removeFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = scene.fakeExitPos();
        if (exit == null) {
            return;
        }
        if (world.method_8320(exit).method_27852(VOID_GATE_BLOCK)) {
            world.method_8652(exit, class_2246.field_10124.method_9564(), 3);
        }
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        scene.setFakeExitPos(null);
    }

    private void placeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        class_2338 gate = resolveFinaleRoomPosition(world, scene.anchor(), 0, -6);
        world.method_8652(gate.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(gate, VOID_RETURN_BLOCK.method_9564(), 3);
        world.method_8652(gate.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setReturnGatePos(gate.method_10062());
    }

    private void removeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        class_2338 gate = scene.returnGatePos();
        if (gate == null) {
            return;
        }
        if (world.method_8320(gate).method_27852(VOID_RETURN_BLOCK)) {
            world.method_8652(gate, class_2246.field_10124.method_9564(), 3);
        }
        scene.setReturnGatePos(null);
    }

    /**
     * Prefers a safe surface; otherwise writes a floor block and clears two cells at the anchor
     * height.
     */
    private class_2338 resolveFinaleSpawn(class_3218 world, class_2338 anchor, int dx, int dz) {
        int x = anchor.method_10263() + dx;
        int z = anchor.method_10260() + dz;
        class_2338 safe = findSafeSurface(world, x, anchor.method_10264(), z);
        if (safe != null) {
            return safe;
        }
        class_2338 fallback = new class_2338(x, anchor.method_10264(), z);
        world.method_8652(fallback.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(fallback).method_26215()) {
            world.method_8652(fallback, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(fallback.method_10084()).method_26215()) {
            world.method_8652(fallback.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return fallback;
    }

    /**
     * Clamps offsets to ±7, so the spot is always inside the finale room walls at ±8. Every call
     * writes the floor block and clears two cells.
     */
    private class_2338 resolveFinaleRoomPosition(class_3218 world, class_2338 anchor, int dx, int dz) {
        int innerRadius = Math.max(2, 7);
        int x = anchor.method_10263() + Math.max(-innerRadius, Math.min(innerRadius, dx));
        int z = anchor.method_10260() + Math.max(-innerRadius, Math.min(innerRadius, dz));
        class_2338 pos = new class_2338(x, anchor.method_10264(), z);
        world.method_8652(pos.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(pos).method_26215()) {
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(pos.method_10084()).method_26215()) {
            world.method_8652(pos.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return pos;
    }

    /**
     * Every attempt edits the world through resolveFinaleRoomPosition, including rejected ones.
     * Offsets stay within ±6 and exclude the 3 by 3 around the anchor. The FOV test uses a point
     * 1.6 above the cell.
     */
    private class_2338 findFinaleRoomOutsideFovPosition(class_3222 player, class_3218 world, class_2338 anchor, int attempts, double thresholdDot) {
        int range = Math.max(2, 6);
        for (int i = 0; i < attempts; i++) {
            int dx = RANDOM.nextInt(range * 2 + 1) - range;
            int dz = RANDOM.nextInt(range * 2 + 1) - range;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                continue;
            }
            class_2338 candidate = resolveFinaleRoomPosition(world, anchor, dx, dz);
            class_243 targetEye = new class_243(
                    candidate.method_10263() + 0.5,
                    candidate.method_10264() + 1.6,
                    candidate.method_10260() + 0.5
            );
            if (FovUtils.isOutsideFov(player, targetEye, thresholdDot)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Spawns a finale figure with a 36000-tick (30 minute) field_5918 effect and returns the UUID
     * the scene tracks.
     */
    private UUID spawnFinaleBeldavel(class_3218 world, class_2338 pos, String friendKey, boolean trueMemory, String customName) {
        BeldavelFriendEntity entity = new BeldavelFriendEntity(BELDAVEL_FRIEND, world);
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        entity.setFriendKey(friendKey);
        entity.setTrueMemory(trueMemory);
        entity.method_5977(true);
        entity.method_5803(true);
        entity.method_5684(true);
        entity.method_5971();
        entity.method_5952(false);
        entity.method_6092(new class_1293(class_1294.field_5918, 36000, 0, false, false));
        entity.method_5665(class_2561.method_43470(customName));
        entity.method_5880(false);
        world.method_8649(entity);
        return entity.method_5667();
    }

    /**
     * Returns null when the id is null, missing from this world, or dead.
     */
    private BeldavelFriendEntity getFinaleFriend(class_3218 world, UUID entityId) {
        if (entityId == null) {
            return null;
        }
        class_1297 entity = world.method_14190(entityId);
        if (entity instanceof BeldavelFriendEntity friend && friend.method_5805()) {
            return friend;
        }
        return null;
    }

    /**
     * The drop center lies 5 cells from the anchor along the rounded look direction (dirZ = 1 when
     * looking straight up or down). The four figures stand at x offsets -2, -1, +1 and +2, inside
     * the 5 by 5 hole.
     */
    private void spawnVoidFinaleTrio(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        int innerRadius = Math.max(2, 5);
        class_243 look = player.method_5720();
        int dirX = (int) Math.round(look.field_1352);
        int dirZ = (int) Math.round(look.field_1350);
        if (dirX == 0 && dirZ == 0) {
            dirZ = 1;
        }
        class_2338 dropCenter = resolveFinaleRoomPosition(world, scene.anchor(), dirX * innerRadius, dirZ * innerRadius);
        openFinaleRoomDrop(world, scene.anchor(), dropCenter);
        int ceilingY = scene.anchor().method_10264() + VOID_FINALE_ROOM_HEIGHT;
        int dropY = ceilingY + 3;
        class_2338 mironDrop = new class_2338(dropCenter.method_10263() - 2, dropY, dropCenter.method_10260());
        class_2338 ivanDrop = new class_2338(dropCenter.method_10263() - 1, dropY, dropCenter.method_10260());
        class_2338 sergeyDrop = new class_2338(dropCenter.method_10263() + 1, dropY, dropCenter.method_10260());
        class_2338 beldavelDrop = new class_2338(dropCenter.method_10263() + 2, dropY, dropCenter.method_10260());
        scene.setTrioMironId(spawnFinaleBeldavel(world, mironDrop, "nightowl", true, "NightOwl"));
        scene.setTrioIvanId(spawnFinaleBeldavel(world, ivanDrop, "stonefox", true, "StoneFox"));
        scene.setTrioSergeyId(spawnFinaleBeldavel(world, sergeyDrop, "pinecrow", true, "PineCrow"));
        scene.setTrioBeldavelId(spawnFinaleBeldavel(world, beldavelDrop, "beldavel_norm", true, "Beldavel"));
        tagFinaleTrioMember(world, scene.trioMironId());
        tagFinaleTrioMember(world, scene.trioIvanId());
        tagFinaleTrioMember(world, scene.trioSergeyId());
        tagFinaleTrioMember(world, scene.trioBeldavelId());
        world.method_8396(null,
                dropCenter,
                class_3417.field_28973,
                class_3419.field_15245,
                0.7F,
                0.55F);
        world.method_8396(null,
                dropCenter,
                class_3417.field_14703,
                class_3419.field_15256,
                0.65F,
                1.1F);
    }

    /**
     * Tagged so removeTaggedFinaleTrio can still find members whose UUID lookup fails.
     */
    private void tagFinaleTrioMember(class_3218 world, UUID entityId) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) {
            return;
        }
        friend.method_5780(FINALE_TRIO_TAG);
        friend.method_5875(false);
        friend.method_18800(0.0, -0.9, 0.0);
    }

    /**
     * Opens a 5 by 5 hole in the ceiling layer and the layer above it, around the drop center.
     */
    private void openFinaleRoomDrop(class_3218 world, class_2338 anchor, class_2338 dropCenter) {
        int ceilingY = anchor.method_10264() + VOID_FINALE_ROOM_HEIGHT;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 hole = new class_2338(
                        dropCenter.method_10263() + dx,
                        ceilingY,
                        dropCenter.method_10260() + dz
                );
                world.method_8652(hole, class_2246.field_10124.method_9564(), 3);
                world.method_8652(hole.method_10084(), class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    private void rotateFinaleTrioTowardPlayer(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        BeldavelFriendEntity miron = getFinaleFriend(world, scene.trioMironId());
        if (miron != null) {
            miron.method_5648(false);
            rotateFriendTowardPlayer(miron, player);
        }
        BeldavelFriendEntity ivan = getFinaleFriend(world, scene.trioIvanId());
        if (ivan != null) {
            ivan.method_5648(false);
            rotateFriendTowardPlayer(ivan, player);
        }
        BeldavelFriendEntity sergey = getFinaleFriend(world, scene.trioSergeyId());
        if (sergey != null) {
            sergey.method_5648(false);
            rotateFriendTowardPlayer(sergey, player);
        }
        BeldavelFriendEntity beldavelFriend = getFinaleFriend(world, scene.trioBeldavelId());
        if (beldavelFriend != null) {
            beldavelFriend.method_5648(false);
            rotateFriendTowardPlayer(beldavelFriend, player);
        }
    }

    /**
     * Removes by UUID in every loaded world, then by tag around the anchor.
     */
    private void clearFinaleTrio(class_3218 world, VoidFinaleScene scene) {
        removeEntityHard(world, scene.trioMironId());
        removeEntityHard(world, scene.trioIvanId());
        removeEntityHard(world, scene.trioSergeyId());
        removeEntityHard(world, scene.trioBeldavelId());
        removeTaggedFinaleTrio(world, scene.anchor());
        scene.setTrioMironId(null);
        scene.setTrioIvanId(null);
        scene.setTrioSergeyId(null);
        scene.setTrioBeldavelId(null);
    }

    /**
     * Unlike discardEntity, this checks every world and calls both removal methods.
     */
    private void removeEntityHard(class_3218 world, UUID entityId) {
        if (entityId == null || world.method_8503() == null) {
            return;
        }
        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity != null) {
                entity.method_5650(class_1297.class_5529.field_26999);
                entity.method_31472();
            }
        }
    }

    /**
     * The box reaches 6 blocks past the room walls and from 2 below the anchor to 12 above the
     * ceiling, covering the drop height.
     */
    private void removeTaggedFinaleTrio(class_3218 world, class_2338 anchor) {
        if (world == null || anchor == null) {
            return;
        }
        class_238 box = new class_238(
                anchor.method_10263() - VOID_FINALE_ROOM_RADIUS - 6,
                anchor.method_10264() - 2,
                anchor.method_10260() - VOID_FINALE_ROOM_RADIUS - 6,
                anchor.method_10263() + VOID_FINALE_ROOM_RADIUS + 6,
                anchor.method_10264() + VOID_FINALE_ROOM_HEIGHT + 12,
                anchor.method_10260() + VOID_FINALE_ROOM_RADIUS + 6
        );
        List<BeldavelFriendEntity> friends = world.method_8390(BeldavelFriendEntity.class, box, e -> e.method_5752().contains(FINALE_TRIO_TAG));
        for (BeldavelFriendEntity friend : friends) {
            friend.method_5650(class_1297.class_5529.field_26999);
            friend.method_31472();
        }
    }

    /**
     * Stops at the first world that holds the entity.
     */
    private void discardEntity(class_3218 world, UUID entityId) {
        if (entityId == null || world.method_8503() == null) {
            return;
        }
        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity != null) {
                entity.method_31472();
                return;
            }
        }
    }

    /**
     * Also restores a glitched book. With a null world, or one without a server, only the map
     * entry is dropped.
     */
    private void clearVoidFinaleState(UUID playerId, class_3218 world) {
        VoidFinaleScene scene = activeVoidFinales.remove(playerId);
        if (scene == null) {
            return;
        }
        if (world == null || world.method_8503() == null) {
            return;
        }
        class_3222 player = world.method_8503().method_3760().method_14602(playerId);
        if (player != null) {
            if (scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
                player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
                player.method_31548().method_5431();
            }
        }
        discardEntity(world, scene.distortedBeldavelId());
        discardEntity(world, scene.fakeBeldavelId());
        discardEntity(world, scene.trueBeldavelId());
        clearFinaleTrio(world, scene);
        removeFakeExit(world, scene);
        removeFinaleReturnGate(world, scene);
    }

    /**
     * Acts only in the void during RESOLUTION. It sets the completion flags unless the timeline
     * already did, then removes the scene together with its blocks and entities.
     */
    private void completeVoidFinaleOnReturnGate(class_3222 player, UUID playerId) {
        if (player == null) {
            return;
        }
        class_3218 world = player.method_51469();
        if (!isVoidDimension(world)) {
            return;
        }
        VoidFinaleScene scene = activeVoidFinales.get(playerId);
        if (scene == null || scene.stage() != VoidFinaleStage.RESOLUTION) {
            return;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (!entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;
            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            player.method_43496(class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }
        clearVoidFinaleState(playerId, world);
    }

	/**
	 * Weighting depends on the higher of the threat stage and the world-age stage.
	 */
	private VoidMindEventType pickVoidMindEvent(class_3222 player, UUID playerId, BeldavelProgressData.Entry entry) {
		// The stage also rises by one every eight in-game days, up to 4.
		int stage = Math.max(getThreatStage(playerId),
				Math.min(4, (int) (player.method_51469().method_8532() / 24000L / 8L)));
		float atmosphereChance;
		// Atmosphere share is 70% up to stage 1, 50% at stage 2 and 30% above. An atmosphere pick
		// splits 36% OBSERVE, 26% ECHO_CHAT and 38% ROOM.
		if (stage <= 1) atmosphereChance = 0.70f;
		else if (stage == 2) atmosphereChance = 0.50f;
		else atmosphereChance = 0.30f;

		boolean atmosphere = Beldavel.RANDOM.nextFloat() < atmosphereChance;
		if (atmosphere) {
			int roll = Beldavel.RANDOM.nextInt(100);
			if (roll < 36) return VoidMindEventType.OBSERVE;
			if (roll < 62) return VoidMindEventType.ECHO_CHAT;
			if (roll < 83) return VoidMindEventType.ROOM;
			return VoidMindEventType.ROOM;
		}

		// Otherwise, while the truth is locked, 35% ROOM, else RUPTURE.
		if (!entry.voidTruthUnlocked && Beldavel.RANDOM.nextFloat() < 0.35f) {
			return VoidMindEventType.ROOM;
		}
		return VoidMindEventType.RUPTURE;
	}

	/**
	 * FRAGMENT always forces a room.
	 */
	private boolean triggerVoidMindEvent(class_3222 player, class_3218 world, UUID playerId,
	                                     BeldavelProgressData progress, BeldavelProgressData.Entry entry,
	                                     VoidMindEventType type, boolean force) {
		return switch (type) {
			case OBSERVE -> triggerVoidObserve(player, world, playerId, entry, force);
			case ECHO_CHAT -> triggerVoidEcho(player, world, playerId, entry, force);
			case RUPTURE -> triggerVoidRupture(player, world, playerId, entry, force);
			case PROTECT -> triggerVoidProtect(player, world, playerId, force);
			case FRAGMENT -> triggerVoidFragment(player, world, playerId, progress, entry);
			case ROOM -> triggerVoidRoom(player, world, playerId, progress, entry, force);
		};
	}

	/**
	 * Observing figures last 95 ticks. A tidemarrow figure that is not a true memory becomes a
	 * 40-tick STRIKE 30% of the time, and always when forced.
	 */
	private boolean triggerVoidObserve(class_3222 player, class_3218 world, UUID playerId,
	                                   BeldavelProgressData.Entry entry, boolean force) {
		boolean trueMemory = entry.voidTruthUnlocked && (force || Beldavel.RANDOM.nextFloat() < 0.50f);
		String friendKey = randomFriendKey();
		FriendMode mode = FriendMode.OBSERVE;
		int lifeTicks = 95;
		if ("tidemarrow".equals(friendKey) && !trueMemory && (force || Beldavel.RANDOM.nextFloat() < 0.30f)) {
			mode = FriendMode.STRIKE;
			lifeTicks = 40;
		}
		if (!spawnFriendEncounter(player, world, playerId, mode, friendKey, trueMemory, lifeTicks)) {
			return false;
		}
		player.method_43496(class_2561.method_43471(trueMemory
				? "beldavel.friend.observe.true"
				: "beldavel.friend.observe.distorted"));
		return true;
	}

	/**
	 * True-memory chance is 60% after the truth unlock and 20% before. A forced echo uses the
	 * unlock flag directly.
	 */
	private boolean triggerVoidEcho(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
		boolean trueMemory = force
				? entry.voidTruthUnlocked
				: (entry.voidTruthUnlocked ? Beldavel.RANDOM.nextFloat() < 0.60f : Beldavel.RANDOM.nextFloat() < 0.20f);
		String starterFriend = pickStarterFriendForEcho(trueMemory);
		// Contradiction chance is 42% for true memories and 34% for distorted ones; the follow-up
		// line comes 160..240 ticks later.
		boolean contradiction = Beldavel.RANDOM.nextFloat() < (trueMemory ? 0.42f : 0.34f);
		String starterKey;
		if (contradiction) {
			starterKey = isMiron(starterFriend) ? "beldavel.friend.miron.contradict.1" : "beldavel.friend.ivan.contradict.1";
			String followKey = isMiron(starterFriend) ? "beldavel.friend.miron.contradict.2" : "beldavel.friend.ivan.contradict.2";
			enqueueFriendLine(playerId, starterFriend, followKey, 160 + Beldavel.RANDOM.nextInt(81));
		} else {
			starterKey = pickFriendEchoKey(starterFriend, trueMemory);
		}
		sendFriendChat(world, starterFriend, class_2561.method_43471(starterKey));
		// 44% chance that the other friend replies 35..104 ticks later.
		if (Beldavel.RANDOM.nextFloat() < 0.44f) {
			String secondFriend = otherFriendKey(starterFriend);
			String replyKey = pickFriendEchoKey(secondFriend, trueMemory);
			enqueueFriendLine(playerId, secondFriend, replyKey, 35 + Beldavel.RANDOM.nextInt(70));
		}
		if (!trueMemory) {
			player.method_6092(new class_1293(class_1294.field_38092, (int) (20 * 2.0f), 0, false, false));
		}
		return true;
	}

	private String pickStarterFriendForEcho(boolean trueMemory) {
		if (trueMemory) {
			return Beldavel.RANDOM.nextFloat() < 0.62f ? "birch_player" : "alder_player";
		}
		return Beldavel.RANDOM.nextFloat() < 0.68f ? "alder_player" : "birch_player";
	}

	private String pickFriendEchoKey(String friendKey, boolean trueMemory) {
		if (isMiron(friendKey)) {
			if (trueMemory) {
				return Beldavel.RANDOM.nextBoolean() ? "beldavel.friend.miron.true.1" : "beldavel.friend.miron.true.2";
			}
			int idx = 1 + Beldavel.RANDOM.nextInt(3);
			return "beldavel.friend.miron.distorted." + idx;
		}
		if (trueMemory) {
			return Beldavel.RANDOM.nextBoolean() ? "beldavel.friend.ivan.true.1" : "beldavel.friend.ivan.true.2";
		}
		int idx = 1 + Beldavel.RANDOM.nextInt(3);
		return "beldavel.friend.ivan.distorted." + idx;
	}

	private boolean isMiron(String friendKey) {
		return "alder_player".equals(friendKey);
	}

	private boolean isIvan(String friendKey) {
		return "birch_player".equals(friendKey);
	}

	/**
	 * Returns the other of the two echo keys ("alder_player", "birch_player"); any other key gets
	 * a random one.
	 */
	private String otherFriendKey(String friendKey) {
		if (isMiron(friendKey)) return "birch_player";
		if (isIvan(friendKey)) return "alder_player";
		return Beldavel.RANDOM.nextBoolean() ? "alder_player" : "birch_player";
	}

	/**
	 * The delay is at least 1 tick.
	 */
	private void enqueueFriendLine(UUID playerId, String friendKey, String messageKey, int delayTicks) {
		List<PendingFriendLine> queue = pendingFriendLines.computeIfAbsent(playerId, k -> new ArrayList<>());
		queue.add(new PendingFriendLine(friendKey, messageKey, Math.max(1, delayTicks)));
	}

	/**
	 * Counts down every queued line, removes the ready ones and sends them after removal. An empty
	 * queue drops its map entry.
	 */
	private void tickPendingFriendLines(class_3218 world, UUID playerId) {
		List<PendingFriendLine> queue = pendingFriendLines.get(playerId);
		if (queue == null || queue.isEmpty()) {
			pendingFriendLines.remove(playerId);
			return;
		}
		for (PendingFriendLine line : queue) {
			line.tick();
		}
		List<PendingFriendLine> emit = new ArrayList<>();
		queue.removeIf(line -> {
			if (line.ready()) {
				emit.add(line);
				return true;
			}
			return false;
		});
		for (PendingFriendLine line : emit) {
			sendFriendChat(world, line.friendKey(), class_2561.method_43471(line.messageKey()));
		}
		if (queue.isEmpty()) {
			pendingFriendLines.remove(playerId);
		}
	}

	/**
	 * When no spawn spot is found, only a forced rupture falls back to a direct effect and sound.
	 */
	private boolean triggerVoidRupture(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
		if (!spawnFriendEncounter(player, world, playerId, FriendMode.RUPTURE, randomFriendKey(), false, 34)) {
			if (!force) return false;
			player.method_6092(new class_1293(class_1294.field_5919, (int) (20 * 1.75f), 0, false, false));
			world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 0.9f, 0.6f);
			return true;
		}
		player.method_43496(class_2561.method_43471("beldavel.friend.rupture"));
		return true;
	}

	/**
	 * Protect cooldown is 1800 ticks (90 s), or 200 when forced.
	 */
	private boolean triggerVoidProtect(class_3222 player, class_3218 world, UUID playerId, boolean force) {
		if (!spawnFriendEncounter(player, world, playerId, FriendMode.PROTECT, randomFriendKey(), true, 100)) {
			return false;
		}
		player.method_6092(new class_1293(class_1294.field_5924, (int) (20 * 6.0f), 1, false, true));
		player.method_6092(new class_1293(class_1294.field_5907, (int) (20 * 6.0f), 0, false, true));
		player.method_6092(new class_1293(class_1294.field_5904, (int) (20 * 4.0f), 0, false, true));
		world.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15256, 0.8f, 1.25f);
		player.method_43496(class_2561.method_43471("beldavel.friend.protect"));
		voidProtectCooldowns.put(playerId, force ? 200 : (20 * 90));
		return true;
	}

	private boolean triggerVoidFragment(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		// Fragment events open a void room right away.
		return triggerVoidRoom(player, world, playerId, progress, entry, true);
	}

	/**
	 * An unseen active site blocks new rooms and only repeats the location hint. While the scene
	 * timer runs, unforced calls become an observe event.
	 */
	private boolean triggerVoidRoom(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry, boolean force) {
		ActiveMemorySite active = activeMemorySites.get(playerId);
		if (active != null && !hasSeenVoidMemory(entry, active.templateId())) {
			if (force || active.shouldRemind()) {
				active.refreshReminder();
				int dxHint = active.pos().method_10263() - player.method_24515().method_10263();
				int dzHint = active.pos().method_10260() - player.method_24515().method_10260();
				player.method_43496(class_2561.method_43469(
						"beldavel.memory.spawned",
						active.templateId(),
						active.pos().method_10263(),
						active.pos().method_10264(),
						active.pos().method_10260(),
						dxHint,
						dzHint
				));
			}
			return true;
		}

		if (!force && voidSceneTimers.getOrDefault(playerId, 0) > 0) {
			return triggerVoidObserve(player, world, playerId, entry, false);
		}

		String templateId = pickNextVoidMemoryTemplate(entry);
		// Once all five memories are seen, rooms fall back to a forced echo.
		if (templateId == null) {
			player.method_43496(class_2561.method_43471("beldavel.memory.all_seen"));
			return triggerVoidEcho(player, world, playerId, entry, true);
		}

		// The anchor is 12..22 blocks away outside the view, or else a random diagonal 12..21
		// blocks out on each axis.
		class_2338 anchor = findOutsideFovPosition(player, world, 12.0D, 22.0D, 40, 0.20D);
		if (anchor == null) {
			int sx = Beldavel.RANDOM.nextBoolean() ? 1 : -1;
			int sz = Beldavel.RANDOM.nextBoolean() ? 1 : -1;
			anchor = player.method_24515().method_10069(sx * (12 + Beldavel.RANDOM.nextInt(10)), 0, sz * (12 + Beldavel.RANDOM.nextInt(10)));
		}

		class_2338 placed = tryPlaceVoidMemoryStructure(player, world, templateId, anchor);
		if (placed == null) {
			return false;
		}
		BeldavelLore.ensureMemoryStructureLore(world, placed, templateId, player);
		activeMemorySites.put(playerId, new ActiveMemorySite(templateId, placed));
		// The next room comes after 200 ticks when forced, else after 1100..1980 ticks.
		voidSceneTimers.put(playerId, force ? 200 : (20 * (55 + Beldavel.RANDOM.nextInt(45))));
		int dx = placed.method_10263() - player.method_24515().method_10263();
		int dz = placed.method_10260() - player.method_24515().method_10260();
		player.method_43496(class_2561.method_43469(
				"beldavel.memory.spawned",
				templateId,
				placed.method_10263(),
				placed.method_10264(),
				placed.method_10260(),
				dx,
				dz
		));
		return true;
	}

	/**
	 * Replaces any current encounter, including its queued lines, before spawning. Returns false
	 * when no spawn spot exists.
	 */
	private boolean spawnFriendEncounter(class_3222 player, class_3218 world, UUID playerId, FriendMode mode,
	                                     String friendKey, boolean trueMemory, int lifeTicks) {
		clearVoidEncounter(playerId, world, true);
		class_2338 spawn = resolveFriendSpawn(player, world, mode);
		if (spawn == null) return false;

		BeldavelFriendEntity friend = new BeldavelFriendEntity(Beldavel.BELDAVEL_FRIEND, world);
		friend.method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
		friend.setFriendKey(friendKey);
		friend.setTrueMemory(trueMemory);
		friend.method_5977(true);
		friend.method_5803(true);
		friend.method_5971();
		friend.method_5952(false);
		friend.method_5684(true);
		// 72000-tick (60 minute) field_5918 effect.
		friend.method_6092(new class_1293(class_1294.field_5918, 72000, 0, false, false));
		friend.method_5665(class_2561.method_43470(friendDisplayName(friendKey)));
		friend.method_5880(false);
		world.method_8649(friend);

		if (mode == FriendMode.RUPTURE) {
			world.method_8396(null, spawn, class_3417.field_14967, class_3419.field_15251, 0.6f, 0.7f);
		} else if (mode == FriendMode.PROTECT) {
			world.method_8396(null, spawn, class_3417.field_38366, class_3419.field_15256, 0.6f, 1.2f);
		} else {
			world.method_8396(null, spawn, class_3417.field_23060.comp_349(), class_3419.field_15256, 0.5f, 0.7f);
		}

		activeFriendEncounters.put(playerId, new FriendEncounter(friend.method_5667(), friendKey, mode, trueMemory, lifeTicks));
		return true;
	}

	/**
	 * OBSERVE spawns 10..18 blocks away and RUPTURE 5..10, both outside the view; PROTECT spawns
	 * next to the player.
	 */
	private class_2338 resolveFriendSpawn(class_3222 player, class_3218 world, FriendMode mode) {
		return switch (mode) {
			case OBSERVE -> findOutsideFovPosition(player, world, 10.0D, 18.0D, 20, 0.22D);
			case STRIKE -> resolveSergeyStrikeSpawn(player, world);
			case RUPTURE -> findOutsideFovPosition(player, world, 5.0D, 10.0D, 18, 0.35D);
			case PROTECT -> {
				class_2338 near = findSafeSurface(world, (int) player.method_23317() + 2, (int) player.method_23318(), (int) player.method_23321() + 2);
				yield near != null ? near : player.method_24515().method_10069(1, 0, 1);
			}
		};
	}

	/**
	 * Drops the encounter when its entity is gone or dead. Each mode fires its effect once and
	 * ends after lifeTicks.
	 */
	private void tickVoidEncounter(class_3222 player, class_3218 world, UUID playerId) {
		FriendEncounter encounter = activeFriendEncounters.get(playerId);
		if (encounter == null) return;
		class_1297 entity = world.method_14190(encounter.entityId());
		if (!(entity instanceof BeldavelFriendEntity friend) || !friend.method_5805()) {
			activeFriendEncounters.remove(playerId);
			return;
		}

		encounter.advance();
		friend.method_5942().method_6340();
		friend.method_18799(class_243.field_1353);
		friend.method_5646();
		rotateFriendTowardPlayer(friend, player);

		if (encounter.mode() == FriendMode.OBSERVE) {
			if (encounter.ticks() % 30 == 0) {
				world.method_8396(null, friend.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.30f, 0.65f);
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.STRIKE) {
			// The strike hits once, 12 ticks in, for 5.0 damage.
			if (!encounter.triggered() && encounter.ticks() >= 12) {
				encounter.setTriggered(true);
				player.method_5643(world.method_48963().method_48812(friend), 5.0f);
				player.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, false));
				world.method_8396(null, player.method_24515(), class_3417.field_14840, class_3419.field_15251, 0.85f, 0.65f);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.sergey.strike"));
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.RUPTURE) {
			// The rupture fires once, 16 ticks in.
			if (!encounter.triggered() && encounter.ticks() >= 16) {
				encounter.setTriggered(true);
				player.method_6092(new class_1293(class_1294.field_5919, (int) (20 * 1.4f), 0, false, false));
				player.method_6092(new class_1293(class_1294.field_38092, (int) (20 * 2.0f), 0, false, false));
				world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 1.0f, 0.55f);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.distorted.attack"));
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.PROTECT) {
			if (!encounter.triggered()) {
				encounter.setTriggered(true);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.true.protect"));
			}
			if (encounter.ticks() % 25 == 0) {
				world.method_8396(null, friend.method_24515(), class_3417.field_14891, class_3419.field_15256, 0.35f, 1.30f);
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
		}
	}

	/**
	 * Yaw comes from atan2(-dx, dz): a target straight along +z gives 0, and one along -x gives
	 * 90. Skipped when the target is directly above or below, where yaw is undefined.
	 */
	private void rotateFriendTowardPlayer(BeldavelFriendEntity friend, class_3222 player) {
		class_243 eye = friend.method_19538().method_1031(0.0, friend.method_5751(), 0.0);
		class_243 target = player.method_33571();
		class_243 delta = target.method_1020(eye);
		double flat = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
		if (flat < 0.0001D) return;

		float yaw = (float) (Math.atan2(-delta.field_1352, delta.field_1350) * (180.0D / Math.PI));
		float pitch = (float) -(Math.atan2(delta.field_1351, flat) * (180.0D / Math.PI));
		friend.method_36456(yaw);
		friend.method_5847(yaw);
		friend.method_5636(yaw);
		friend.method_36457(pitch);
	}

	/**
	 * Tries 2..4 blocks along the look direction and its opposite, in random order, and needs at
	 * least 2 blocks (4 squared) of distance. Falls back to a spot 3..8 blocks away outside the
	 * view.
	 */
	private class_2338 resolveSergeyStrikeSpawn(class_3222 player, class_3218 world) {
		class_243 look = player.method_5720();
		int[][] dirs = new int[][]{
				{(int) Math.signum(look.field_1352), (int) Math.signum(look.field_1350)},
				{(int) -Math.signum(look.field_1352), (int) -Math.signum(look.field_1350)}
		};
		if (dirs[0][0] == 0 && dirs[0][1] == 0) {
			dirs[0][0] = 1;
		}
		if (Beldavel.RANDOM.nextBoolean()) {
			int[] t = dirs[0];
			dirs[0] = dirs[1];
			dirs[1] = t;
		}

		for (int[] dir : dirs) {
			for (int distance = 2; distance <= 4; distance++) {
				int tx = (int) Math.floor(player.method_23317()) + dir[0] * distance;
				int tz = (int) Math.floor(player.method_23321()) + dir[1] * distance;
				class_2338 safe = findSafeSurface(world, tx, (int) player.method_23318(), tz);
				if (safe != null && safe.method_10262(player.method_24515()) >= 4.0D) {
					return safe;
				}
			}
		}
		return findOutsideFovPosition(player, world, 3.0D, 8.0D, 20, 0.40D);
	}

	/**
	 * When clearOnlyEntity is false, the mind timer is reset too; onTick passes false when the
	 * player is outside the void.
	 */
	private void clearVoidEncounter(UUID playerId, class_3218 world, boolean clearOnlyEntity) {
		FriendEncounter encounter = activeFriendEncounters.remove(playerId);
		pendingFriendLines.remove(playerId);
		if (encounter != null && world.method_8503() != null) {
			for (class_3218 level : world.method_8503().method_3738()) {
				class_1297 entity = level.method_14190(encounter.entityId());
				if (entity != null) {
					entity.method_31472();
				}
			}
		}
		if (!clearOnlyEntity) {
			voidMindTimers.remove(playerId);
		}
	}

	/**
	 * Drops the site once its memory is seen; otherwise repeats the location hint whenever the
	 * site's reminder comes due.
	 */
	private void tickActiveMemorySite(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
		ActiveMemorySite site = activeMemorySites.get(playerId);
		if (site == null) return;
		if (hasSeenVoidMemory(entry, site.templateId())) {
			activeMemorySites.remove(playerId);
			return;
		}
		site.tick();
		if (!site.shouldRemind()) return;
		site.refreshReminder();
		int dx = site.pos().method_10263() - player.method_24515().method_10263();
		int dz = site.pos().method_10260() - player.method_24515().method_10260();
		player.method_43496(class_2561.method_43469(
				"beldavel.memory.spawned",
				site.templateId(),
				site.pos().method_10263(),
				site.pos().method_10264(),
				site.pos().method_10260(),
				dx,
				dz
		));
	}

    /**
     * Builds a 7 by 4 by 7 shell of fracture blocks with a sign and a chest inside. Sign text and
     * chest contents are written only if the expected block entities are present.
     */
    private boolean buildMindRoom(class_3218 world, class_2338 base, class_3222 player, boolean trueMemoryMode) {
        int width = 7;
        int height = 4;
        int depth = 7;

        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                for (int dy = 0; dy < height; dy++) {
                    class_2338 pos = base.method_10069(dx, dy, dz);
                    boolean wall = dx == 0 || dz == 0 || dx == width - 1 || dz == depth - 1 || dy == height - 1 || dy == 0;
                    if (wall) {
                        world.method_8652(pos, FRACTURED_MEMORY_BLOCK.method_9564(), 3);
                    } else {
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
        }

        class_2338 signPos = base.method_10069(3, 1, 2);
        world.method_8652(signPos, class_2246.field_10121.method_9564(), 3);
        class_2586 signBe = world.method_8321(signPos);
        if (signBe instanceof class_2625 sign) {
            class_8242 text = sign.method_49853()
                .method_49857(0, class_2561.method_43471("beldavel.void.room.sign.1"))
                .method_49857(1, class_2561.method_43471("beldavel.void.room.sign.2"))
                .method_49857(2, class_2561.method_43470(friendDisplayName(randomFriendKey())))
                .method_49857(3, class_2561.method_43471(trueMemoryMode ? "beldavel.void.room.sign.true" : "beldavel.void.room.sign.distorted"));
            sign.method_49840(text, true);
        }

        class_2338 chestPos = base.method_10069(3, 1, 4);
        world.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);
        class_2586 be = world.method_8321(chestPos);
        if (be instanceof class_1263 container) {
            container.method_5447(0, createMindBook(player, trueMemoryMode));
            if (container.method_5439() > 1) {
                container.method_5447(1, createMemoryFragmentStack(Math.max(0, RANDOM.nextInt(4))));
            }
            be.method_5431();
        }

        return true;
    }

    /**
     * Picks the page set by player language and memory mode. The pages are fixed strings, not
     * translation keys.
     */
    private class_1799 createMindBook(class_3222 player, boolean trueMemoryMode) {
        boolean russian = isRussian(player);
        List<class_9262<String>> pages;
        if (trueMemoryMode) {
            pages = russian
                    ? List.of(
                    class_9262.method_57137("Мы не уходили. Мы пытались достучаться до тебя."),
                    class_9262.method_57137("Ты слышал не нас, а свою боль."),
                    class_9262.method_57137("Если ты читаешь это, Никита всё еще внутри."))
                    : List.of(
                    class_9262.method_57137("We never left you. We really tried to reach you."),
                    class_9262.method_57137("You were hearing pain, not us."),
                    class_9262.method_57137("If you can read this, Nikita is still inside."));
        } else {
            pages = russian
                    ? List.of(
                    class_9262.method_57137("Они уйдут. Они всегда уходят."),
                    class_9262.method_57137("Сделай это первым: не верь никому и не отпускай никого."),
                    class_9262.method_57137("Если они вошли сюда, оставь их здесь навсегда."))
                    : List.of(
                    class_9262.method_57137("They will turn away. They always do."),
                    class_9262.method_57137("Do it first: trust no one, let no one leave."),
                    class_9262.method_57137("If they enter this place, keep them here forever."));
        }

        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.void.room.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(pages));
        return stack;
    }

    private boolean isRussian(class_3222 player) {
        return BeldavelPlayerLanguage.isRussian(player);
    }

    /**
     * Base memories first, in random order, then 4fake, then 4real; null once all five are seen.
     */
    private String pickNextVoidMemoryTemplate(BeldavelProgressData.Entry entry) {
        List<String> candidates = new ArrayList<>();
        for (String id : VOID_MEMORY_BASE) {
            if (!hasSeenVoidMemory(entry, id)) {
                candidates.add(id);
            }
        }
        if (candidates.isEmpty()) {
            if (!hasSeenVoidMemory(entry, MEMORY_TEMPLATE_4_FAKE)) {
                candidates.add(MEMORY_TEMPLATE_4_FAKE);
            } else if (!hasSeenVoidMemory(entry, MEMORY_TEMPLATE_4_REAL)) {
                candidates.add(MEMORY_TEMPLATE_4_REAL);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        return candidates.get(RANDOM.nextInt(candidates.size()));
    }

    /**
     * Unknown ids get bit -1 and never count as seen.
     */
    private boolean hasSeenVoidMemory(BeldavelProgressData.Entry entry, String templateId) {
        int bit = memoryBitForTemplate(templateId);
        return bit >= 0 && (entry.memoryStructureSeenMask & (1 << bit)) != 0;
    }

    /**
     * Saves only when the bit was newly set.
     */
    private void markVoidMemorySeen(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String templateId) {
        int bit = memoryBitForTemplate(templateId);
        if (bit < 0) {
            return;
        }
        int mask = entry.memoryStructureSeenMask;
        int updated = mask | (1 << bit);
        if (updated != mask) {
            entry.memoryStructureSeenMask = updated;
            progress.method_80();
        }
    }

    /**
     * Rebuilds the fragment mask from the seen mask. Bits 0..2 copy over, and the real fourth
     * memory (seen bit 4, 0x10) becomes fragment bit 3 (0x8). The fake fourth memory (seen bit 3)
     * never counts. For example, seen 0b10111 gives 0b1111, which is 4 fragments, while seen
     * 0b01111 gives 0b0111, which is 3. Returns true only on the call that unlocks the truth.
     */
    private boolean updateVoidMemoryProgressFromSeen(BeldavelProgressData.Entry entry) {
        int progressMask = 0;
        if ((entry.memoryStructureSeenMask & 0x1) != 0) {
            progressMask |= 0x1;
        }
        if ((entry.memoryStructureSeenMask & 0x2) != 0) {
            progressMask |= 0x2;
        }
        if ((entry.memoryStructureSeenMask & 0x4) != 0) {
            progressMask |= 0x4;
        }
        // only the real fourth memory counts as the fourth fragment
        if ((entry.memoryStructureSeenMask & 0x10) != 0) {
            progressMask |= 0x8;
        }

        entry.memoryFragmentMask = progressMask;
        entry.memoryFragmentsCollected = Integer.bitCount(progressMask);

        boolean justUnlocked = !entry.voidTruthUnlocked && entry.memoryFragmentsCollected >= VOID_FRAGMENT_TARGET;
        if (justUnlocked) {
            entry.voidTruthUnlocked = true;
        }
        return justUnlocked;
    }

    /**
     * These bit positions are persisted in memoryStructureSeenMask, so changing them reinterprets
     * saved progress.
     */
    private int memoryBitForTemplate(String templateId) {
        return switch (templateId) {
            case MEMORY_TEMPLATE_1 -> 0;
            case MEMORY_TEMPLATE_2 -> 1;
            case MEMORY_TEMPLATE_3 -> 2;
            case MEMORY_TEMPLATE_4_FAKE -> 3;
            case MEMORY_TEMPLATE_4_REAL -> 4;
            default -> -1;
        };
    }

    /**
     * Up to 36 tries within ±12 blocks of the anchor, then one try at the anchor itself. The
     * origin is shifted back by half the template size to center the structure. A missing template
     * is logged and reported to the player.
     */
    private class_2338 tryPlaceVoidMemoryStructure(class_3222 player, class_3218 world, String templateId, class_2338 anchor) {
        class_2960 id = class_2960.method_60655(MOD_ID, templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isEmpty()) {
            LOGGER.warn("Void memory template not found: {}", id);
            player.method_43496(class_2561.method_43469("beldavel.memory.template_missing", id.toString()));
            return null;
        }

        class_3499 template = maybeTemplate.get();
        class_2382 size = template.method_15160();
        int preferredY = (int) Math.floor(player.method_23318());

        for (int attempt = 0; attempt < 36; attempt++) {
            int x = anchor.method_10263() + RANDOM.nextInt(25) - 12;
            int z = anchor.method_10260() + RANDOM.nextInt(25) - 12;
            // floorDiv keeps negative coordinates in the right chunk: x = -1 maps to chunk -1, not
            // 0.
            world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));

            class_2338 surface = findSafeSurface(world, x, preferredY, z);
            int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
            class_2338 origin = new class_2338(x - (size.method_10263() / 2), y, z - (size.method_10260() / 2));

            if (placeMemoryTemplate(world, template, origin, size)) {
                return origin;
            }
        }

        class_2338 fallbackSurface = findSafeSurface(world, anchor.method_10263(), preferredY, anchor.method_10260());
        int fallbackY = fallbackSurface != null ? fallbackSurface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
        class_2338 fallback = new class_2338(anchor.method_10263() - (size.method_10263() / 2), fallbackY, anchor.method_10260() - (size.method_10260() / 2));
        if (placeMemoryTemplate(world, template, fallback, size)) {
            return fallback;
        }
        return null;
    }

    /**
     * Debug placement at eight fixed offsets 18..24 blocks out, without rotation.
     */
    private class_2338 tryPlaceVoidMemoryStructureNearPlayer(class_3222 player, class_3218 world, String templateId) {
        class_2960 id = class_2960.method_60655(MOD_ID, templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isEmpty()) {
            LOGGER.warn("Void memory template not found (debug): {}", id);
            player.method_43496(class_2561.method_43469("beldavel.memory.template_missing", id.toString()));
            return null;
        }

        class_3499 template = maybeTemplate.get();
        class_2382 size = template.method_15160();
        class_2338 playerPos = player.method_24515();
        int preferredY = (int) Math.floor(player.method_23318());

        int[][] offsets = {
                {18, 0}, {-18, 0}, {0, 18}, {0, -18},
                {24, 10}, {-24, 10}, {24, -10}, {-24, -10}
        };

        for (int[] offset : offsets) {
            int centerX = playerPos.method_10263() + offset[0];
            int centerZ = playerPos.method_10260() + offset[1];
            world.method_8497(Math.floorDiv(centerX, 16), Math.floorDiv(centerZ, 16));
                 class_2338 surface = findSafeSurface(world, centerX, preferredY, centerZ);
                 int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
                 class_2338 origin = new class_2338(centerX - (size.method_10263() / 2), y, centerZ - (size.method_10260() / 2));

            if (placeMemoryTemplate(world, template, origin, size, class_2470.field_11467)) {
                return origin;
            }
        }

        return null;
    }

    private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size) {
    return placeMemoryTemplate(world, template, origin, size, randomTemplateRotation());
    }

    private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size, class_2470 rotation) {
        forceLoadTemplateChunks(world, origin, size);
        class_3492 settings = new class_3492()
                .method_15123(rotation)
                .method_15125(class_2415.field_11302)
                .method_15133(false)
                .method_16184(class_3793.field_16718);
        return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
    }

    /**
     * Touches every chunk from 2 blocks before the origin to size + 8 past it; for example, origin
     * x 100 and size 10 cover chunks 6..7.
     */
    private void forceLoadTemplateChunks(class_3218 world, class_2338 origin, class_2382 size) {
        int spanX = size.method_10263() + 8;
        int spanZ = size.method_10260() + 8;
        int minChunkX = Math.floorDiv(origin.method_10263() - 2, 16);
        int maxChunkX = Math.floorDiv(origin.method_10263() + spanX, 16);
        int minChunkZ = Math.floorDiv(origin.method_10260() - 2, 16);
        int maxChunkZ = Math.floorDiv(origin.method_10260() + spanZ, 16);

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                world.method_8497(chunkX, chunkZ);
            }
        }
    }

    private class_2470 randomTemplateRotation() {
        return switch (RANDOM.nextInt(4)) {
            case 1 -> class_2470.field_11463;
            case 2 -> class_2470.field_11464;
            case 3 -> class_2470.field_11465;
            default -> class_2470.field_11467;
        };
    }

    private class_1799 createMemoryFragmentStack(int fragmentId) {
        class_1799 stack = new class_1799(MEMORY_FRAGMENT);
        stack.method_57379(class_9334.field_49631, class_2561.method_43469("beldavel.memory.fragment.named", fragmentId + 1, VOID_FRAGMENT_TARGET));
        return stack;
    }

    private int pickMissingFragment(int mask) {
        int[] missing = new int[4];
        int count = 0;
        for (int i = 0; i < 4; i++) {
            if ((mask & (1 << i)) == 0) {
                missing[count++] = i;
            }
        }
        if (count == 0) {
            return -1;
        }
        return missing[RANDOM.nextInt(count)];
    }

    private String randomFriendKey() {
        return FRIEND_KEYS[RANDOM.nextInt(FRIEND_KEYS.length)];
    }

    /**
     * The NightOwl and StoneFox names each have two keys; anything unknown shows as "Ashfinch".
     */
    private String friendDisplayName(String friendKey) {
        if ("corvel7".equals(friendKey)) {
            return "Corvel7";
        }
        if ("tidemarrow".equals(friendKey)) {
            return "Tidemarrow";
        }
        if ("nightowl".equals(friendKey) || "alder_player".equals(friendKey)) {
            return "NightOwl";
        }
        if ("stonefox".equals(friendKey) || "birch_player".equals(friendKey)) {
            return "StoneFox";
        }
        if ("pinecrow".equals(friendKey)) {
            return "PineCrow";
        }
        if ("beldavel_norm".equals(friendKey)) {
            return "Beldavel";
        }
        return "Ashfinch";
    }

    /**
     * Broadcasts to every player in the world, unlike sendFriendChatToPlayer.
     */
    private void sendFriendChat(class_3218 world, String friendKey, class_2561 message) {
        String prefix = "<" + friendDisplayName(friendKey) + "> ";
        class_2561 full = class_2561.method_43470(prefix).method_10852(message);
        for (class_3222 player : world.method_18456()) {
            player.method_43496(full);
        }
    }

    private void sendFriendChatToPlayer(class_3222 player, String friendKey, class_2561 message) {
        String prefix = "<" + friendDisplayName(friendKey) + "> ";
        player.method_43496(class_2561.method_43470(prefix).method_10852(message));
    }

    private void broadcastYellowServerLine(MinecraftServer server, String line) {
        if (server == null || line == null || line.isBlank()) {
            return;
        }
        class_2561 text = class_2561.method_43470(line).method_27692(class_124.field_1054);
        for (class_3222 online : server.method_3760().method_14571()) {
            online.method_43496(text);
        }
    }

    /**
     * Server-wide fake leave lines, styled like the join line.
     */
    private void announceFinalVictoryLeaves(MinecraftServer server) {
        broadcastYellowServerLine(server, "Beldavel left the game");
        broadcastYellowServerLine(server, "Ashfinch left the game");
        broadcastYellowServerLine(server, "Corvel7 left the game");
        broadcastYellowServerLine(server, "Tidemarrow left the game");
    }

    /**
     * Global cooldown maps tick once per server tick before any player is handled. Players are
     * iterated over a copy of the list.
     */
    void onTick(MinecraftServer server) {
        tickVillageMobCooldowns();
        tickPhantomChestMarkers();
        tickVoidGateCooldowns();
        tickDelayedHunterBuildLag(server);
        tickActionEventCooldowns();
        tickBossSceneCooldowns();

        List<class_3222> playersSnapshot = new ArrayList<>(server.method_3760().method_14571());
        for (class_3222 player : playersSnapshot) {
            UUID playerId = player.method_5667();
            class_3218 world = player.method_51469();
            BeldavelProgressData progress = BeldavelProgressData.get(world);
            BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

            // The consent prompt and advancement sync run before the gate check, so they also
            // happen on a teleport tick.
            maybeSendPcAwareConsentPrompt(player, world, progress, entry);
            syncStoryAdvancements(player, entry);

            // The gate check comes before the final-boss branch below. That way the return gate
            // still works after the finale timeline has already set finalBossDefeated.
            if (tryEnterVoidGate(player, playerId)) continue;

            // After the final, only post-final cleanup runs each tick.
            if (entry.finalBossDefeated) {
                unlockPostFinalState(player, world, progress, entry);
                stopPostFinalEvents(playerId, world, server);
                continue;
            }

            // Books carried in the inventory count as discoveries, both inside and outside the
            // void.
            syncMemoryProgressFromInventory(player, world, progress, entry);
            checkInsideConsciousnessAdvancement(player);
            tickFalseMemoryCurse(player, world, playerId);

            // In the void only the mindscape runs, and overworld events are torn down every tick.
            if (isVoidDimension(world)) {
                lastVoidPositions.put(playerId, player.method_24515());
                clearRegularEventsForVoid(playerId, server.method_30002());
                tickVoidMindscape(player, world, playerId, progress, entry);
                continue;
            }
            // Outside the void, void-only state is dropped every tick.
            clearVoidEncounter(playerId, world, false);
            clearVoidFinaleState(playerId, world);
            voidNoProgressTicks.remove(playerId);
            voidLastFragmentCount.remove(playerId);
            voidPressurePulseCooldowns.remove(playerId);

            PlayerState state = playerStates.computeIfAbsent(playerId, k -> new PlayerState());
            state.update(player);

            tickLegacyAlphaBetaVibe(player, world, playerId);
            updateParanoiaTurnScore(player, playerId);
            updatePassiveParanoia(player, world, playerId, progress, entry);
            tickParanoiaFootstepSequence(player, world, playerId);
            handleSleepActionTrigger(player, world, playerId, progress, entry);
            tickStalkerHardTimeout(playerId);
            tickFakeHunterLifetime(player, world, playerId);
            // An active home boss scene takes over the tick.
            if (tickHomeBossScene(player, world, playerId, entry, progress)) continue;
            if (activeBossFights.containsKey(playerId)) {
                BeldavelBossWorld bossFight = activeBossFights.get(playerId);
                class_3218 bossWorldLevel = player.method_51469();
                // Dying (method_29504) or leaving the arena aborts the fight. Failing the second
                // encounter re-arms the void boss.
                boolean playerFailedFight = player.method_29504() || !bossFight.isPlayerInArena(player);
                if (playerFailedFight) {
                    bossFight.abort(bossWorldLevel);
                    activeBossFights.remove(playerId);
                    if (bossFight.isSecondEncounter()) {
                        entry.voidBossReady = true;
                        entry.voidBossMarkerPlaced = false;
                    }
                    progress.method_80();
                    continue;
                }

                try {
                    boolean alive = bossFight.tick(player, bossWorldLevel);
                    if (!alive) {
                        activeBossFights.remove(playerId);
                        if (bossFight.isDefeated()) {
                            if (bossFight.isSecondEncounter()) {
                                entry.finalBossDefeated = true;
                                LOGGER.info("Final boss defeated by {}", player.method_5477().getString());
                            } else {
                                entry.netherBossDefeated = true;
                                entry.voidBossReady = false;
                                entry.voidBossMarkerPlaced = false;
                                LOGGER.info("Nether boss defeated by {}", player.method_5477().getString());
                            }
                            progress.method_80();
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Boss fight tick error: {}", e.getMessage());
                    bossFight.abort(bossWorldLevel);
                    activeBossFights.remove(playerId);
                }
                continue;
            }
            updateVillageTheftWatch(player, world, progress, entry);
            handleVillageHostility(player, world, playerId, entry);

            // An active clone takes over the tick until it ends or throws.
            if (activeClones.containsKey(playerId)) {
                BeldavelPlayerClone clone = activeClones.get(playerId);
                try {
                    boolean alive = clone.tick(player, world);
                    if (!alive) activeClones.remove(playerId);
                } catch (Exception e) {
                    LOGGER.error("Clone tick error: {}", e.getMessage());
                    activeClones.remove(playerId);
                }
                continue;
            }

            // The first night counts as passed from world day 1.
            if (!entry.firstNightPassed) {
                long worldDay = world.method_8532() / 24000L;
                if (worldDay >= 1L) {
                    entry.firstNightPassed = true;
                    progress.method_80();
                }
            }

            class_2338 bedPos = player.method_26280();
            boolean hasBedAnchor = bedPos != null;

            if (!entry.firstNightPassed) {
                continue;
            }

            // Without a bed spawn nothing else runs. A sleep hint repeats every 2200..3199 ticks,
            // the first after 1000.
            if (!hasBedAnchor) {
                int hint = bedHintTimer.getOrDefault(playerId, 1000);
                if (--hint <= 0) {
                    player.method_43496(class_2561.method_43471("beldavel.system.sleep_hint"));
                    bedHintTimer.put(playerId, 2200 + RANDOM.nextInt(1000));
                } else {
                    bedHintTimer.put(playerId, hint);
                }
                continue;
            }

            boolean inCreative    = player.field_13974.method_14257() == class_1934.field_9220;
            boolean wasInCreative = wasCreative.getOrDefault(playerId, false);
            // Switching into creative triggers one screamer and a warning. wasCreative is updated
            // afterwards, so only the transition counts.
            if (inCreative && !wasInCreative && !hasActiveStalker(playerId)) {
                player.method_43496(class_2561.method_43471("beldavel.system.creative_warning"));
                player.method_6092(new class_1293(class_1294.field_5919,  60,  0, false, false));
                player.method_6092(new class_1293(class_1294.field_5911, 200,   0, false, false));
                BeldavelStalker stalker = new BeldavelStalker();
                stalker.spawnScreamer(player, world);
                registerStalkerForPlayer(playerId, stalker);
            }
            wasCreative.put(playerId, inCreative);

            float dayScale = getDayMultiplier(player, playerId);

            int stage = getThreatStage(playerId);
            boolean safeZone = isInSafeZone(player, world, entry);
            trySpawnHomeVoidGate(player, world, playerId, progress, entry);
            tickHumanBreakthroughMessages(player, world, playerId, entry, stage, safeZone);
            tickPcIdentityMessages(player, world, playerId, entry, stage);
            tickDayLightning(player, world, playerId, stage, safeZone);
            int stress = updateStress(player, world, playerId, state, entry, stage, safeZone);
            tickComputerErrors(player, world, playerId, progress, entry, stage, stress);
            tickWorldCorruption(player, world, playerId, entry, stage, stress, safeZone);
            tickGhostMiner(player, world, playerId, entry, stage, stress, safeZone);
            // stressScale runs from 0.75 at stress 0 to 1.30 at stress 100, times 0.75 in safe
            // zones. dangerLevel can exceed 1: day 20 (1.0) with multiplier 1.2 and stress 100
            // gives 1.56.
            float stressScale = 0.75F + (stress / 100.0F) * 0.55F;
            if (safeZone) stressScale *= 0.75F;
            float dangerLevel = getDangerLevel(world) * dayScale * stressScale;
            tickDirectorPacing(playerId, stage, stress, hasActiveStalker(playerId) || activeClones.containsKey(playerId));
            updateLoreProgress(player, progress, entry);
            handleParanoiaThresholdEvents(player, world, playerId, entry, stage);
            if (tryTriggerParanoiaBossScene(player, world, playerId, entry, stage, stress, safeZone)) continue;
            // Clone chance per tick is 0.0032 at stage 4 and 0.0016 below when the director can
            // strike, else 0.0005.
            if (stage >= 2 && stress >= 35 && !activeClones.containsKey(playerId) && !hasActiveStalker(playerId)) {
                float cloneChance = canDirectorStrike(playerId) ? (stage >= 4 ? 0.0032F : 0.0016F) : 0.0005F;
                if (RANDOM.nextFloat() < cloneChance) {
                    spawnCloneForPlayer(player, false, pickEventCloneMode(stage));
                    addStress(playerId, 8);
                    markDirectorStrike(playerId, stage, false);
                    continue;
                }
            }

            if (stage >= 1) {
                handleBeldavelHome(player, playerId, stage);
                BeldavelSignPlacer.tryPlaceSign(player, world);
            }

            handleBreathing(player, state, world, playerId);
            if (handleAfkPunishment(player, world, playerId, progress, entry)) continue;
            if (tickMultiplayerControlLoss(player, world, playerId, stage, stress, safeZone)) continue;

            if (stage >= 1) {
                handleDisc11(player, world, playerId, stage);
                handleHaunting(player, world, playerId, dangerLevel, stage, stress, safeZone, entry);
            } else {
                handleHaunting(player, world, playerId, dangerLevel, stage, stress, safeZone, entry);
            }

            tickAmbientPresenceEvents(player, world, playerId, entry, stage, safeZone, stress);
            tickUnstableWatcherEvents(player, world, playerId, entry, stage, safeZone);
            tickMobAnomalyEvents(player, world, playerId, stage, entry.paranoiaLevel);

            if (stage >= 2) {
                handlePhantomChests(player, world, playerId, stage);
                handleStructures(player, world, playerId, stage);
                handleWatchTower(player, world, playerId, stage);
            }
            if (stage >= 3) handleVillageScan(player, world, playerId, stage);

            // While a stalker is active, nothing later in the tick runs.
            if (hasActiveStalker(playerId)) {
                BeldavelStalker stalker = activeStalkers.get(playerId);
                trackParanoiaFromStalker(player, world, playerId, progress, entry, stalker);
                try {
                    boolean alive = stalker.tick(player, world);

                    if (alive) {
                        checkBeldavelSeen(player, playerId);
                    }

                    if (!alive) {
                        clearStalkerForPlayer(playerId, true);
                        if (stage >= 2 && stalker.isScreamerType() && RANDOM.nextFloat() < (0.35F + stage * 0.10F)) {
                            ambushTimers.put(playerId, 80 - stage * 10 + RANDOM.nextInt(60));
                        } else if (stage >= 3 && stalker.isHunterType() && RANDOM.nextFloat() < 0.45F) {
                            ambushTimers.put(playerId, 70 + RANDOM.nextInt(90));
                        }
                        // After a stalker ends, the next spawn waits max(170, base - 220 *
                        // dangerLevel) + 0..219 ticks.
                        int cooldownBase = switch (stage) {
                            case 0 -> 500;
                            case 1 -> 950;
                            case 2 -> 620;
                            case 3 -> 420;
                            default -> 260;
                        };
                        int cooldown = (int) (cooldownBase - dangerLevel * 220);
                        spawnTimers.put(playerId, Math.max(170, cooldown) + RANDOM.nextInt(220));
                    }
                } catch (Exception e) {
                    LOGGER.error("Stalker tick error: {}", e.getMessage());
                    clearStalkerForPlayer(playerId, true);
                }
                continue;
            }

            // With no active stalker, the per-encounter flags are cleared every tick.
            clearStalkerForPlayer(playerId, false);

            if (trySpawnAmbush(player, world, playerId, dangerLevel, stage)) {
                addStress(playerId, 10);
                continue;
            }

            // Spawn countdown: base interval per stage, stretched in safe zones, biased by the director
            // and shortened by the danger level.
            int timerBase;
            switch (stage) {
                case 0 -> timerBase = 1500;
                case 1 -> timerBase = 1250;
                case 2 -> timerBase = 640;
                case 3 -> timerBase = 420;
                default -> timerBase = 250;
            }
            // Safe zones add 240 + 60 * stage ticks.
            if (safeZone) {
                timerBase += 240 + stage * 60;
            }
            timerBase = applyDirectorTimerBias(playerId, timerBase, stage);
            // The initial countdown is max(130, base - 180 * dangerLevel) + 0..159.
            int timer = spawnTimers.getOrDefault(playerId,
                    Math.max(130, (int) (timerBase - dangerLevel * 180.0F)) + RANDOM.nextInt(160));

            if (--timer <= 0) {
                float audioInsteadChance = switch (stage) {
                    case 0 -> 0.65F;
                    case 1 -> 0.58F;
                    case 2 -> 0.42F;
                    case 3 -> 0.30F;
                    default -> 0.24F;
                };
                if (safeZone) audioInsteadChance += 0.10F;
                // Audio-only chance is capped at 0.82. A fired audio event pushes the next try
                // 180..379 ticks out.
                if (RANDOM.nextFloat() < Math.min(0.82F, audioInsteadChance)
                        && triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.AUDIO, false, false)) {
                    spawnTimers.put(playerId, 180 + RANDOM.nextInt(200));
                    continue;
                }

                BeldavelStalker stalker = new BeldavelStalker();

                float random = RANDOM.nextFloat();
                float hunterChance;
                float screamerChance;

                // Example at stage 2, danger 0.5 and stress 50: hunter 0.05 + 0.04 + 0.0275 =
                // 0.1175, screamer 0.09 + 0.05 + 0.035 = 0.175. A roll below 0.1175 gives a
                // hunter, and one below 0.2925 a screamer.
                if (stage == 0) {
                    hunterChance = 0.00F;
                    screamerChance = 0.0015F + dangerLevel * 0.007F + (stress / 100.0F) * 0.005F;
                } else if (stage == 1) {
                    hunterChance = 0.015F + dangerLevel * 0.040F + (stress / 100.0F) * 0.025F;
                    screamerChance = 0.025F + dangerLevel * 0.060F + (stress / 100.0F) * 0.030F;
                } else if (stage == 2) {
                    hunterChance = 0.05F + dangerLevel * 0.08F + (stress / 100.0F) * 0.055F;
                    screamerChance = 0.09F + dangerLevel * 0.10F + (stress / 100.0F) * 0.07F;
                } else if (stage == 3) {
                    hunterChance = 0.10F + dangerLevel * 0.11F + (stress / 100.0F) * 0.075F;
                    screamerChance = 0.14F + dangerLevel * 0.12F + (stress / 100.0F) * 0.08F;
                } else {
                    hunterChance = 0.16F + dangerLevel * 0.13F + (stress / 100.0F) * 0.085F;
                    screamerChance = 0.18F + dangerLevel * 0.14F + (stress / 100.0F) * 0.09F;
                }

                if (safeZone) {
                    hunterChance *= 0.35F;
                    screamerChance *= 0.40F;
                }

                boolean hunter = random < Math.min(0.46F, hunterChance);
                boolean screamer = !hunter && random < Math.min(0.62F, hunterChance + screamerChance);
                boolean watcher = !hunter && !screamer;

                // Below stage 2 canTriggerHardEvent is false, so this roll never yields a hunter
                // there. Screamers at stage 0..1 are not gated by it.
                boolean allowHardEvent = canTriggerHardEvent(world, playerId, stage) && canDirectorStrike(playerId);
                if (hunter && !allowHardEvent) {
                    hunter = false;
                }
                if (screamer && stage >= 2 && !allowHardEvent) {
                    screamer = false;
                }
                watcher = !hunter && !screamer;
                if (watcher) {
                    // A watcher still spawns only with this stage-based probability; otherwise the
                    // next try is 180..359 ticks away.
                    float watcherSpawnGate = switch (stage) {
                        case 0 -> 0.18F;
                        case 1 -> 0.28F;
                        case 2 -> 0.54F;
                        case 3 -> 0.70F;
                        default -> 0.82F;
                    };
                    if (RANDOM.nextFloat() > watcherSpawnGate) {
                        spawnTimers.put(playerId, 180 + RANDOM.nextInt(180));
                        continue;
                    }
                }

                try {
                    if (screamer) {
                        stalker.spawnScreamer(player, world);
                        markHardEvent(world, playerId);
                        markDirectorStrike(playerId, stage, true);
                        addStress(playerId, 14);
                        LOGGER.info("Beldavel SCREAMER spawned. Danger:{} Day:{}",
                                dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    } else if (hunter) {
                        maybeApplyHunterFriendDisguise(stalker, stage);
                        stalker.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                        markHardEvent(world, playerId);
                        markDirectorStrike(playerId, stage, true);
                        addStress(playerId, 18);
                        LOGGER.info("Beldavel HUNTER spawned. Danger:{} Day:{}",
                                dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    } else {
                        stalker.spawn(player, world, false, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                        markDirectorStrike(playerId, stage, false);
                        addStress(playerId, 6);
                        LOGGER.info("Beldavel WATCHER spawned. Danger:{} Day:{}",
                                dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    }

                    if (!registerStalkerForPlayer(playerId, stalker)) {
                        spawnTimers.put(playerId, 260 + RANDOM.nextInt(240));
                        continue;
                    }

                    // Removed so the next countdown is drawn fresh after this stalker ends.
                    spawnTimers.remove(playerId);
                    if (screamer || hunter) {
                        world.method_8396(null, player.method_24515(),
                                BeldavelSounds.APPEAR, class_3419.field_15256, 0.03F, 0.90F);
                    } else if (stage >= 2) {
                        world.method_8396(null, player.method_24515(),
                                BeldavelSounds.APPEAR, class_3419.field_15256, 0.03F, 0.65F);
                    }

                } catch (Exception e) {
                    LOGGER.error("Beldavel spawn error: {}", e.getMessage());
                    spawnTimers.put(playerId, 260 + RANDOM.nextInt(240));
                }

            } else {
                spawnTimers.put(playerId, timer);
            }
        }
    }

    /**
     * Uses the bed spawn as anchor only within 1200 blocks, else the player's position. Debug
     * retries once closer to the player. Success also marks the first night as passed.
     */
    boolean runHomeSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        class_2338 playerPos = player.method_24515();
        class_2338 anchor = player.method_26280();
        if (anchor == null || !anchor.method_19771(playerPos, 1200D)) {
            anchor = playerPos;
            if (!debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelHomeSpawner.PlaceResult result = BeldavelHomeSpawner
                .tryPlaceNear(player, world, anchor, 96, 180, 56, true);
        if (debug && (result.status() != BeldavelHomeSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelHomeSpawner.tryPlaceNear(player, world, playerPos, 72, 140, 48, true);
        }

        if (result.status() == BeldavelHomeSpawner.Status.SUCCESS && result.origin() != null) {
            entry.homePlaced = true;
            entry.homePos = result.origin();
            entry.firstNightPassed = true;
            homeTimer.remove(playerId);
            progress.method_80();
            startLoreIntro(player, world, progress, entry);
            awardAdvancement(player, "home_found");
            if (debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.home_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelHomeSpawner.Status.TEMPLATE_MISSING) {
            player.method_43496(class_2561.method_43471("beldavel.system.home_template_missing"));
        } else if (debug) {
            player.method_43496(class_2561.method_43471("beldavel.system.home_spawn_failed"));
            player.method_43496(class_2561.method_43469("beldavel.system.home_spawn_failed_reason", result.status().name()));
        }

        // After a failure, handleBeldavelHome overwrites this retry delay with its own value.
        homeTimer.put(playerId, 500 + RANDOM.nextInt(600));
        return false;
    }

    /**
     * Anchor order: the bed within 2000 blocks, then the stored home, then the player's position.
     */
    boolean runWatchSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        class_2338 playerPos = player.method_24515();

        class_2338 anchor = player.method_26280();
        if (anchor == null || !anchor.method_19771(playerPos, 2000.0)) {
            anchor = (entry.homePos != null) ? entry.homePos : playerPos;
            if (entry.homePos == null && !debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelWatchSpawner.PlaceResult result = BeldavelWatchSpawner.tryPlaceNear(player, world, anchor, 32, 104, 84, true);
        if (debug && (result.status() != BeldavelWatchSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelWatchSpawner.tryPlaceNear(player, world, playerPos, 20, 72, 72, true);
        }

        if (result.status() == BeldavelWatchSpawner.Status.SUCCESS && result.origin() != null) {
            entry.watchPlaced = true;
            entry.watchPos = result.origin();
            watchTimer.remove(playerId);
            progress.method_80();
            if (debug) {
                player.method_43496(class_2561.method_43471("beldavel.system.watch_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelWatchSpawner.Status.TEMPLATE_MISSING) {
            player.method_43496(class_2561.method_43471("beldavel.system.watch_template_missing"));
        } else if (debug) {
            player.method_43496(class_2561.method_43471("beldavel.system.watch_spawn_failed"));
            player.method_43496(class_2561.method_43469("beldavel.system.watch_spawn_failed_reason", new Object[]{result.status().name()}));
        }
        watchTimer.put(playerId, 900 + RANDOM.nextInt(700));
        return false;
    }

    /**
     * Lore loot is ensured on every call; the intro flags and sound happen only once.
     */
    private void startLoreIntro(class_3222 player,
                                class_3218 world,
                                BeldavelProgressData progress,
                                BeldavelProgressData.Entry entry) {
        if (entry.homePos == null) {
            return;
        }
        class_2338 anchor = entry.homePos;
        BeldavelLore.ensureLoreLoot(world, anchor, player);
        if (entry.introTriggered) {
            return;
        }

        entry.introTriggered = true;
        entry.loreStage = Math.max(entry.loreStage, 1);
        progress.method_80();

        world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.75F, 0.5F);
    }

    /**
     * The lore stage rises to 2 on day 3 and to 3 on day 7, and is never lowered here.
     */
    private void updateLoreProgress(class_3222 player,
                                    BeldavelProgressData progress,
                                    BeldavelProgressData.Entry entry) {
        if (!entry.introTriggered) {
            return;
        }

        int days = daysSurvived.getOrDefault(player.method_5667(), 0);
        if (days >= 3 && entry.loreStage < 2) {
            entry.loreStage = 2;
            progress.method_80();
        }
        if (days >= 7 && entry.loreStage < 3) {
            entry.loreStage = 3;
            progress.method_80();
        }
    }

    /**
     * afkTicks grows while the player is calm and resets otherwise. After 600 calm ticks, a sound
     * plays every 40 ticks.
     */
    private void handleBreathing(class_3222 player, PlayerState state, class_3218 world, UUID playerId) {
        int afk = this.afkTicks.getOrDefault(playerId, 0);
        if (state.isCalm()) {
            afk++;
            if (afk > 600 && afk % 40 == 0) {
                world.method_8396(null, player.method_24515(), class_3417.field_14726, class_3419.field_15256, 0.15F, 0.6F);
            }
        } else {
            afk = 0;
        }
        this.afkTicks.put(playerId, afk);
    }

    /**
     * 6000 calm ticks (5 minutes) triggers a full reset that includes persistent story progress.
     * The reset also clears afkTicks, so it does not fire again on the next tick.
     */
    private boolean handleAfkPunishment(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        int afk = this.afkTicks.getOrDefault(playerId, 0);
        if (afk < 6000) {
            return false;
        }
        if (player.method_7325()) {
            return false;
        }
        player.method_43496(class_2561.method_43471("beldavel.afk.punish"));
        world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 0.85F, 0.6F);
        resetAllEventsForPlayer(player, world, playerId, progress, entry);
        BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_WINDOWS_ERROR_POPUP, 4);
        BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 20);
        return true;
    }

    /**
     * Stage 0 and stage 4+ use base 900. The interval is base..2 * base - 1.
     */
    private void handleDisc11(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 3 -> 1800;
            case 2 -> 3200;
            case 1 -> 5200;
            default -> 900;
        };
        int timer = this.disc11Timer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            world.method_8396(null, player.method_24515(), class_3417.field_14654.comp_349(), class_3419.field_15247, 0.25F + stage * 0.05F, 0.85F);
            this.disc11Timer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.disc11Timer.put(playerId, timer);
        }
    }

    /**
     * Places the home void gate once per story: in the overworld, with the home placed, the marker
     * not yet placed and the final not defeated.
     */
    private void trySpawnHomeVoidGate(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (world.method_27983() != class_1937.field_25179 || entry.voidBossMarkerPlaced || entry.finalBossDefeated || !entry.homePlaced) {
            this.homeVoidGateSpawnTimers.remove(playerId);
            return;
        }

        long days = world.method_8532() / 24000L;
        int stage = getThreatStage(playerId);
        boolean unlockedByProgress = days >= HOME_VOID_GATE_MIN_DAY && stage >= 2;
        if (!unlockedByProgress) {
            return;
        }

        net.minecraft.class_2338 homeAnchor = resolveHomeAnchorForVoidGate(player, world, entry);
        if (homeAnchor == null) {
            return;
        }

        // Only when the player is within 48 blocks of home
        if (player.method_24515().method_10262(homeAnchor) > 2304.0) {
            return;
        }

        // The first attempt comes 160..400 ticks after the player is in range. A failed search
        // retries after 240..580 ticks.
        int timer = this.homeVoidGateSpawnTimers.getOrDefault(playerId, 20 * (8 + RANDOM.nextInt(13)));
        timer--;
        if (timer > 0) {
            this.homeVoidGateSpawnTimers.put(playerId, timer);
            return;
        }

        net.minecraft.class_2338 gatePos = findHomeCenterVoidGatePos(world, homeAnchor);
        if (gatePos == null) {
            this.homeVoidGateSpawnTimers.put(playerId, 20 * (12 + RANDOM.nextInt(18)));
            return;
        }

        world.method_8652(gatePos, VOID_GATE_BLOCK.method_9564(), 3);
        world.method_8652(gatePos.method_10084(), net.minecraft.class_2246.field_10124.method_9564(), 3);
        entry.voidBossMarkerPlaced = true;
        progress.method_80();
        this.homeVoidGateSpawnTimers.remove(playerId);

        player.method_43496(class_2561.method_43471("beldavel.system.void_gate_home_spawned"));
        world.method_8396(null, gatePos, BeldavelSounds.AMBIENT, class_3419.field_15256, 0.22F, 0.65F);
    }

    /**
     * The bed counts only when its respawn world is this world.
     */
    private net.minecraft.class_2338 resolveHomeAnchorForVoidGate(class_3222 player,
                                                                   class_3218 world,
                                                                   BeldavelProgressData.Entry entry) {
        net.minecraft.class_2338 bed = player.method_26280();
        if (bed != null && player.method_26281() == world.method_27983()) {
            return bed;
        }
        return entry.homePos;
    }

    /**
     * Scans 17 by 17 by 6 around the anchor and keeps the most open cell. Openness outweighs
     * distance (x100), and ties go to the first cell found.
     */
    private net.minecraft.class_2338 findHomeCenterVoidGatePos(class_3218 world, net.minecraft.class_2338 anchor) {
        net.minecraft.class_2338 best = null;
        int bestScore = Integer.MIN_VALUE;

        for (int dy = -2; dy <= 3; dy++) {
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    net.minecraft.class_2338 pos = anchor.method_10069(dx, dy, dz);
                    if (!canPlaceHomeVoidGateAt(world, pos)) {
                        continue;
                    }
                    int openness = scoreRoomCenter(world, pos);
                    int distPenalty = Math.abs(dx) + Math.abs(dz);
                    int score = openness * 100 - distPenalty;
                    if (score > bestScore) {
                        bestScore = score;
                        best = pos.method_10062();
                    }
                }
            }
        }

        return best;
    }

    /**
     * The cell and the one above it must pass method_26215 or be field_31037; the cell may also
     * already hold a gate. The cell below must fail both method_26215 and method_51176.
     */
    private boolean canPlaceHomeVoidGateAt(class_3218 world, net.minecraft.class_2338 pos) {
        net.minecraft.class_2680 at = world.method_8320(pos);
        net.minecraft.class_2680 above = world.method_8320(pos.method_10084());
        net.minecraft.class_2680 below = world.method_8320(pos.method_10074());

        if (!(at.method_26215() || at.method_27852(net.minecraft.class_2246.field_31037) || at.method_27852(VOID_GATE_BLOCK))) {
            return false;
        }
        if (!(above.method_26215() || above.method_27852(net.minecraft.class_2246.field_31037))) {
            return false;
        }
        return !below.method_26215() && !below.method_51176();
    }

    /**
     * Favors centered spots. Distances 3, 3, 2 and 4 score 2 * 2 + 12 = 16. Each distance caps at
     * 6, so the maximum is 36.
     */
    private int scoreRoomCenter(class_3218 world, net.minecraft.class_2338 pos) {
        int north = distanceToWall(world, pos, class_2350.field_11043);
        int south = distanceToWall(world, pos, class_2350.field_11035);
        int west = distanceToWall(world, pos, class_2350.field_11039);
        int east = distanceToWall(world, pos, class_2350.field_11034);

        int min = Math.min(Math.min(north, south), Math.min(west, east));
        int sum = north + south + west + east;
        return min * 2 + sum;
    }

    /**
     * Counts up to 6 steps while both the body cell and the head cell stay open.
     */
    private int distanceToWall(class_3218 world, net.minecraft.class_2338 start, class_2350 dir) {
        int distance = 0;
        net.minecraft.class_2338 cursor = start;
        while (distance < 6) {
            cursor = cursor.method_10093(dir);
            net.minecraft.class_2680 body = world.method_8320(cursor);
            net.minecraft.class_2680 head = world.method_8320(cursor.method_10084());
            if (!(body.method_26215() || body.method_27852(net.minecraft.class_2246.field_31037))
                    || !(head.method_26215() || head.method_27852(net.minecraft.class_2246.field_31037))) {
                break;
            }
            distance++;
        }
        return distance;
    }

    /**
     * Placement is retried until it succeeds. Stage 1 waits 9000..17999 ticks; stage 4 waits
     * 1400..2799.
     */
    private void handleBeldavelHome(class_3222 player, UUID playerId, int stage) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (entry.homePlaced) {
            return;
        }

        int base = switch (stage) {
            case 1 -> 9000;
            case 2 -> 5000;
            case 3 -> 2800;
            default -> 1400;
        };
        int timer = this.homeTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            this.homeTimer.put(playerId, timer);
            return;
        }

        if (runHomeSpawnPipeline(player, false)) {
            this.homeTimer.remove(playerId);
            Beldavel.LOGGER.info("Beldavel home placed for {}", player.method_5477().getString());
        } else {
            this.homeTimer.put(playerId, 1000 + RANDOM.nextInt(1000));
        }
    }

    /**
     * The watch tower needs the home first.
     */
    private void handleWatchTower(class_3222 player, class_3218 world, UUID playerId, int stage) {
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        if (entry.watchPlaced) {
            return;
        }
        if (!entry.homePlaced) {
            return;
        }

        int base = switch (stage) {
            case 3 -> 8600;
            case 2 -> 14000;
            default -> 5200;
        };
        int timer = this.watchTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            this.watchTimer.put(playerId, timer);
            return;
        }

        if (runWatchSpawnPipeline(player, false)) {
            this.watchTimer.remove(playerId);
            Beldavel.LOGGER.info("Beldavel watch tower placed for {}", player.method_5477().getString());
        } else {
            this.watchTimer.put(playerId, 1500 + RANDOM.nextInt(900));
        }
    }

    /**
     * Story sites come first. A trap house follows when no site was placed, or on a 45% roll.
     */
    private void handleStructures(class_3222 player, class_3218 world, UUID playerId, int stage) {
        if (world.method_27983() != class_1937.field_25179) {
            return;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        int base = switch (stage) {
            case 3 -> 7200;
            case 2 -> 12000;
            default -> 4200;
        };
        int timer = this.structureTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            boolean storyPlaced = false;
            if (stage >= 1) {
                BeldavelOverworldMemorySystem.SpawnResult result = BeldavelOverworldMemorySystem.trySpawnNextSite(player, world, progress, entry, stage, false);
                storyPlaced = result.status() == BeldavelOverworldMemorySystem.SpawnStatus.SUCCESS;
                if (storyPlaced && result.siteId() != null) {
                    player.method_43496(class_2561.method_43469("beldavel.story.site.spawned",
                            new Object[]{class_2561.method_43471(BeldavelOverworldMemorySystem.displayKey(result.siteId()))}));
                }
            }
            if (!storyPlaced || RANDOM.nextFloat() < 0.45F) {
                BeldavelTrapHouse.tryPlace(player, world);
            }
            this.structureTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.structureTimer.put(playerId, timer);
        }
    }

    private void handlePhantomChests(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 3 -> 2200;
            case 2 -> 3800;
            default -> 900;
        };
        int timer = this.chestTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            net.minecraft.class_2338 placedChest = BeldavelPhantomChest.tryPlace(player, world);
            if (placedChest != null) {
                markPhantomChest(world, placedChest);
            }
            this.chestTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.chestTimer.put(playerId, timer);
        }
    }

    private void handleVillageScan(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = stage >= 4 ? 160 : 340;
        int timer = this.villageScanTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            BeldavelVillageTrap.scanAndTrap(player, world);
            this.villageScanTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            this.villageScanTimer.put(playerId, timer);
        }
    }

    /**
     * Records the inventory item count. Any increase within 120 ticks while the player stays
     * within 16 blocks counts as theft.
     */
    void registerVillageContainerInteraction(class_3222 player, net.minecraft.class_2338 containerPos) {
        this.villageTheftWatch.put(player.method_5667(),
                new VillageTheftWatch(countInventoryItems(player), containerPos.method_10062(), 120));
    }

    /**
     * Always updates the crime center and dimension. The mark, theft event and alert happen only
     * once.
     */
    private void markVillageTheft(class_3222 player, class_3218 world, net.minecraft.class_2338 containerPos, boolean playAlert) {
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        this.villageCrimeCenter.put(playerId, containerPos.method_10062());
        this.villageCrimeDimension.put(playerId, world.method_27983());

        if (entry.villageThief) {
            return;
        }

        entry.villageThief = true;
        progress.method_80();
        // debugBypass is true, so theft neither waits for nor sets the global action cooldown.
        triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.THEFT, true, true);

        if (playAlert) {
            player.method_43496(class_2561.method_43471("beldavel.system.village_thief_marked"));
            world.method_8396(null, player.method_24515(), class_3417.field_15008, class_3419.field_15254, 0.9F, 0.7F);
        }
    }

    private void updateVillageTheftWatch(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        UUID playerId = player.method_5667();
        if (entry.villageThief) {
            this.villageTheftWatch.remove(playerId);
            return;
        }

        VillageTheftWatch watch = this.villageTheftWatch.get(playerId);
        if (watch == null) {
            return;
        }

        watch.tick();
        if (watch.ticksLeft() <= 0 || !player.method_24515().method_19771(watch.containerPos(), 16.0)) {
            this.villageTheftWatch.remove(playerId);
            return;
        }

        int currentItems = countInventoryItems(player);
        if (currentItems <= watch.inventoryBaseline()) {
            return;
        }

        this.villageTheftWatch.remove(playerId);
        markVillageTheft(player, world, watch.containerPos(), true);
    }

    /**
     * Applies within 72 blocks of the crime center, in the same dimension, to mobs in a ±34 by ±8
     * box. Beyond 10 blocks they freeze facing the player, within 10 they pursue, and within 3
     * they try to hit. Owned class_1321 mobs are skipped.
     */
    private void handleVillageHostility(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
        if (!entry.villageThief) {
            return;
        }

        net.minecraft.class_2338 crimeCenter = this.villageCrimeCenter.get(playerId);
        class_5321<class_1937> crimeDimension = this.villageCrimeDimension.get(playerId);
        if (crimeCenter == null || crimeDimension == null || world.method_27983() != crimeDimension) {
            return;
        }

        boolean nearCrimeScene = player.method_24515().method_19771(crimeCenter, 72.0);
        if (!nearCrimeScene) {
            return;
        }

        class_238 area = player.method_5829().method_1009(34.0, 8.0, 34.0);
        java.util.List<class_1308> nearby = world.method_8390(class_1308.class, area, class_1309::method_5805);

        for (class_1308 mob : nearby) {
            if (mob instanceof class_1321 tamed && tamed.method_6171(player)) {
                continue;
            }
            double distanceSq = mob.method_5858(player);
            if (distanceSq > 100.0) {
                freezeVillageMob(mob, player);
                continue;
            }
            awakenVillageMob(mob, player);
            if (distanceSq <= 9.0) {
                tryVillageMobHit(mob, player);
            }
        }
    }

    private void freezeVillageMob(class_1308 mob, class_3222 player) {
        mob.method_5942().method_6340();
        mob.method_5980(null);
        mob.method_18799(net.minecraft.class_243.field_1353);
        mob.method_5988().method_6226(player, 70.0F, 40.0F);
    }

    private void awakenVillageMob(class_1308 mob, class_3222 player) {
        mob.method_5988().method_6226(player, 85.0F, 50.0F);
        mob.method_5980(player);
        mob.method_5942().method_6335(player, 0.85);
    }

    /**
     * Per-mob cooldown is 40 ticks and per-player cooldown 12. Damage is the attribute value times
     * 0.35, clamped to 1..2.5; for example, 5 gives 1.75.
     */
    private void tryVillageMobHit(class_1308 mob, class_3222 player) {
        UUID mobId = mob.method_5667();
        if (this.villageMobHitCooldown.getOrDefault(mobId, 0) > 0) {
            return;
        }

        UUID playerId = player.method_5667();
        if (this.villagePlayerHitCooldown.getOrDefault(playerId, 0) > 0) {
            return;
        }

        double baseDamage = 1.0;
        if (mob.method_6127().method_45331(class_5134.field_23721)) {
            baseDamage = Math.min(2.5, Math.max(1.0, mob.method_45325(class_5134.field_23721) * 0.35));
        }
        float damage = (float) baseDamage;

        if (player.method_5643(mob.method_48923().method_48812(mob), damage)) {
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15115, class_3419.field_15251, 0.8F, 0.9F);
        }

        this.villageMobHitCooldown.put(mobId, 40);
        this.villagePlayerHitCooldown.put(playerId, 12);
    }

	private void tickVillageMobCooldowns() {
		tickCooldownMap(villageMobHitCooldown);
		tickCooldownMap(villagePlayerHitCooldown);
	}

	// A village is assumed when villagers or iron golems are near, or a bell stands among enough beds.
	boolean isVillageArea(class_3218 world, class_2338 center) {
		class_238 area = new class_238(center).method_1009(40.0, 12.0, 40.0);
		if (!world.method_18467(class_1646.class, area).isEmpty()) {
			return true;
		}
		if (!world.method_18467(class_1439.class, area).isEmpty()) {
			return true;
		}

		int beds = 0;
		boolean bell = false;
		// Samples every 4th block on x and z and every 2nd on y; only cells on that grid are seen.
		for (int x = -24; x <= 24; x += 4) {
			for (int z = -24; z <= 24; z += 4) {
				for (int y = -6; y <= 6; y += 2) {
					class_2680 state = world.method_8320(center.method_10069(x, y, z));
					if (state.method_27852(class_2246.field_16332)) {
						bell = true;
					}
					if (state.method_26204() instanceof class_2244) {
						beds++;
						if (bell && beds >= 3) {
							return true;
						}
					}
				}
			}
		}
		return bell && beds >= 2;
	}

	/**
	 * Sum of stack counts over all slots.
	 */
	private int countInventoryItems(class_3222 player) {
		int total = 0;
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			total += player.method_31548().method_5438(i).method_7947();
		}
		return total;
	}

	/**
	 * The yaw change wraps across ±180, so 350 to 10 is 20 degrees. A turn over 28 degrees in one
	 * tick adds 8 (cap 100); otherwise the score decays by 1.
	 */
	private void updateParanoiaTurnScore(class_3222 player, UUID playerId) {
		float currentYaw = player.method_36454();
		Float lastYaw = paranoiaLastYaw.get(playerId);
		if (lastYaw == null) {
			paranoiaLastYaw.put(playerId, currentYaw);
			paranoiaTurnScores.putIfAbsent(playerId, 0);
			return;
		}

		float delta = Math.abs(currentYaw - lastYaw);
		if (delta > 180f) {
			delta = 360f - delta;
		}

		int score = paranoiaTurnScores.getOrDefault(playerId, 0);
		if (delta > 28f) {
			score = Math.min(100, score + 8);
		} else {
			score = Math.max(0, score - 1);
		}
		paranoiaLastYaw.put(playerId, currentYaw);
		paranoiaTurnScores.put(playerId, score);
	}

	private void updatePassiveParanoia(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		long time = world.method_8510();
		long dayTime = world.method_8532() % 24000L;
		boolean isNight = dayTime >= 13000L && dayTime <= 23000L;
		if (isNight && isPlayerAloneAtNight(player, world)) {
			int nightTimer = paranoiaNightTimers.getOrDefault(playerId, PARANOIA_NIGHT_INTERVAL) - 1;
			if (nightTimer <= 0) {
				applyParanoiaDelta(progress, entry, 1, time, false);
				nightTimer = PARANOIA_NIGHT_INTERVAL;
			}
			paranoiaNightTimers.put(playerId, nightTimer);
		} else {
			paranoiaNightTimers.put(playerId, PARANOIA_NIGHT_INTERVAL);
		}

		if (!isNight) {
			int dayTimer = paranoiaDayTimers.getOrDefault(playerId, PARANOIA_DAY_INTERVAL) - 1;
			if (dayTimer <= 0) {
				applyParanoiaDelta(progress, entry, -2, time, false);
				dayTimer = PARANOIA_DAY_INTERVAL;
			}
			paranoiaDayTimers.put(playerId, dayTimer);
		} else {
			paranoiaDayTimers.put(playerId, PARANOIA_DAY_INTERVAL);
		}
	}

	/**
	 * Alone means no other player in this world within 64 blocks.
	 */
	private boolean isPlayerAloneAtNight(class_3222 player, class_3218 world) {
		for (class_3222 other : world.method_18456()) {
			if (other.method_5667().equals(player.method_5667())) {
				continue;
			}
			if (other.method_5858(player) < 64 * 64) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Paranoia 20+ gives footsteps every 800..2400 ticks, 40+ a 15% clone roll every 2400 ticks,
	 * and 80+ UI glitches every 2400..4800 ticks.
	 */
	private void handleParanoiaThresholdEvents(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage) {
		int paranoia = entry.paranoiaLevel;
		if (paranoia >= 20 && !hasActiveStalker(playerId)) {
			int stepTimer = paranoiaFootstepTimers.getOrDefault(playerId, 800 + RANDOM.nextInt(1601)) - 1;
			if (stepTimer <= 0) {
				startParanoiaFootstepSequence(player, playerId);
				stepTimer = 800 + RANDOM.nextInt(1601);
			}
			paranoiaFootstepTimers.put(playerId, stepTimer);
		} else {
			paranoiaFootstepTimers.remove(playerId);
			paranoiaFootstepSequences.remove(playerId);
		}

		if (paranoia >= 40 && !hasActiveStalker(playerId) && !activeClones.containsKey(playerId) && !isDirectorQuiet(playerId)) {
			int cloneTimer = paranoiaCloneTimers.getOrDefault(playerId, 2400) - 1;
			if (cloneTimer <= 0) {
				if (RANDOM.nextFloat() < 0.15f && trySpawnParanoiaClone(player, world, playerId)) {
					addStress(playerId, 5 + Math.max(0, stage - 1));
					markDirectorStrike(playerId, stage, false);
				}
				cloneTimer = 2400;
			}
			paranoiaCloneTimers.put(playerId, cloneTimer);
		} else {
			paranoiaCloneTimers.remove(playerId);
		}

		if (paranoia >= 80) {
			int glitchTimer = paranoiaGlitchTimers.getOrDefault(playerId, 2400 + RANDOM.nextInt(2401)) - 1;
			if (glitchTimer <= 0) {
				triggerMinorUiGlitch(player, world, playerId, stage);
				glitchTimer = 2400 + RANDOM.nextInt(2401);
			}
			paranoiaGlitchTimers.put(playerId, glitchTimer);
		} else {
			paranoiaGlitchTimers.remove(playerId);
		}
	}

	/**
	 * Within 25 blocks a stalker adds 8 paranoia once per encounter, and 12 more the first time it
	 * is behind the player. Both flags are cleared with the stalker.
	 */
	private void trackParanoiaFromStalker(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry, BeldavelStalker stalker) {
		if (stalker == null || !stalker.isActive()) {
			return;
		}

		class_243 stalkerPos = stalker.getPosition();
		if (stalkerPos == null) {
			return;
		}

		if (player.method_19538().method_1025(stalkerPos) > 25 * 25) {
			return;
		}

		long tick = world.method_8510();
		if (!paranoiaStalkerSeen.getOrDefault(playerId, false)) {
			applyParanoiaDelta(progress, entry, 8, tick, true);
			paranoiaStalkerSeen.put(playerId, true);
		}
		if (!paranoiaStalkerBehind.getOrDefault(playerId, false) && isStalkerBehindPlayer(player, stalkerPos)) {
			applyParanoiaDelta(progress, entry, 12, tick, true);
			paranoiaStalkerBehind.put(playerId, true);
		}
	}

	/**
	 * Behind means the angle between the look direction and the direction to the stalker exceeds
	 * 120 degrees (dot below -0.5).
	 */
	private boolean isStalkerBehindPlayer(class_3222 player, class_243 stalkerPos) {
		class_243 look = player.method_5720().method_1029();
		class_243 toStalker = stalkerPos.method_1020(player.method_33571()).method_1029();
		return look.method_1026(toStalker) < -0.5;
	}

	/**
	 * Placed 2..5 blocks behind the player along the look direction, at the player's height.
	 */
	void playParanoiaFootstep(class_3222 player, class_3218 world) {
		class_243 look = player.method_5720().method_1029();
		double distance = 2.0 + RANDOM.nextDouble() * 3.0;
		class_243 fromBehind = player.method_19538().method_1020(look.method_1021(distance));
		class_2338 soundPos = class_2338.method_49637(fromBehind.field_1352, player.method_23318(), fromBehind.field_1350);
		world.method_8396(null, soundPos, BeldavelSounds.AMBIENT, class_3419.field_15256, 0.13f, 0.58f + RANDOM.nextFloat() * 0.15f);
	}

	/**
	 * One sequence at a time: 1..3 steps, the first after 1..5 ticks, then one every 3..8 ticks.
	 */
	void startParanoiaFootstepSequence(class_3222 player, UUID playerId) {
		if (paranoiaFootstepSequences.containsKey(playerId)) {
			return;
		}

		int steps = 1 + RANDOM.nextInt(3);
		int firstDelay = 1 + RANDOM.nextInt(5);
		paranoiaFootstepSequences.put(playerId, new FootstepSequence(steps, firstDelay, player.method_36454()));
	}

	private void tickParanoiaFootstepSequence(class_3222 player, class_3218 world, UUID playerId) {
		FootstepSequence sequence = paranoiaFootstepSequences.get(playerId);
		if (sequence == null) {
			return;
		}

		// Turning around sharply cancels the remaining steps.
		float yaw = player.method_36454();
		if (Math.abs(wrapDegrees(yaw - sequence.lastYaw())) > 32f) {
			paranoiaFootstepSequences.remove(playerId);
			return;
		}
		sequence.setLastYaw(yaw);

		sequence.decrementDelay();
		if (sequence.delayTicks() > 0) {
			return;
		}

		playParanoiaFootstep(player, world);
		sequence.decrementSteps();
		if (sequence.stepsLeft() <= 0) {
			paranoiaFootstepSequences.remove(playerId);
			return;
		}

		sequence.setDelayTicks(3 + RANDOM.nextInt(6));
	}

	/**
	 * Hides the hotbar for 20..27 ticks.
	 */
	void triggerMinorUiGlitch(class_3222 player, class_3218 world, UUID playerId, int stage) {
		int hideTicks = 20 + RANDOM.nextInt(8);
		BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, hideTicks);
		if (RANDOM.nextFloat() < 0.45f) {
			player.method_6092(new class_1293(class_1294.field_5916, 18 + stage * 4, 0, false, false));
		}
		world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(), class_3419.field_15256, 0.55f, 0.5f);
		addStress(playerId, 1 + Math.max(0, stage - 1));
	}

	/**
	 * Maps to -180..180: 370 gives 10, 190 gives -170 and -190 gives 170.
	 */
	private float wrapDegrees(float value) {
		float out = value % 360f;
		if (out >= 180f) out -= 360f;
		if (out < -180f) out += 360f;
		return out;
	}

	/**
	 * The echo lives 60..120 ticks at a spot 8..16 blocks away outside the view.
	 */
	boolean trySpawnParanoiaClone(class_3222 player, class_3218 world, UUID playerId) {
		class_2338 spawnPos = findOutsideFovPosition(player, world, 8.0, 16.0, 24, 0.25);
		if (spawnPos == null) {
			return false;
		}

		BeldavelPlayerClone clone = new BeldavelPlayerClone();
		int lifeTicks = 60 + RANDOM.nextInt(61);
		clone.spawnParanoiaEcho(player, world, spawnPos, lifeTicks);
		activeClones.put(playerId, clone);
		LOGGER.info("Paranoia clone spawned for {}", player.method_5477().getString());
		return true;
	}

	/**
	 * Picks random points on a ring. Math.max(1, ...) keeps a one-block spread when min and max
	 * are equal. The FOV test uses a point 1.6 above the found cell.
	 */
	private class_2338 findOutsideFovPosition(class_3222 player, class_3218 world, double minDistance, double maxDistance, int attempts, double thresholdDot) {
		class_243 base = player.method_19538();
		int startY = (int) player.method_23318();
		for (int i = 0; i < attempts; i++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2.0;
			double dist = minDistance + RANDOM.nextDouble() * Math.max(1.0, maxDistance - minDistance);
			int x = (int) Math.floor(base.field_1352 - Math.sin(angle) * dist);
			int z = (int) Math.floor(base.field_1350 + Math.cos(angle) * dist);
			class_2338 surface = findSafeSurface(world, x, startY, z);
			if (surface == null) {
				continue;
			}
			class_243 candidate = new class_243(surface.method_10263() + 0.5, surface.method_10264() + 1.6, surface.method_10260() + 0.5);
			if (FovUtils.isOutsideFov(player, candidate, thresholdDot)) {
				return surface;
			}
		}
		return null;
	}

	// Scans downward for a solid, non-liquid floor with two free blocks above it.
	private class_2338 findSafeSurface(class_3218 world, int x, int startY, int z) {
		// Scans 50 levels, from startY + 20 down to startY - 29, and returns the first valid feet
		// cell.
		for (int y = startY + 20; y > startY - 30; y--) {
			class_2338 below = new class_2338(x, y - 1, z);
			class_2338 feet = new class_2338(x, y, z);
			class_2338 head = new class_2338(x, y + 1, z);
			class_2680 belowState = world.method_8320(below);
			class_2680 feetState = world.method_8320(feet);
			class_2680 headState = world.method_8320(head);
			if (belowState.method_26215() || !belowState.method_51366() || belowState.method_51176()) {
				continue;
			}
			if (!feetState.method_26215() || !headState.method_26215()) {
				continue;
			}
			return feet;
		}
		return null;
	}

	private void markPhantomChest(class_3218 world, class_2338 chestPos) {
		phantomChestMarkers.put(phantomChestKey(world, chestPos), 20 * 60 * 12);
	}

	/**
	 * A marker is consumed on the first open; unmarked or expired chests do nothing.
	 */
	void handlePhantomChestOpen(class_3222 player, class_3218 world, class_2338 chestPos) {
		String key = phantomChestKey(world, chestPos);
		Integer marker = phantomChestMarkers.remove(key);
		if (marker == null) {
			return;
		}

		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
		applyParanoiaDelta(progress, entry, 5, world.method_8510(), true);
		tryTriggerEventSignFromChest(player, world, progress, entry);
	}

	/**
	 * Story site books take precedence over memory books.
	 */
	void handleMemoryStructureOpen(class_3222 player, class_3218 world, class_2338 containerPos, class_1263 container) {
		String storySiteId = readOverworldMemorySiteId(container);
		if (storySiteId != null) {
			BeldavelProgressData progress = BeldavelProgressData.get(world);
			BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
			registerOverworldMemoryDiscovery(player, world, progress, entry, storySiteId, containerPos);
			return;
		}

		String templateId = readMemoryTemplateId(container);
		if (templateId == null) {
			return;
		}

		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
		registerMemoryDiscovery(player, world, progress, entry, templateId, containerPos);
	}

	private String readMemoryTemplateId(class_1263 container) {
		for (int i = 0; i < container.method_5439(); i++) {
			class_1799 stack = container.method_5438(i);
			String id = readMemoryTemplateIdFromBook(stack);
			if (id != null) {
				return id;
			}
		}
		return null;
	}

	private String readOverworldMemorySiteId(class_1263 container) {
		for (int i = 0; i < container.method_5439(); i++) {
			class_1799 stack = container.method_5438(i);
			String id = readOverworldMemorySiteIdFromBook(stack);
			if (id != null) {
				return id;
			}
		}
		return null;
	}

	/**
	 * The title must be "memory" followed by a known template id, case-insensitive. "Memory
	 * memory2" yields "memory2", while a bare "memory2" leaves "2" and is ignored.
	 */
	private String readMemoryTemplateIdFromBook(class_1799 stack) {
		if (stack == null || stack.method_7960() || (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360))) {
			return null;
		}
		class_2561 name = stack.method_57824(class_9334.field_49631);
		if (name == null) {
			return null;
		}
		String raw = name.getString().trim().toLowerCase();
		if (!raw.startsWith("memory")) {
			return null;
		}
		String id = raw.replaceFirst("^memory\\s*", "").trim();
		return memoryBitForTemplate(id) >= 0 ? id : null;
	}

	/**
	 * Same format as memory books, with the "site" prefix, checked against isKnownSiteId.
	 */
	private String readOverworldMemorySiteIdFromBook(class_1799 stack) {
		if (stack == null || stack.method_7960() || (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360))) {
			return null;
		}
		class_2561 name = stack.method_57824(class_9334.field_49631);
		if (name == null) {
			return null;
		}
		String raw = name.getString().trim().toLowerCase();
		if (!raw.startsWith("site")) {
			return null;
		}
		String id = raw.replaceFirst("^site\\s*", "").trim();
		return BeldavelOverworldMemorySystem.isKnownSiteId(id) ? id : null;
	}

	/**
	 * Registers at most one new memory template per tick; overworld sites are not limited.
	 */
	private void syncMemoryProgressFromInventory(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			class_1799 stack = player.method_31548().method_5438(i);
			String siteId = readOverworldMemorySiteIdFromBook(stack);
			if (siteId != null) {
				registerOverworldMemoryDiscovery(player, world, progress, entry, siteId, player.method_24515());
			}
			String templateId = readMemoryTemplateIdFromBook(stack);
			if (templateId == null) {
				continue;
			}
			if (registerMemoryDiscovery(player, world, progress, entry, templateId, player.method_24515())) {
				break;
			}
		}
	}

	/**
	 * Only the first discovery of a site counts. False-memory sites curse for 900 ticks instead of
	 * adding paranoia or spawning a stalker.
	 */
	private boolean registerOverworldMemoryDiscovery(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, String siteId, class_2338 sourcePos) {
		if (!BeldavelOverworldMemorySystem.markSeen(progress, entry, siteId)) {
			return false;
		}

		UUID playerId = player.method_5667();
		int seen = BeldavelOverworldMemorySystem.countSeen(entry);
		int total = BeldavelOverworldMemorySystem.totalSites();
		player.method_43496(class_2561.method_43469("beldavel.story.site.found", class_2561.method_43471(BeldavelOverworldMemorySystem.displayKey(siteId)), seen, total));
		world.method_8396(null, sourcePos, class_3417.field_43154, class_3419.field_15248, 0.65f, 0.78f);

		boolean shardChanged = BeldavelPostgameArg.awardPreFinalShard(progress, entry, siteId);
		if (shardChanged && !entry.contactUnlocked) {
			player.method_43496(class_2561.method_43469("beldavel.story.contact.hint", BeldavelPostgameArg.maskedContact(entry)));
		}

		if (BeldavelOverworldMemorySystem.isFalseMemorySite(siteId)) {
			falseMemoryTimers.put(playerId, 900);
			triggerFalseMemoryShock(player, world);
			player.method_43496(class_2561.method_43471("beldavel.story.site.false"));
			return true;
		}

		applyParanoiaDelta(progress, entry, 6, world.method_8510(), true);
		addStress(playerId, 10 + Math.max(0, getThreatStage(playerId)));
		// A real site can summon a watcher, or from stage 2 a hunter with 48% chance, when the
		// director allows a strike.
		if (!hasActiveStalker(playerId) && canDirectorStrike(playerId)) {
			BeldavelStalker stalker = new BeldavelStalker();
			int stage = Math.max(1, getThreatStage(playerId));
			boolean hunter = stage >= 2 && RANDOM.nextFloat() < 0.48f;
			if (hunter) {
				maybeApplyHunterFriendDisguise(stalker, stage);
			}
			stalker.spawn(player, world, hunter, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
			if (registerStalkerForPlayer(playerId, stalker)) {
				markDirectorStrike(playerId, stage, hunter);
				player.method_43496(class_2561.method_43471("beldavel.story.site.resistance"));
			}
		}
		return true;
	}

    /**
     * Returns false for a template already seen. The fake fourth memory curses for 1200 ticks and
     * gives no fragment.
     */
    private boolean registerMemoryDiscovery(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry,
                                            String templateId, class_2338 sourcePos) {
        if (hasSeenVoidMemory(entry, templateId)) {
            return false;
        }

        UUID playerId = player.method_5667();
        markVoidMemorySeen(progress, entry, templateId);
        activeMemorySites.remove(playerId);

        if (MEMORY_TEMPLATE_4_FAKE.equals(templateId)) {
            falseMemoryTimers.put(playerId, 1200);
            triggerFalseMemoryShock(player, world);
            player.method_43496(class_2561.method_43471("beldavel.memory.false_triggered"));
            progress.method_80();
            return true;
        }

        boolean justUnlocked = updateVoidMemoryProgressFromSeen(entry);
        progress.method_80();

        player.method_43496(class_2561.method_43469("beldavel.memory.fragment.found", entry.memoryFragmentsCollected, VOID_FRAGMENT_TARGET));
        world.method_8396(null, sourcePos, class_3417.field_14627, class_3419.field_15248, 0.65f, 0.7f);

        if (entry.memoryFragmentsCollected == 1) {
            awardAdvancement(player, "fragments");
        }
        // The unlock arms the void boss and clears the marker, so the home gate can be placed.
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

    /**
     * Reapplies the effects whenever the remaining count is a multiple of 40.
     */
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
                world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(),
                        class_3419.field_15256, 0.5f, 0.65f);
            }
        }
        falseMemoryTimers.put(playerId, timer);
    }

    private void tickPhantomChestMarkers() {
        tickCooldownMap(phantomChestMarkers);
    }

    /**
     * A string key keeps markers from different dimensions at the same coordinates apart.
     */
    private String phantomChestKey(class_3218 world, class_2338 pos) {
        return String.valueOf(world.method_27983().method_29177()) + "|" + pos.method_10263() + "|" + pos.method_10264()
                + "|" + pos.method_10260();
    }

    /**
     * Clamped to 0..100 and saved only on change. lastParanoiaEventTick moves only on an increase
     * with notifyOnIncrease set.
     */
    private int applyParanoiaDelta(BeldavelProgressData progress, BeldavelProgressData.Entry entry, int delta, long now, boolean notifyOnIncrease) {
        int previous = entry.paranoiaLevel;
        int next = Math.max(0, Math.min(MAX_PARANOIA, previous + delta));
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

    /**
     * Runs every tick and starts at 12 + 6 * stage. Stress rises with an active stalker, low
     * health, sprinting at stage 2+, or being a thief in a village, and falls otherwise. Clamped
     * to 0..100.
     */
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

        stress = Math.max(0, Math.min(MAX_STRESS, stress));
        stressLevels.put(playerId, stress);
        return stress;
    }

    private void addStress(UUID playerId, int amount) {
        int current = stressLevels.getOrDefault(playerId, 0);
        stressLevels.put(playerId, Math.max(0, Math.min(MAX_STRESS, current + amount)));
    }

    /**
     * Hard events need stage 2+, night, and fewer than two events this day index. A new day index
     * resets the count and allows one.
     */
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

        return hardEventCounts.getOrDefault(playerId, 0) < MAX_HARD_EVENTS_PER_NIGHT;
    }

    /**
     * Counts a hard event against the current day index, starting a fresh count when the day has
     * changed.
     */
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

    /**
     * Safe zone means within 20 blocks of the bed or stored home, with at least 8 of the four
     * listed light blocks in a 17 by 17 by 7 box around that point.
     */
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

    /**
     * Returns the remaining window, or 0 once it has ended.
     */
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

    /**
     * For example, stage 1 severe gives min 360 + 40 + 80 = 480 and max 680 + 60 + 120 = 860. A
     * mild window takes 40 off both. The duration is never below 160.
     */
    private void startHauntRecoveryWindow(UUID playerId, int stage, boolean severe) {
        int min = HAUNT_RECOVERY_MIN + Math.max(0, 3 - stage) * 20;
        int max = HAUNT_RECOVERY_MAX + Math.max(0, 3 - stage) * 30;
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

    /**
     * Target phase = stage, +1 each for stress 55, dread 45 and stress 80, -1 each for a safe zone
     * and a recovery window, clamped to 0..4. The phase moves at most one step per call; stage 3
     * with stress 60 gives an up chance of 0.015 + 0.012 + 0.004 = 0.031.
     */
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
        target = Math.max(HAUNT_PHASE_MIN, Math.min(HAUNT_PHASE_MAX, target));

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

        current = Math.max(HAUNT_PHASE_MIN, Math.min(HAUNT_PHASE_MAX, current));
        hauntHiddenPhase.put(playerId, current);
        return current;
    }

    /**
     * Each phase shortens the interval: phase 2 at stage 3 takes off 2 * (55 + 48) = 206 ticks. A
     * recovery window adds 170 plus 45 for each phase below 3.
     */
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

    /**
     * Returns how many event ids, counting from 0, can be picked. Phase 0 caps the pool at 2
     * (whisper, darkness), phase 1 at 3, and phase 4 raises it to at least 5. HOWL (5) is only
     * rolled with a pool of 6.
     */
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

    /**
     * When the last event would repeat, this rerolls 1 + min(3, streak) times. After a streak of 2
     * it forces a different id: (last + 1 + r) % pool with r in 0..pool-2. For example, pool 4 and
     * last 2 gives 3, 0 or 1.
     */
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

    /**
     * The repeat streak is capped at 6. Hard events open a severe recovery window.
     */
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

    /**
     * Dread grows by 1 + stage per tick with a stalker and falls by 1 otherwise, capped at 100.
     * Stage 2, danger 0.5, dread 20 and stress 40 give an interval of 980 - 110 - 28 - 48 = 794
     * before the phase bias.
     */
    private void handleHaunting(class_3222 player, class_3218 world, UUID playerId, float dangerLevel, int stage, int stress, boolean safeZone,
                                BeldavelProgressData.Entry entry) {
        int dread = dreadLevels.getOrDefault(playerId, 0);
        if (hasActiveStalker(playerId)) {
            dread = Math.min(MAX_DREAD, dread + 1 + stage);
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
        // No hard haunt events during a recovery window.
        boolean canSpawnHardEvent = canTriggerHardEvent(world, playerId, stage) && canDirectorStrike(playerId) && !recoveryWindow;
        int pool = getHauntPoolByPhase(stage, hiddenPhase);
        int eventType = pickHauntEventType(playerId, pool);
        // The bias is 0.72 in recovery. Otherwise, phase 3 with stress 65 gives 0.84 + 0.33 + 0.06
        // = 1.23, so a screamer rolls at min(0.75, 0.45 * 1.23) = 0.55.
        float heavyEventBias = recoveryWindow
                ? 0.72f
                : 0.84f + hiddenPhase * 0.11f + Math.max(0, stress - 45) * 0.003f;

        // ambient sounds
        if (eventType == HAUNT_EVENT_WHISPER) {
            world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256,
                    0.20f + stage * 0.08f, 0.5f);
            addStress(playerId, 4);
            markHauntEvent(playerId, HAUNT_EVENT_WHISPER, stage, false);
            return;
        }

        if (eventType == HAUNT_EVENT_DARKNESS) {
            world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256,
                    0.55f, 0.4f);
            addStress(playerId, 5);
            markHauntEvent(playerId, HAUNT_EVENT_DARKNESS, stage, false);
            return;
        }

        // screamer spawn
        if (eventType == HAUNT_EVENT_SCREAMER && stage >= 2 && canSpawnHardEvent && !safeZone && !hasActiveStalker(playerId)) {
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
                markHauntEvent(playerId, HAUNT_EVENT_SCREAMER, stage, true);
                return;
            }
        }

        // hunter spawn via script
        if (eventType == HAUNT_EVENT_HUNTER && stage >= 4 && canSpawnHardEvent && !safeZone && !hasActiveStalker(playerId)) {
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
                markHauntEvent(playerId, HAUNT_EVENT_HUNTER, stage, true);
                return;
            }
        }

        // blindness and weakness strike
        if (eventType == HAUNT_EVENT_DEBUFF && stage >= 4 && canSpawnHardEvent && !safeZone) {
            if (RANDOM.nextFloat() < Math.min(0.78f, 0.42f * heavyEventBias)) {
                player.method_6092(new class_1293(class_1294.field_5919, 90, 0, false, false));
                player.method_6092(new class_1293(class_1294.field_5911, 120, 1, false, false));
                world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.7f, 0.5f);
                markHardEvent(world, playerId);
                markDirectorStrike(playerId, stage, true);
                addStress(playerId, 12);
                markHauntEvent(playerId, HAUNT_EVENT_DEBUFF, stage, true);
                return;
            }
        }

        // neutral pressure event
        world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.5f, 0.55f);
        world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15251, 0.35f, 0.6f);
        addStress(playerId, 6);
        markHauntEvent(playerId, HAUNT_EVENT_HOWL, stage, false);
    }

    /**
     * The ambush timer is set after a screamer or hunter ends. It only counts down while hard
     * events are allowed, so during the day it simply waits.
     */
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
        // The next regular spawn comes max(90, 260 - 140 * dangerLevel) ticks later.
        spawnTimers.put(playerId, Math.max(90, (int) (260 - dangerLevel * 140)));
        return true;
    }
	
	
	private boolean hasItemInInventory(class_3222 player, class_1792 item) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_31574(item)) {
                return true;
            }
        }
        return false;
    } // Guard to count exactly once per encounter
    
    /**
     * A sighting counts once per encounter (the flag resets on registration), capped at 999. The
     * observation advancement is granted once per runtime.
     */
    private void checkBeldavelSeen(class_3222 player, UUID playerId) {
        BeldavelStalker stalker = activeStalkers.get(playerId);
        if (stalker == null) return;
        
        // Check if player is looking at Beldavel
        if (stalker.isPlayerLookingAtBeldavel(player)) {
            if (!stalkerSeenThisEncounter.getOrDefault(playerId, false)) {
                stalkerSeenThisEncounter.put(playerId, true);
                class_3218 world = player.method_51469();
                BeldavelProgressData progressData = BeldavelProgressData.get(world);
                BeldavelProgressData.Entry entry = progressData.getOrCreate(playerId);
                entry.stalkerSightings = Math.min(999, entry.stalkerSightings + 1);
                progressData.method_80();

                tryTriggerEventSignFromSightings(player, world, progressData, entry);
            }

            if (!hasSeenBeldavel.getOrDefault(playerId, false)) {
                hasSeenBeldavel.put(playerId, true);
                awardAdvancement(player, "observation");
            }
        }
    }

    /**
     * Needs three counted sightings. The flag is set only after the sign is placed, so a failed
     * placement retries on the next sighting.
     */
    private void tryTriggerEventSignFromSightings(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (entry.eventSignSeenPlaced) return;
        if (entry.stalkerSightings < 3) return;

        boolean placed = BeldavelSignPlacer.placeEventSign(
            player,
            world,
            "beldavel.sign.event.seen.1",
            "beldavel.sign.event.seen.2",
            "beldavel.sign.event.seen.3",
            "beldavel.sign.event.seen.4"
        );

        if (!placed) return;

        entry.eventSignSeenPlaced = true;
        progress.method_80();
    }

    /**
     * Triggered by the first marked phantom chest opened; a failed placement retries on the next
     * one.
     */
    private void tryTriggerEventSignFromChest(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (entry.eventSignChestPlaced) return;

        boolean placed = BeldavelSignPlacer.placeEventSign(
            player,
            world,
            "beldavel.sign.event.chest.1",
            "beldavel.sign.event.chest.2",
            "beldavel.sign.event.chest.3",
            "beldavel.sign.event.chest.4"
        );

        if (!placed) return;

        entry.eventSignChestPlaced = true;
        progress.method_80();
    }

    private void checkInsideConsciousnessAdvancement(class_3222 player) {
        if (!hasItemInInventory(player, FRACTURED_MEMORY_ITEM)) return;
        awardAdvancement(player, "inside_consciousness");
    }

    /**
     * Advancements are re-granted from persistent flags every tick.
     */
    private void syncStoryAdvancements(class_3222 player, BeldavelProgressData.Entry entry) {
        if (entry == null) return;

        if (entry.homePlaced) {
            awardAdvancement(player, "home_found");
        }

        if (entry.memoryFragmentsCollected > 0) {
            awardAdvancement(player, "fragments");
        }

        if (entry.voidTruthUnlocked) {
            awardAdvancement(player, "truth_hurts");
        }

        if (entry.finalBossDefeated) {
            awardAdvancement(player, "wake_up");
        }
    }

    /**
     * Grants every remaining criterion. Unknown ids and already completed advancements are
     * ignored.
     */
    private void awardAdvancement(class_3222 player, String advancementPath) {
        if (player == null || player.field_13995 == null || advancementPath == null || advancementPath.isBlank()) {
            return;
        }

        class_2960 advancementId = class_2960.method_60655(MOD_ID, advancementPath);
        class_8779 holder = player.field_13995
            .method_3851()
            .method_12896(advancementId);
        if (holder == null) {
            return;
        }

        class_167 progress = player.method_14236().method_12882(holder);
        if (progress.method_740()) {
            return;
        }

        for (String criterion : progress.method_731()) {
            player.method_14236().method_12878(holder, criterion);
        }
    }
}
