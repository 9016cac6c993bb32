package beldavel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Beldavel implements ModInitializer {

	public static final Random RANDOM = new Random();

	private final Map<UUID, Integer> voidMindTimers = runtimeStore.mapView(
			s -> s.voidState.mindTimer, (s, v) -> s.voidState.mindTimer = v);
	private final Map<UUID, Integer> voidProtectCooldowns = runtimeStore.mapView(
			s -> s.voidState.protectCooldown, (s, v) -> s.voidState.protectCooldown = v);
	private final Map<UUID, Integer> voidSceneTimers = runtimeStore.mapView(
			s -> s.voidState.sceneTimer, (s, v) -> s.voidState.sceneTimer = v);

	private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(
			s -> s.voidState.activeMemorySite, (s, v) -> s.voidState.activeMemorySite = v);
	private final Map<UUID, FriendEncounter> activeFriendEncounters = runtimeStore.mapView(
			s -> s.encounters.friendEncounter, (s, v) -> s.encounters.friendEncounter = v);
	private final Map<UUID, List<PendingFriendLine>> pendingFriendLines = runtimeStore.mapView(
			s -> s.encounters.pendingFriendLines, (s, v) -> s.encounters.pendingFriendLines = v);

	private VoidMindEventType pickVoidMindEvent(class_3222 player, UUID playerId, BeldavelProgressData.Entry entry) {
		// The stage also rises by one every eight in-game days, up to 4.
		int stage = Math.max(getThreatStage(playerId),
				Math.min(4, (int) (player.method_51469().method_8532() / 24000L / 8L)));
		float atmosphereChance;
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

		if (!entry.voidTruthUnlocked && Beldavel.RANDOM.nextFloat() < 0.35f) {
			return VoidMindEventType.ROOM;
		}
		return VoidMindEventType.RUPTURE;
	}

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

	private boolean triggerVoidObserve(class_3222 player, class_3218 world, UUID playerId,
	                                   BeldavelProgressData.Entry entry, boolean force) {
		boolean trueMemory = entry.voidTruthUnlocked && (force || Beldavel.RANDOM.nextFloat() < 0.50f);
		String friendKey = randomFriendKey();
		FriendMode mode = FriendMode.OBSERVE;
		int lifeTicks = 95;
		if ("rook_wanderer".equals(friendKey) && !trueMemory && (force || Beldavel.RANDOM.nextFloat() < 0.30f)) {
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

	private boolean triggerVoidEcho(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
		boolean trueMemory = force
				? entry.voidTruthUnlocked
				: (entry.voidTruthUnlocked ? Beldavel.RANDOM.nextFloat() < 0.60f : Beldavel.RANDOM.nextFloat() < 0.20f);
		String starterFriend = pickStarterFriendForEcho(trueMemory);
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

	private String otherFriendKey(String friendKey) {
		if (isMiron(friendKey)) return "birch_player";
		if (isIvan(friendKey)) return "alder_player";
		return Beldavel.RANDOM.nextBoolean() ? "alder_player" : "birch_player";
	}

	private void enqueueFriendLine(UUID playerId, String friendKey, String messageKey, int delayTicks) {
		List<PendingFriendLine> queue = pendingFriendLines.computeIfAbsent(playerId, k -> new ArrayList<>());
		queue.add(new PendingFriendLine(friendKey, messageKey, Math.max(1, delayTicks)));
	}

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
		if (templateId == null) {
			player.method_43496(class_2561.method_43471("beldavel.memory.all_seen"));
			return triggerVoidEcho(player, world, playerId, entry, true);
		}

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

}
