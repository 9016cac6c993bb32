/*
 * Runs one scripted clone encounter around a player. A spawn method resets the per-encounter
 * fields (so an instance can be reused), picks a mode and builds a BeldavelCloneEntity near the
 * player. Each tick call then dispatches to that mode's routine until the routine returns false.
 * Every mode ends through finish, which removes the entity and marks the instance done. Instances
 * share only the random source and the per-player night-knock record.
 */
package beldavel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

public class BeldavelPlayerClone {
	private static final Random RANDOM = new Random();
	/**
	 * The echo replays the player's pose from this many ticks earlier. It also times the echo
	 * message (tick 40) and the echo's end (after tick 220).
	 */
	private static final int ECHO_DELAY_TICKS = 40;
	/**
	 * Maps a player id to the day index (game time / 24000) of that player's last knock. It is
	 * static, so all clones share the one-knock-per-night limit.
	 */
	private static final Map<UUID, Long> LAST_NIGHT_KNOCK = new HashMap<>();

	public static void clearPlayerCaches(UUID playerId) {
		if (playerId == null) {
			return;
		}
		LAST_NIGHT_KNOCK.remove(playerId);
	}
	private class_1642 clone;
	private class_3222 targetPlayer;
	private class_3218 world;
	/**
	 * ASSAULT resets this to 0 when entering phase 1, so its later limits count from that switch.
	 */
	private int ticksAlive = 0;
	private int phase = 0;
	private boolean finished = false;
	private boolean aggressive;
	private boolean sentImpostorMessage = false;
	private CloneMode mode = CloneMode.ASSAULT;
	private int paranoiaLifeTicks = 0;
	private int blinkLifeTicks = 70;
	private boolean nightKnockDone = false;
	private final Deque<Snapshot> delayedSnapshots = new ArrayDeque<>();

	private static final String[] MESSAGES = {
			"beldavel.clone.msg.1",
			"beldavel.clone.msg.2",
			"beldavel.clone.msg.3",
			"beldavel.clone.msg.4"
	};

	public void spawn(class_3222 player, class_3218 world, boolean forceAggressive) {
		spawn(player, world, forceAggressive, null);
	}

	public void spawnWithMode(class_3222 player, class_3218 world, CloneMode forcedMode) {
		spawn(player, world, false, forcedMode);
	}

