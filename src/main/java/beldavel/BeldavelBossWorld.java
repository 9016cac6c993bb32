/*
 * Runs a timed, tick-driven encounter with a boss entity. startScene resets all state, records the
 * player's block position and dimension as the arena, and spawns the boss behind the player. The
 * caller then calls tick once per game tick until it returns false. tick steps through INTRO,
 * OBSERVE, FADE, FAKE_RETURN and DONE, using stageTicks as the per-stage timer and totalSceneTicks
 * for periodic sounds. finishScene and abort both end in DONE and drop the boss, and differ only
 * in the defeated flag that isDefeated reports.
 */
package beldavel;

import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;

public class BeldavelBossWorld {
	private static final Random RANDOM = new Random();
	/**
	 * Stage lengths in ticks. An uninterrupted scene takes 40 + 600 + 34 + 34 and ends on tick
	 * 708.
	 */
	private static final int INTRO_TICKS = 40;
	private static final int SCENE_TICKS = 600;
	private static final int FADE_TICKS = 34;
	private static final int FAKE_RETURN_TICKS = 34;

	private class_1642 boss;
	private class_2338 anchorPos;
	private class_5321<class_1937> lastDimension;
	private int stageTicks;
	private int totalSceneTicks;
	/**
	 * Builds up while the player looks away during OBSERVE. It drops by 2 on each watched tick
	 * instead of resetting.
	 */
	private int lookAwayTicks;
	/**
	 * Set true by finishScene, including when the boss goes missing or dies, and false by
	 * startScene and abort. While it is true, tick returns false at once.
	 */
	private boolean defeated;
	private boolean secondEncounter;
	private SceneStage stage = SceneStage.IDLE;

	private enum SceneStage {
		IDLE,
		INTRO,
		OBSERVE,
		FADE,
		FAKE_RETURN,
		DONE,
	}

	/**
	 * Must run before tick. It resets every counter and replaces any boss left from an earlier
	 * scene, so only one boss is tracked at a time. The arena anchor is the player's block at this
	 * moment.
	 */
	public void startScene(class_3222 player, class_3218 world, boolean secondEncounter) {
		this.secondEncounter = secondEncounter;
		this.defeated = false;
		this.stage = SceneStage.INTRO;
		this.stageTicks = 0;
		this.totalSceneTicks = 0;
		this.lookAwayTicks = 0;
		this.anchorPos = player.method_24515();
		this.lastDimension = world.method_27983();

		// The old boss is discarded before spawnBoss overwrites the reference; otherwise it would
		// stay in the world untracked.
		if (this.boss != null) {
			this.boss.method_31472();
			this.boss = null;
		}

		this.spawnBoss(player, world);
		player.method_6092(new class_1293(class_1294.field_38092, 45, 0, false, false));
		world.method_8396(
			null,
			player.method_24515(),
			BeldavelSounds.APPEAR,
			class_3419.field_15251,
			0.03f,
			0.7f
		);
		player.method_43496(class_2561.method_43471("beldavel.boss.event.start"));
	}

