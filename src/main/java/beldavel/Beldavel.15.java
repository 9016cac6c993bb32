package beldavel;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1263;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
	public static final Random RANDOM = new Random();

	private final Map<UUID, Integer> villageMobHitCooldown = new HashMap<>();
	private final Map<UUID, Integer> villagePlayerHitCooldown = runtimeStore.mapView(s -> s.village.playerHitCooldown, (s, v) -> s.village.playerHitCooldown = v);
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
	private final Map<UUID, Integer> falseMemoryTimers = runtimeStore.mapView(s -> s.voidState.falseMemoryTimer, (s, v) -> s.voidState.falseMemoryTimer = v);
	private final Map<String, Integer> phantomChestMarkers = new HashMap<>();
	private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);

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

	private int countInventoryItems(class_3222 player) {
		int total = 0;
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			total += player.method_31548().method_5438(i).method_7947();
		}
		return total;
	}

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
			int nightTimer = paranoiaNightTimers.getOrDefault(playerId, 400) - 1;
			if (nightTimer <= 0) {
				applyParanoiaDelta(progress, entry, 1, time, false);
				nightTimer = 400;
			}
			paranoiaNightTimers.put(playerId, nightTimer);
		} else {
			paranoiaNightTimers.put(playerId, 400);
		}

		if (!isNight) {
			int dayTimer = paranoiaDayTimers.getOrDefault(playerId, 600) - 1;
			if (dayTimer <= 0) {
				applyParanoiaDelta(progress, entry, -2, time, false);
				dayTimer = 600;
			}
			paranoiaDayTimers.put(playerId, dayTimer);
		} else {
			paranoiaDayTimers.put(playerId, 600);
		}
	}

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

	private boolean isStalkerBehindPlayer(class_3222 player, class_243 stalkerPos) {
		class_243 look = player.method_5720().method_1029();
		class_243 toStalker = stalkerPos.method_1020(player.method_33571()).method_1029();
		return look.method_1026(toStalker) < -0.5;
	}

	void playParanoiaFootstep(class_3222 player, class_3218 world) {
		class_243 look = player.method_5720().method_1029();
		double distance = 2.0 + RANDOM.nextDouble() * 3.0;
		class_243 fromBehind = player.method_19538().method_1020(look.method_1021(distance));
		class_2338 soundPos = class_2338.method_49637(fromBehind.field_1352, player.method_23318(), fromBehind.field_1350);
		world.method_8396(null, soundPos, BeldavelSounds.AMBIENT, class_3419.field_15256, 0.13f, 0.58f + RANDOM.nextFloat() * 0.15f);
	}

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

	void triggerMinorUiGlitch(class_3222 player, class_3218 world, UUID playerId, int stage) {
		int hideTicks = 20 + RANDOM.nextInt(8);
		BeldavelNetworking.sendGlitch(player, 0, hideTicks);
		if (RANDOM.nextFloat() < 0.45f) {
			player.method_6092(new class_1293(class_1294.field_5916, 18 + stage * 4, 0, false, false));
		}
		world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(), class_3419.field_15256, 0.55f, 0.5f);
		addStress(playerId, 1 + Math.max(0, stage - 1));
	}

	private float wrapDegrees(float value) {
		float out = value % 360f;
		if (out >= 180f) out -= 360f;
		if (out < -180f) out += 360f;
		return out;
	}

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
}
