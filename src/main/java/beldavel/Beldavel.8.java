package beldavel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();

	public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(class_7924.field_41223,
		class_2960.method_60655("beldavel", "beldavel_void"));

	public static final class_2248 VOID_GATE_BLOCK = new class_2248(class_4970.class_2251.method_9637()
		.method_9629(1.5f, 1200.0f).method_9634().method_22488());
	public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637()
		.method_9629(2.6f, 6.0f));

	// Per-player timers and counters, backed by the shared runtime store
	private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer,
		(s, v) -> s.core.spawnTimer = v);
	private final Map<UUID, Integer> structureTimer = runtimeStore.mapView(s -> s.ambient.structureTimer,
		(s, v) -> s.ambient.structureTimer = v);
	private final Map<UUID, Integer> watchTimer = runtimeStore.mapView(s -> s.ambient.watchTimer,
		(s, v) -> s.ambient.watchTimer = v);
	private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(s -> s.ambient.homeTimer,
		(s, v) -> s.ambient.homeTimer = v);
	private final Map<UUID, Integer> chestTimer = runtimeStore.mapView(s -> s.ambient.chestTimer,
		(s, v) -> s.ambient.chestTimer = v);
	private final Map<UUID, Integer> hauntTimers = runtimeStore.mapView(s -> s.director.hauntTimer,
		(s, v) -> s.director.hauntTimer = v);
	private final Map<UUID, Integer> hauntRecoveryWindowTimers = runtimeStore.mapView(s -> s.director.hauntRecoveryWindow,
		(s, v) -> s.director.hauntRecoveryWindow = v);
	private final Map<UUID, Integer> hauntLastEventType = runtimeStore.mapView(s -> s.director.hauntLastEventType,
		(s, v) -> s.director.hauntLastEventType = v);
	private final Map<UUID, Integer> hauntRepeatStreak = runtimeStore.mapView(s -> s.director.hauntRepeatStreak,
		(s, v) -> s.director.hauntRepeatStreak = v);
	private final Map<UUID, Integer> hauntHiddenPhase = runtimeStore.mapView(s -> s.director.hauntHiddenPhase,
		(s, v) -> s.director.hauntHiddenPhase = v);
	private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer,
		(s, v) -> s.director.ambushTimer = v);
	private final Map<UUID, FootstepSequence> paranoiaFootstepSequences = runtimeStore.mapView(s -> s.paranoia.footstepSequence,
		(s, v) -> s.paranoia.footstepSequence = v);
	private final Map<UUID, Integer> actionEventCooldowns = runtimeStore.mapView(s -> s.actions.eventCooldown,
		(s, v) -> s.actions.eventCooldown = v);
	private final Map<UUID, Integer> actionMineStreak = runtimeStore.mapView(s -> s.actions.mineStreak,
		(s, v) -> s.actions.mineStreak = v);
	private final Map<UUID, Integer> actionMineTarget = runtimeStore.mapView(s -> s.actions.mineTarget,
		(s, v) -> s.actions.mineTarget = v);
	private final Map<UUID, Integer> lightningTimers = runtimeStore.mapView(s -> s.ambient.lightningTimer,
		(s, v) -> s.ambient.lightningTimer = v);
	private final Map<UUID, Integer> pcErrorTimers = runtimeStore.mapView(s -> s.ambient.pcErrorTimer,
		(s, v) -> s.ambient.pcErrorTimer = v);
	private final Map<UUID, Integer> ghostMinerTimers = runtimeStore.mapView(s -> s.ambient.ghostMinerTimer,
		(s, v) -> s.ambient.ghostMinerTimer = v);
	private final Map<UUID, Integer> worldCorruptionTimers = runtimeStore.mapView(s -> s.ambient.worldCorruptionTimer,
		(s, v) -> s.ambient.worldCorruptionTimer = v);
	private final Set<UUID> internalHunterBuildLagPlayers = new HashSet<>();
	private final Map<UUID, Long> lastDayChecked = runtimeStore.mapView(s -> s.core.lastDayChecked,
		(s, v) -> s.core.lastDayChecked = v);
	private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(s -> s.core.daysSurvived,
		(s, v) -> s.core.daysSurvived = v);
	private final Map<UUID, Float> dayMultiplier = runtimeStore.mapView(s -> s.core.dayMultiplier,
		(s, v) -> s.core.dayMultiplier = v);
	private final BeldavelDirector director = new BeldavelDirector(directorQuietTimers, directorBurstTimers,
		directorBuildUp, directorStrikeCooldowns, 260, Beldavel.RANDOM);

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

	private boolean isNightForBossScene(class_3218 world) {
		long time = world.method_8532() % 24000L;
		return time >= 13000L && time <= 23000L;
	}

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

	private int getAdaptiveParanoiaForSpawn(BeldavelProgressData.Entry entry, int stage) {
		if (stage >= 3) {
			return Math.max(60, entry.paranoiaLevel);
		}
		return entry.paranoiaLevel;
	}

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
		pendingFriendLines.remove(playerId);
		pendingHunterBuildLag.remove(playerId);
		internalHunterBuildLagPlayers.remove(playerId);
	}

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

	private void resetAllEventsForPlayer(class_3222 player, class_3218 world, UUID playerId,
			BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		cleanupTransientEncounters(playerId, player.field_13995.method_30002());
		resetTransientState(playerId);
		resetPersistentProgress(entry);
		progress.method_80();
	}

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
}