	/**
	 * Returns true while the scene goes on and false once it has ended. Both counters rise before
	 * the stage checks, so a stage ends on the call where stageTicks first reaches its limit.
	 */
	public boolean tick(class_3222 player, class_3218 world) {
		if (this.defeated || this.stage == SceneStage.DONE) {
			return false;
		}
		// A boss removed or killed by anything else ends the scene through finishScene, which
		// marks it defeated.
		if (this.boss == null || !this.boss.method_5805()) {
			this.finishScene(world);
			return false;
		}

		this.stageTicks++;
		this.totalSceneTicks++;
		this.boss.method_5646();
		// Facing is updated on every tick in every stage, so the boss turns toward the player even
		// while it is held still.
		this.faceBossToPlayer(player);

		if (this.stage == SceneStage.INTRO) {
			this.boss.method_5977(true);
			this.boss.method_5942().method_6340();
			this.boss.method_18799(class_243.field_1353);
			if (this.stageTicks >= INTRO_TICKS) {
				this.stage = SceneStage.OBSERVE;
				this.stageTicks = 0;
				player.method_43496(class_2561.method_43471("beldavel.boss.event.observe"));
			}
			return true;
		}

		if (this.stage == SceneStage.OBSERVE) {
			this.tickObserveStage(player, world);
			// This check uses totalSceneTicks, not stageTicks. The first ambient sound in OBSERVE
			// comes at scene tick 90, which is stageTicks 50, and then one follows every 90 ticks.
			if (this.totalSceneTicks % 90 == 0) {
				world.method_8396(
					null,
					this.boss.method_24515(),
					BeldavelSounds.AMBIENT,
					class_3419.field_15251,
					0.5f,
					0.5f
				);
			}
			// tickObserveStage has already run this tick, so the boss still moves on the last
			// OBSERVE tick before the fade.
			if (this.stageTicks >= SCENE_TICKS) {
				this.startFadeStage(player, world);
			}
			return true;
		}

		if (this.stage == SceneStage.FADE) {
			this.boss.method_5977(true);
			this.boss.method_5942().method_6340();
			this.boss.method_18799(class_243.field_1353);
			if (this.stageTicks >= FADE_TICKS) {
				this.startFakeReturn(player, world);
			}
			return true;
		}

		if (this.stage == SceneStage.FAKE_RETURN) {
			this.boss.method_5977(true);
			this.boss.method_5942().method_6340();
			this.boss.method_18799(class_243.field_1353);
			this.faceBossToPlayer(player);
			// A normal ending also goes through finishScene, so it reports defeated just as a lost
			// boss does.
			if (this.stageTicks >= FAKE_RETURN_TICKS) {
				player.method_43496(class_2561.method_43471("beldavel.boss.event.end"));
				this.finishScene(world);
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Places the boss at the centre of the chosen block and configures it. It is added to the
	 * world only at the end, so it enters fully set up. Each attribute is set only if method_5996
	 * returns one. field_23716 is set to 80, and method_6033 is then given the same 80.
	 */
	private void spawnBoss(class_3222 player, class_3218 world) {
		class_2338 spawnPos = this.findSpawnPos(player, world);
		this.boss = new BeldavelBossEntity(Beldavel.BELDAVEL_BOSS, world);
		this.boss.method_5814(
			spawnPos.method_10263() + 0.5,
			spawnPos.method_10264(),
			spawnPos.method_10260() + 0.5
		);
		this.boss.method_5803(true);
		this.boss.method_5952(false);
		this.boss.method_7217(false);
		this.boss.method_5665(class_2561.method_43470("§4§lBeldavel"));
		this.boss.method_5880(true);
		this.boss.method_5971();
		this.boss.method_5684(true);
		if (this.boss.method_5996(class_5134.field_23716) != null) {
			this.boss.method_5996(class_5134.field_23716).method_6192(80.0);
			this.boss.method_6033(80.0f);
		}
		if (this.boss.method_5996(class_5134.field_23719) != null) {
			this.boss.method_5996(class_5134.field_23719).method_6192(0.17);
		}
		if (this.boss.method_5996(class_5134.field_23721) != null) {
			this.boss.method_5996(class_5134.field_23721).method_6192(0.0);
		}
		if (this.boss.method_5996(class_5134.field_23718) != null) {
			this.boss.method_5996(class_5134.field_23718).method_6192(1.0);
		}
		if (this.boss.method_5996(class_5134.field_47760) != null) {
			this.boss.method_5996(class_5134.field_47760).method_6192(1.42);
		}
		world.method_8649(this.boss);
	}

	// Picks a spot behind the player, with a random distance and sideways offset.
	private class_2338 findSpawnPos(class_3222 player, class_3218 world) {
		// Distance is 7.5 to 11.5 along the reverse look vector, and the sideways offset is -2.25
		// to 2.25 along (-lookZ, lookX). Example: at (0,64,0), looking along +Z with distance 10
		// and offset 1, x = 0 - 0*10 - 1*1 = -1 and z = 0 - 1*10 + 0*1 = -10. The look vector is
		// normalized in three dimensions, so looking steeply up or down shortens the horizontal
		// distance.
		class_243 playerPos = player.method_19538();
		class_243 look = player.method_5720().method_1029();
		double distance = 7.5 + RANDOM.nextDouble() * 4.0;
		double offset = (RANDOM.nextDouble() - 0.5) * 4.5;
		double x = playerPos.field_1352 - look.field_1352 * distance - look.field_1350 * offset;
		double z = playerPos.field_1350 - look.field_1350 * distance + look.field_1352 * offset;
		// Each call converts one double coordinate to its block coordinate, and the other axes are
		// passed 0.
		int blockX = class_2338.method_49637(x, 0, 0).method_10263();
		int blockZ = class_2338.method_49637(0, 0, z).method_10260();
		int y = this.pickStandYNearPreferred(world, blockX, blockZ, player.method_24515().method_10264());
		return new class_2338(blockX, y, blockZ);
	}

	// Searches up and down from the preferred height, falling back to the heightmap top.
	private int pickStandYNearPreferred(class_3218 world, int x, int z, int preferredY) {
		// The search is clamped to method_31607()+2 through method_31600()-3. At each distance it
		// tries upward before downward, up to 16 blocks: a preferred height of 64 tries 64, 65,
		// 63, 66, 62, and so on. If no spot fits, it uses one above the field_13203 heightmap
		// result, clamped, and does not run the stand check on it.
		int min = world.method_31607() + 2;
		int max = world.method_31600() - 3;
		int start = Math.max(min, Math.min(max, preferredY));
		for (int offset = 0; offset <= 16; offset++) {
			int up = start + offset;
			if (up <= max && this.isStandPosition(world, x, up, z)) {
				return up;
			}
			if (offset != 0) {
				int down = start - offset;
				if (down >= min && this.isStandPosition(world, x, down, z)) {
					return down;
				}
			}
		}
		class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, start, z));
		return Math.max(min, Math.min(max, top.method_10264() + 1));
	}

	/**
	 * A spot fits when method_26215 is true for the feet and head blocks, false for the block
	 * below, and method_26214 on that floor is not negative.
	 */
	private boolean isStandPosition(class_3218 world, int x, int y, int z) {
		class_2338 feet = new class_2338(x, y, z);
		class_2338 head = feet.method_10084();
		class_2338 below = feet.method_10074();
		if (!world.method_8320(feet).method_26215() || !world.method_8320(head).method_26215()) {
			return false;
		}
		class_2680 floor = world.method_8320(below);
		return !floor.method_26215() && floor.method_26214(world, below) >= 0.0f;
	}

	// The boss freezes while watched and creeps closer while the player looks away.
	private void tickObserveStage(class_3222 player, class_3218 world) {
		if (this.boss == null || !this.boss.method_5805()) {
			return;
		}
		// A dot threshold of 0.24 counts the boss as watched within about 76 degrees of the view
		// direction.
		if (this.isPlayerLookingAtBoss(player, 0.24)) {
			this.lookAwayTicks = Math.max(0, this.lookAwayTicks - 2);
			this.boss.method_5977(true);
			this.boss.method_5942().method_6340();
			this.boss.method_18799(class_243.field_1353);
			return;
		}

		this.lookAwayTicks++;
		this.boss.method_5977(false);
		// On each unwatched tick the boss's navigation is aimed at the player again with 0.55.
		this.boss.method_5942().method_6335(player, 0.55);
		// Example: after 40 ticks looking away and 5 watched ticks, the count is 30, so 22 more
		// unwatched ticks trigger the two effects and the sound. The count then restarts from 0.
		if (this.lookAwayTicks >= 52) {
			this.lookAwayTicks = 0;
			player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5909, 28, 0, false, false));
			world.method_8396(
				null,
				player.method_24515(),
				class_3417.field_14967,
				class_3419.field_15251,
				0.65f,
				0.72f
			);
		}
	}

	/**
	 * Compares the player's normalized look vector with the unit vector from the eyes to a point
	 * method_5751 above the boss's position. It returns false beyond 45 blocks (a squared length
	 * of 2025) and for a near-zero vector, which cannot be normalized.
	 */
	private boolean isPlayerLookingAtBoss(class_3222 player, double thresholdDot) {
		if (this.boss == null || !this.boss.method_5805()) {
			return false;
		}
		class_243 eye = player.method_33571();
		class_243 toBoss = this.boss.method_19538().method_1031(0.0, this.boss.method_5751(), 0.0).method_1020(eye);
		if (toBoss.method_1027() > 45.0 * 45.0 || toBoss.method_1027() < 1.0E-6) {
			return false;
		}
		class_243 dir = toBoss.method_1029();
		double dot = player.method_5720().method_1029().method_1026(dir);
		return dot >= thresholdDot;
	}

	private void faceBossToPlayer(class_3222 player) {
		if (this.boss == null || !this.boss.method_5805()) {
			return;
		}
		class_243 direction = player.method_19538().method_1020(this.boss.method_19538());
		if (direction.method_1027() < 1.0E-6) {
			return;
		}
		class_243 norm = direction.method_1029();
		// Yaw is atan2(-x, z) in degrees, so a player toward +Z gives 0 and one toward +X gives
		// -90. The Y difference is ignored, and the same yaw is passed to all three setters.
		float yaw = (float) (Math.atan2(-norm.field_1352, norm.field_1350) * (180.0 / Math.PI));
		this.boss.method_36456(yaw);
		this.boss.method_5847(yaw);
		this.boss.method_5636(yaw);
	}

	/**
	 * Runs on the tick that OBSERVE reaches 600. Blocks break around the anchor recorded by
	 * startScene, not around where the player is now.
	 */
	private void startFadeStage(class_3222 player, class_3218 world) {
		this.stage = SceneStage.FADE;
		this.stageTicks = 0;
		this.boss.method_5977(true);
		// This true is undone by method_5648(false) in startFakeReturn.
		this.boss.method_5648(true);
		this.boss.method_5942().method_6340();
		world.method_8396(
			null,
			this.boss.method_24515(),
			BeldavelSounds.DISAPPEAR,
			class_3419.field_15251,
			0.9f,
			0.7f
		);
		player.method_43496(class_2561.method_43471("beldavel.boss.event.fade"));
		this.glitchNearbyBlocks(world);
	}

	// Reappears right behind the player.
	private void startFakeReturn(class_3222 player, class_3218 world) {
		this.stage = SceneStage.FAKE_RETURN;
		this.stageTicks = 0;
		// The target is 2.8 blocks against the look direction with no sideways offset. It is then
		// given a standable Y near the player's block height and centred with +0.5.
		class_243 playerPos = player.method_19538();
		class_243 lookDir = player.method_5720().method_1029();
		double tx = playerPos.field_1352 - lookDir.field_1352 * 2.8;
		double tz = playerPos.field_1350 - lookDir.field_1350 * 2.8;
		int blockX = class_2338.method_49637(tx, 0, 0).method_10263();
		int blockZ = class_2338.method_49637(0, 0, tz).method_10260();
		int standY = this.pickStandYNearPreferred(world, blockX, blockZ, player.method_24515().method_10264());
		this.boss.method_5859(blockX + 0.5, standY, blockZ + 0.5);
		this.boss.method_5648(false);
		this.boss.method_5977(true);
		this.boss.method_18799(class_243.field_1353);
		world.method_8396(
			null,
			this.boss.method_24515(),
			BeldavelSounds.APPEAR,
			class_3419.field_15251,
			0.03f,
			0.78f
		);
		player.method_43496(class_2561.method_43471("beldavel.boss.event.return"));
	}

	// Breaks up to 8 random breakable blocks around the anchor position.
	private void glitchNearbyBlocks(class_3218 world) {
		if (this.anchorPos == null) {
			return;
		}
		// Samples an 11 by 5 by 11 box (±5 in X and Z, ±2 in Y) with at most 120 attempts, so
		// fewer than 8 blocks may break.
		int broken = 0;
		for (int attempt = 0; attempt < 120 && broken < 8; attempt++) {
			int dx = RANDOM.nextInt(11) - 5;
			int dy = RANDOM.nextInt(5) - 2;
			int dz = RANDOM.nextInt(11) - 5;
			class_2338 pos = this.anchorPos.method_10069(dx, dy, dz);
			class_2680 state = world.method_8320(pos);
			// Skips empty positions, three listed blocks, VOID_GATE_BLOCK, and any state whose
			// method_26214 is negative.
			if (
				state.method_26215() ||
				state.method_27852(class_2246.field_9987) ||
				state.method_27852(class_2246.field_10034) ||
				state.method_27852(class_2246.field_10443) ||
				state.method_27852(Beldavel.VOID_GATE_BLOCK) ||
				state.method_26214(world, pos) < 0.0f
			) {
				continue;
			}
			world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
			// The sound comes from the removed state, with a pitch between 0.85 and 1.15.
			world.method_8396(
				null,
				pos,
				state.method_26231().method_10595(),
				class_3419.field_15245,
				0.7f,
				0.85f + RANDOM.nextFloat() * 0.3f
			);
			broken++;
		}
	}

	/**
	 * Serves both the normal ending and a lost boss. It marks the scene defeated so that tick
	 * returns false from then on.
	 */
	private void finishScene(class_3218 world) {
		this.stage = SceneStage.DONE;
		this.defeated = true;
		if (this.boss != null) {
			this.boss.method_31472();
			this.boss = null;
		}
	}

	public boolean isSecondEncounter() {
		return this.secondEncounter;
	}

	/**
	 * Returns false before any scene has started. Otherwise the player must be in the dimension
	 * key stored at startScene, compared by reference, and within 128 blocks of the anchor,
	 * checked as a squared distance of 16384.
	 */
	public boolean isPlayerInArena(class_3222 player) {
		if (player == null || this.anchorPos == null) {
			return false;
		}
		if (this.lastDimension == null || player.method_51469().method_27983() != this.lastDimension) {
			return false;
		}
		return player.method_24515().method_10262(this.anchorPos) <= 128.0 * 128.0;
	}

	/**
	 * Ends the scene without marking it defeated, so isDefeated tells an abort apart from a
	 * finished scene.
	 */
	public void abort(class_3218 world) {
		this.stage = SceneStage.DONE;
		this.defeated = false;
		if (this.boss != null) {
			this.boss.method_31472();
			this.boss = null;
		}
	}

	public boolean isDefeated() {
		return this.defeated;
	}
}
