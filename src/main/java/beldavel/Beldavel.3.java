package beldavel;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();

    private final BeldavelPlayerRuntimeStore runtimeStore = new BeldavelPlayerRuntimeStore();
    private final Map<UUID, Integer> stalkerHardCleanupTimer = runtimeStore.mapView(
            state -> state.core.stalkerHardCleanupTimer,
            (state, value) -> state.core.stalkerHardCleanupTimer = value);
    private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(
            state -> state.director.stress,
            (state, value) -> state.director.stress = value);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(
            state -> state.paranoia.turnScore,
            (state, value) -> state.paranoia.turnScore = value);
    private final Map<UUID, HomeBossScene> activeHomeBossScenes = runtimeStore.mapView(
            state -> state.home.activeBossScene,
            (state, value) -> state.home.activeBossScene = value);
    private void cleanupVoidScene(UUID playerId, class_3218 world) {
        clearVoidEncounter(playerId, world, true);
        clearVoidFinaleState(playerId, world);
    }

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

        int ticks = stalkerHardCleanupTimer.getOrDefault(playerId, 1500) - 1;
        if (ticks <= 0) {
            clearStalkerForPlayer(playerId, true);
            LOGGER.warn("Force-cleaned stuck Beldavel stalker for player {}", playerId);
            return;
        }
        stalkerHardCleanupTimer.put(playerId, ticks);
    }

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

    private void maybeApplyHunterFriendDisguise(BeldavelStalker stalker, int stage) {
        if (stalker == null) {
            return;
        }
        float chance = stage >= 4 ? 0.08f : 0.04f;
        if (RANDOM.nextFloat() >= chance) {
            return;
        }
        stalker.setHunterDisguise(RANDOM.nextBoolean() ? "HollowFriend" : "QuietNeighbor");
    }

}