	/**
	 * With no forcedMode, the mode is picked at random. The spawn point is sought behind the
	 * player and out of view; if that fails, the clone goes to the player's block offset by (2, 0,
	 * 2), with no surface check.
	 */
	private void spawn(class_3222 player, class_3218 world, boolean forceAggressive, CloneMode forcedMode) {
		this.targetPlayer = player;
		this.world = world;
		this.finished = false;
		this.aggressive = forceAggressive;
		this.phase = 0;
		this.ticksAlive = 0;
		this.sentImpostorMessage = false;
		this.paranoiaLifeTicks = 0;
		this.blinkLifeTicks = 40 + RANDOM.nextInt(41);
		this.nightKnockDone = false;
		this.delayedSnapshots.clear();
		this.mode = forcedMode != null ? forcedMode : pickMode(forceAggressive);

		class_2338 pos = findSpawnOutsideFov(player, world, 8.0, 18.0, 0.2);
		if (pos == null) {
			pos = player.method_24515().method_10069(2, 0, 2);
		}

		createCloneEntity(player, world, pos);

		if (mode == CloneMode.ASSAULT) {
			clone.method_5977(false);
			clone.method_5980(player);
		}

		world.method_8649(clone);
		world.method_8396(null, player.method_24515(), BeldavelSounds.APPEAR, class_3419.field_15251, 0.03f, 0.7f);
		player.method_43496(class_2561.method_43471(MESSAGES[RANDOM.nextInt(MESSAGES.length)]));
		player.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false));
		player.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false));
	}

	/**
	 * Places an echo at forcedPos, else on a surface found 2 blocks off in x and z, else at the
	 * unchecked offset. Lifetime is at least 60 ticks: a request for 20 becomes 60.
	 */
	public void spawnParanoiaEcho(class_3222 player, class_3218 world, class_2338 forcedPos, int lifeTicks) {
		this.targetPlayer = player;
		this.world = world;
		this.finished = false;
		this.aggressive = false;
		this.phase = 0;
		this.ticksAlive = 0;
		this.sentImpostorMessage = false;
		this.delayedSnapshots.clear();
		this.mode = CloneMode.PARANOIA_ECHO;
		this.paranoiaLifeTicks = Math.max(60, lifeTicks);

		class_2338 pos = forcedPos;
		if (pos == null) {
			pos = findSafeSurface(world, (int) player.method_23317() + 2, (int) player.method_23318(), (int) player.method_23321() + 2);
		}
		if (pos == null) {
			pos = player.method_24515().method_10069(2, 0, 2);
		}

		createCloneEntity(player, world, pos);
		clone.method_5977(true);

		world.method_8649(clone);
		world.method_8396(null, pos, BeldavelSounds.AMBIENT, class_3419.field_15251, 0.25f, 0.6f + RANDOM.nextFloat() * 0.2f);
	}

	/**
	 * Returns false once the encounter is over. Because finish sets finished and drops the clone,
	 * every later call returns false at the first check.
	 */
	public boolean tick(class_3222 player, class_3218 world) {
		if (finished || clone == null || !clone.method_5805()) {
			finish();
			return false;
		}

		this.targetPlayer = player;
		this.world = world;
		ticksAlive++;

		if (clone.method_5809()) {
			clone.method_5646();
		}

		return switch (mode) {
			case ECHO_DELAY -> tickEchoDelay();
			case BLINK_STAND -> tickBlinkStand();
			case IMPOSTOR_CHAT -> tickImpostorChat();
			case PARANOIA_ECHO -> tickParanoiaEcho();
			case ASSAULT -> tickAssault();
		};
	}

	/**
	 * Builds the entity without adding it to the world; callers add it after mode-specific setup.
	 * The entity stands at the centre of the block column (x + 0.5, z + 0.5).
	 */
	private void createCloneEntity(class_3222 player, class_3218 world, class_2338 pos) {
		clone = new BeldavelCloneEntity(Beldavel.BELDAVEL_CLONE, world);
		clone.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
		clone.method_5665(class_2561.method_43470("Clone"));
		clone.method_5880(false);
		if (clone instanceof BeldavelCloneEntity cloneEntity) {
			cloneEntity.setOwnerUuid(player.method_5667());
		}
		clone.method_5803(true);
		clone.method_5952(false);
		clone.method_5971();
		clone.method_5684(false);
		clone.method_5977(true);
		clone.method_5996(class_5134.field_23716).method_6192(46.0);
		clone.method_5996(class_5134.field_23719).method_6192(0.35);
		clone.method_5996(class_5134.field_23721).method_6192(7.0);
		clone.method_6033(46.0f);
		clone.method_6092(new class_1293(class_1294.field_5918, 72000, 0, false, false));
	}

	/**
	 * Sets horizontal facing only: yaw = atan2(-dx, dz) in degrees, on the normalized offset. A
	 * player toward +z gives 0 degrees; toward +x gives atan2(-1, 0) = -90 degrees.
	 */
	private void lookAtPlayer() {
		if (clone == null || !clone.method_5805() || targetPlayer == null) {
			return;
		}
		class_243 direction = targetPlayer.method_19538().method_1020(clone.method_19538()).method_1029();
		float yaw = (float) (Math.atan2(-direction.field_1352, direction.field_1350) * (180.0 / Math.PI));
		clone.method_36456(yaw);
		clone.method_5847(yaw);
		clone.method_5636(yaw);
	}

	/**
	 * Scans one column top-down from startY + 18 to startY - 23. Returns the first feet position
	 * where the block below fails method_26215 and both feet and head pass it, so the highest
	 * match wins; returns null if none.
	 */
	private class_2338 findSafeSurface(class_3218 world, int x, int startY, int z) {
		for (int y = startY + 18; y > startY - 24; y--) {
			class_2338 below = new class_2338(x, y - 1, z);
			class_2338 feet = new class_2338(x, y, z);
			class_2338 head = new class_2338(x, y + 1, z);
			if (!world.method_8320(below).method_26215() && world.method_8320(feet).method_26215() && world.method_8320(head).method_26215()) {
				return feet;
			}
		}
		return null;
	}

	public UUID getOwnerUuid() {
		if (targetPlayer == null) {
			return null;
		}
		return targetPlayer.method_5667();
	}

	/**
	 * Aggressive spawns give ASSAULT 70% and ECHO_DELAY 30%. Otherwise a roll of 0..99 gives
	 * ECHO_DELAY for 0-39, BLINK_STAND for 40-75 and IMPOSTOR_CHAT for 76-99. PARANOIA_ECHO comes
	 * only from spawnParanoiaEcho or a forced mode.
	 */
	private CloneMode pickMode(boolean forceAggressive) {
		if (forceAggressive) {
			return RANDOM.nextFloat() < 0.7f ? CloneMode.ASSAULT : CloneMode.ECHO_DELAY;
		}

		int roll = RANDOM.nextInt(100);
		if (roll < 40) {
			return CloneMode.ECHO_DELAY;
		}
		if (roll < 76) {
			return CloneMode.BLINK_STAND;
		}
		if (roll < 100) {
			return CloneMode.IMPOSTOR_CHAT;
		}
		return CloneMode.ECHO_DELAY;
	}

	private boolean tickEchoDelay() {
		lookAtPlayer();
		clone.method_5977(true);
		mirrorPlayerCrouch();
		maybePlayNightKnock();

		// The clone replays where the player was ECHO_DELAY_TICKS ago
		delayedSnapshots.addLast(new Snapshot(targetPlayer.method_19538(), targetPlayer.method_36454(), targetPlayer.method_36455()));
		// The queue first exceeds 40 on tick 41, so the clone holds its spawn spot for 40 ticks.
		// From then on one entry goes in and one comes out per tick, so the clone shows the pose
		// from exactly 40 ticks earlier.
		while (delayedSnapshots.size() > ECHO_DELAY_TICKS) {
			Snapshot s = delayedSnapshots.removeFirst();
			clone.method_5814(s.pos.field_1352, s.pos.field_1351, s.pos.field_1350);
			clone.method_36456(s.yaw);
			clone.method_5847(s.yaw);
			clone.method_5636(s.yaw);
			clone.method_36457(s.pitch);
		}

		if (ticksAlive == ECHO_DELAY_TICKS) {
			targetPlayer.method_43496(class_2561.method_43471("beldavel.clone.echo"));
		}

		if (ticksAlive > ECHO_DELAY_TICKS + 180) {
			world.method_8396(null, clone.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.8f, 1.0f);
			finish();
			return false;
		}
		return true;
	}

	private boolean tickBlinkStand() {
		lookAtPlayer();
		clone.method_5977(true);
		mirrorPlayerCrouch();
		maybePlayNightKnock();
		if (ticksAlive % 20 == 0) {
			world.method_8396(null, clone.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.35f, 0.8f);
		}

		// blinkLifeTicks is 40 to 80, so this mode ends on tick 41 to 81.
		if (ticksAlive > blinkLifeTicks) {
			targetPlayer.method_6092(new class_1293(class_1294.field_5919, 70, 0, false, false));
			targetPlayer.method_43496(class_2561.method_43471("beldavel.clone.blinked"));
			world.method_8396(null, targetPlayer.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.9f, 1.1f);
			finish();
			return false;
		}
		return true;
	}

	private boolean tickImpostorChat() {
		lookAtPlayer();
		clone.method_5977(true);
		mirrorPlayerCrouch();
		maybePlayNightKnock();
		// Once, at tick 30, every player in the world gets a line prefixed with the target's name
		// in angle brackets, formatted like the target's own chat. The mode ends after tick 90.
		if (!sentImpostorMessage && ticksAlive >= 30) {
			sentImpostorMessage = true;
			String prefix = "<" + targetPlayer.method_5477().getString() + "> ";
			class_2561 fake = class_2561.method_43470(prefix).method_10852(class_2561.method_43471("beldavel.clone.fake_chat"));
			for (class_3222 p : world.method_18456()) {
				p.method_43496(fake);
			}
			world.method_8396(null, clone.method_24515(), class_3417.field_14627, class_3419.field_15256, 0.4f, 0.2f);
		}
		if (ticksAlive > 90) {
			finish();
			return false;
		}
		return true;
	}

	private boolean tickParanoiaEcho() {
		lookAtPlayer();
		clone.method_5977(true);
		// Unlike the other quiet modes, this one skips the night knock and reapplies
		// class_243.field_1353 on every tick.
		clone.method_18799(class_243.field_1353);
		mirrorPlayerCrouch();
		if (ticksAlive % 30 == 0) {
			world.method_8396(null, clone.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.2f, 0.7f);
		}
		if (ticksAlive >= paranoiaLifeTicks) {
			world.method_8396(null, clone.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.45f, 1.0f);
			finish();
			return false;
		}
		return true;
	}

	private boolean tickAssault() {
		if (phase == 0) {
			lookAtPlayer();
			if (ticksAlive % 20 == 0) {
				world.method_8396(null, clone.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.35f, 0.8f);
			}
			if (ticksAlive >= 50) {
				phase = 1;
				ticksAlive = 0;
				clone.method_5977(false);
				clone.method_5980(targetPlayer);
				world.method_8396(null, clone.method_24515(), class_3417.field_14670, class_3419.field_15251, 0.8f, 0.7f);
				targetPlayer.method_43496(class_2561.method_43471("beldavel.clone.walk"));
			}
			return true;
		}

		clone.method_5980(targetPlayer);

		if (targetPlayer.method_29504()) {
			finish();
			return false;
		}

		if (ticksAlive % 30 == 0) {
			world.method_8396(null, clone.method_24515(), class_3417.field_15115, class_3419.field_15251, 0.5f, 0.5f);
		}

		// Phase 1 ends after its own tick 360, so a full assault lasts about 411 tick calls unless
		// the target's method_29504 check ends it sooner.
		if (ticksAlive > 360) {
			world.method_8396(null, clone.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.8f, 1.0f);
			finish();
			return false;
		}

		return true;
	}

	/**
	 * Removes the entity only if method_5805 still reports it alive, then drops the reference.
	 * Repeat calls just set the flag and clear the queue again.
	 */
	private void finish() {
		finished = true;
		if (clone != null && clone.method_5805()) {
			clone.method_31472();
		}
		clone = null;
		delayedSnapshots.clear();
	}

	public void forceRemove() {
		finish();
	}

	private static class Snapshot {
		private final class_243 pos;
		private final float yaw;
		private final float pitch;

		private Snapshot(class_243 pos, float yaw, float pitch) {
			this.pos = pos;
			this.yaw = yaw;
			this.pitch = pitch;
		}
	}

	public enum CloneMode {
		ECHO_DELAY,
		BLINK_STAND,
		IMPOSTOR_CHAT,
		PARANOIA_ECHO,
		ASSAULT
	}

	private void mirrorPlayerCrouch() {
		if (clone == null || targetPlayer == null) {
			return;
		}
		clone.method_5660(targetPlayer.method_5715());
	}

	private void maybePlayNightKnock() {
		if (nightKnockDone || targetPlayer == null || world == null || clone == null) {
			return;
		}
		// Night is time-of-day 13000 to 23000. That window lies inside one day index, so one day
		// value marks one night.
		long day = world.method_8532() / 24000L;
		long time = world.method_8532() % 24000L;
		boolean night = time >= 13000L && time <= 23000L;
		if (!night) {
			return;
		}

		// At most one knock per player per in-game night
		UUID playerId = targetPlayer.method_5667();
		Long last = LAST_NIGHT_KNOCK.get(playerId);
		if (last != null && last.longValue() == day) {
			return;
		}

		// No knock before tick 18; after that there is a 6% chance per tick, which averages about
		// 17 ticks.
		if (ticksAlive < 18 || RANDOM.nextFloat() > 0.06f) {
			return;
		}

		nightKnockDone = true;
		LAST_NIGHT_KNOCK.put(playerId, day);
		world.method_8396(null, clone.method_24515(), class_3417.field_14562, class_3419.field_15251, 0.55f, 0.85f);
	}

	/**
	 * Makes up to 16 random tries behind the player. Each uses angle = yaw + 180 plus up to ±90
	 * degrees and a distance between minDistance and maxDistance, with lookAtPlayer's yaw
	 * convention. A spot's surface is searched from 2 above the method_8624 column height. The
	 * spot is kept only if the direction from the eye to one block above it has a dot product with
	 * the look vector below thresholdDot; 0.2 means more than about 78 degrees off the view line.
	 * Returns null if every try fails.
	 */
	private class_2338 findSpawnOutsideFov(class_3222 player, class_3218 world, double minDistance, double maxDistance, double thresholdDot) {
		class_243 eyePos = player.method_33571();
		class_243 look = player.method_5720().method_1029();
		class_243 base = player.method_19538();

		for (int i = 0; i < 16; i++) {
			double angle = Math.toRadians(player.method_36454() + 180.0f + ((RANDOM.nextDouble() - 0.5) * 180.0));
			double dist = minDistance + RANDOM.nextDouble() * (maxDistance - minDistance);
			double x = base.field_1352 - Math.sin(angle) * dist;
			double z = base.field_1350 + Math.cos(angle) * dist;
			int ix = (int) Math.floor(x);
			int iz = (int) Math.floor(z);
			int top = world.method_8624(class_2902.class_2903.field_13203, ix, iz);
			class_2338 pos = findSafeSurface(world, ix, top + 2, iz);
			if (pos == null) {
				continue;
			}
			class_243 candidate = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5);
			class_243 toTarget = candidate.method_1020(eyePos).method_1029();
			if (look.method_1026(toTarget) < thresholdDot) {
				return pos;
			}
		}
		return null;
	}
}
