package beldavel;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;

public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();
	public static final class_2248 VOID_GATE_BLOCK = new class_2248(class_4970.class_2251.method_9637().method_9629(1.5f, 1200f).method_9634().method_22488());
	public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637().method_9629(2.6f, 6f));

	private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(
		state -> state.core.spawnTimer,
		(state, value) -> state.core.spawnTimer = value
	);
	private final Map<UUID, Integer> unstableWatcherTimers = runtimeStore.mapView(
			state -> state.ambient.unstableWatcherTimer,
			(state, value) -> state.ambient.unstableWatcherTimer = value
	);
	private final Map<UUID, Integer> homeBossNextTriggerDay = runtimeStore.mapView(
			state -> state.home.bossNextTriggerDay,
			(state, value) -> state.home.bossNextTriggerDay = value
	);
	private final Map<UUID, HomeBossScene> activeHomeBossScenes = runtimeStore.mapView(
			state -> state.home.activeBossScene,
			(state, value) -> state.home.activeBossScene = value
	);
	private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
			state -> state.encounters.activeClone,
			(state, value) -> state.encounters.activeClone = value
	);
	private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
			state -> state.encounters.activeBossFight,
			(state, value) -> state.encounters.activeBossFight = value
	);
	private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(
			state -> state.core.bossSceneCooldown,
			(state, value) -> state.core.bossSceneCooldown = value
	);
	private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(
			state -> state.core.daysSurvived,
			(state, value) -> state.core.daysSurvived = value
	);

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

	private boolean triggerMineGlimpseEvent(class_3222 player, class_3218 world, UUID uuid) {
		if (hasActiveStalker(uuid) || activeClones.containsKey(uuid) || activeBossFights.containsKey(uuid)) {
			return false;
		}

		BeldavelStalker glimpseStalker = new BeldavelStalker();
		glimpseStalker.spawnGlimpseSilhouette(player, world);
		if (!registerStalkerForPlayer(uuid, glimpseStalker)) {
			return false;
		}
		world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(), class_3419.field_15256, 0.32f, 0.5f);
		return true;
	}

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

	private boolean triggerWorldCorruptionEvent(class_3222 player, class_3218 world, UUID uuid, int stage, int stress, boolean inSafeZone, boolean force) {
		if (!(world.method_27983() == class_1937.field_25179) || isVoidDimension(world)) {
			return false;
		}

		int daysAlive = daysSurvived.getOrDefault(uuid, (int) (world.method_8532() / 24000L));
		if (!force && daysAlive < 10) {
			return false;
		}

		int dayBoost = Math.max(0, daysAlive - 10);
		int spreadRadius = 12 + Math.min(26, dayBoost / 2 + stage * 2);
		int targetBlocks = 3 + stage + Math.min(6, dayBoost / 4);
		if (inSafeZone) {
			targetBlocks = Math.max(2, targetBlocks - 2);
		}

		int changed = corruptNearbySurface(player, world, spreadRadius, targetBlocks);
		int raisedBlocks = 0;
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
			world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_15152.comp_349(), class_3419.field_15256, 0.45f, 0.55f);
		} else {
			world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(), class_3419.field_15256, 0.55f, 0.4f + RANDOM.nextFloat() * 0.2f);
		}
		addStress(uuid, Math.min(16, 4 + stage + (raisedBlocks > 0 ? 4 : 0) + Math.max(0, stress / 25)));
		return true;
	}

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
			if (originY + sizeY + liftHeight >= world.method_31600() - 1 || originY <= world.method_31607() + 1) {
				continue;
			}

			class_2338 origin = new class_2338(centerX - sizeX / 2, originY, centerZ - sizeZ / 2);
			class_2680[][][] captured = new class_2680[sizeX][sizeY][sizeZ];
			boolean valid = true;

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
			homeBossNextTriggerDay.put(uuid, day + 5 + RANDOM.nextInt(6));
			return false;
		}
		if (day < nextTriggerDay) {
			return false;
		}

		float baseChance = 0.055f;
		float paranoiaBonus = Math.min(0.18f, Math.max(0, entry.paranoiaLevel - 45) * 0.0025f);
		float stressBonus = Math.min(0.12f, stress * 0.0016f);
		float stageBonus = stage * 0.015f;
		float chance = baseChance + paranoiaBonus + stressBonus + stageBonus;
		if (RANDOM.nextFloat() > chance) {
			return false;
		}

			HomeBossOutcome outcome = pickHomeBossOutcome();
			return startHomeBossScene(player, world, uuid, entry, outcome);
		}

	private boolean tickHomeBossScene(class_3222 player, class_3218 world, UUID uuid, BeldavelProgressData.Entry entry, BeldavelProgressData data) {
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

		executeHomeBossOutcome(player, world, uuid, entry, data, scene);
		clearHomeBossScene(world, uuid);
		return false;
	}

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
			homeBossNextTriggerDay.put(uuid, daysSurvived.getOrDefault(uuid, 0) + 5 + RANDOM.nextInt(6));
			bossSceneCooldowns.put(uuid, 20 * 120 + RANDOM.nextInt(20 * 120));
			return true;
		}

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

}
