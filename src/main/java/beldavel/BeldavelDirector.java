/*
 * Per-player pacing for strikes. tick counts down the quiet, burst and cooldown timers and builds
 * a tension value, and it opens a burst window once tension passes a threshold set by stress and
 * stage while no timer runs. canStrike is true only inside that window. markStrike closes the
 * window and starts quiet and cooldown periods. The maps come from the caller and are changed in
 * place, so their state is shared with it. applyTimerBias stretches or shortens a base delay
 * according to the current phase.
 */
package beldavel;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class BeldavelDirector {
    private final Map<UUID, Integer> quietTimers;
    private final Map<UUID, Integer> burstTimers;
    private final Map<UUID, Integer> buildUp;
    private final Map<UUID, Integer> strikeCooldowns;
    private final int buildMax;
    private final Random random;

    BeldavelDirector(
            Map<UUID, Integer> quietTimers,
            Map<UUID, Integer> burstTimers,
            Map<UUID, Integer> buildUp,
            Map<UUID, Integer> strikeCooldowns,
            int buildMax,
            Random random
    ) {
        this.quietTimers = quietTimers;
        this.burstTimers = burstTimers;
        this.buildUp = buildUp;
        this.strikeCooldowns = strikeCooldowns;
        this.buildMax = buildMax;
        this.random = random;
    }

    void tick(UUID playerId, int stage, int stress, boolean activeThreat) {
        // Each timer drops by one and never goes below 0, and an entry is removed at zero, so each
        // map holds only running timers.
        int quiet = Math.max(0, quietTimers.getOrDefault(playerId, 0) - 1);
        if (quiet > 0) {
            quietTimers.put(playerId, quiet);
        } else {
            quietTimers.remove(playerId);
        }

        int burst = Math.max(0, burstTimers.getOrDefault(playerId, 0) - 1);
        if (burst > 0) {
            burstTimers.put(playerId, burst);
        } else {
            burstTimers.remove(playerId);
        }

        int cooldown = Math.max(0, strikeCooldowns.getOrDefault(playerId, 0) - 1);
        if (cooldown > 0) {
            strikeCooldowns.put(playerId, cooldown);
        } else {
            strikeCooldowns.remove(playerId);
        }

        // Tension builds while nothing is threatening the player and drains during active threats.
        int build = buildUp.getOrDefault(playerId, 0);
        if (activeThreat) {
            build = Math.max(0, build - 3);
        } else {
            // Example: at stage 3 with stress 60 during quiet, the gain is 1 + 2 + 1 + 1 = 5 per
            // tick, capped at buildMax.
            int gain = 1 + Math.max(0, stage - 1);
            if (stress >= 55) {
                gain++;
            }
            if (quiet > 0) {
                gain++;
            }
            build = Math.min(buildMax, build + gain);
        }
        buildUp.put(playerId, build);

        // Enough built-up tension opens a burst window in which strikes are allowed.
        int threshold = Math.max(65, 138 - stress + stage * 20);
        // The timers used here were already lowered this tick, so one that reached zero lets a
        // burst open on the same tick. A burst lasts 120 + stage*24 + 0..119 ticks and removes
        // half the threshold from the build, for example 64 when the threshold is 128.
        if (burst <= 0 && quiet <= 0 && cooldown <= 0 && build >= threshold) {
            int burstTicks = 120 + stage * 24 + random.nextInt(120);
            burstTimers.put(playerId, burstTicks);
            buildUp.put(playerId, Math.max(0, build - threshold / 2));
        }
    }

    boolean isQuiet(UUID playerId) {
        return quietTimers.getOrDefault(playerId, 0) > 0;
    }

    boolean canStrike(UUID playerId) {
        return !isQuiet(playerId) && burstTimers.getOrDefault(playerId, 0) > 0;
    }

    void markStrike(UUID playerId, int stage, boolean heavy) {
        // Lower stages get longer rests: a light strike at stage 1 gives a quiet of 275–394 ticks
        // and a cooldown of 520–679 ticks.
        int quiet = (heavy ? 280 : 170) + Math.max(0, 4 - stage) * 35 + random.nextInt(120);
        int cooldown = (heavy ? 560 : 380) + Math.max(0, 3 - stage) * 70 + random.nextInt(160);
        quietTimers.put(playerId, quiet);
        strikeCooldowns.put(playerId, cooldown);
        burstTimers.remove(playerId);
        int build = buildUp.getOrDefault(playerId, 0);
        buildUp.put(playerId, Math.max(0, build - (heavy ? 120 : 70)));
    }

    /**
     * Quiet adds time, an open burst removes time, and a cooldown alone adds 65, with a floor of
     * 120. Example: a base of 300 at stage 2 during a burst gives 300 - 178 = 122.
     */
    int applyTimerBias(UUID playerId, int base, int stage) {
        int result = base;
        if (isQuiet(playerId)) {
            result += 220 + Math.max(0, 4 - stage) * 40;
        } else if (canStrike(playerId)) {
            result -= 130 + stage * 24;
        } else if (strikeCooldowns.getOrDefault(playerId, 0) > 0) {
            result += 65;
        }
        return Math.max(120, result);
    }
}
