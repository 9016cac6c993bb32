/*
 * Static helpers that pick world positions around a player. Each searcher samples random columns
 * at a distance from the player and drops them onto standable ground with findSafeSurface. It
 * keeps only spots that FovUtils reports as outside the player's view. findWatcherObservationSpot
 * also ranks those spots by terrain and falls back to findSpawnOutsideView, and that method falls
 * back again to a full circle of angles before returning null.
 */
package beldavel;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;

final class BeldavelStalkerPositioning {
    private BeldavelStalkerPositioning() {
    }

    /**
     * Scans downward from startY+20 to startY-29, fifty heights in all, so the highest matching
     * cell wins. Returns the feet cell only when the block below passes the three state checks and
     * both the feet and head cells pass method_26215. Returns null if no height in the range
     * qualifies.
     */
    static class_2338 findSafeSurface(class_3218 world, int x, int startY, int z) {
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

    /**
     * Returns null when all 38 samples fail, whether because no ground was found or because the
     * spot was visible. Callers must handle that null.
     */
    static class_2338 findSpawnOutsideView(class_3222 player, class_3218 world, double minDistance, double maxDistance, Random random) {
        class_243 base = player.method_19538();
        int startY = (int) player.method_23318();
        for (int i = 0; i < 22; i++) {
            // The angle is the player's method_36454 plus 180 degrees, spread up to 110 degrees to
            // either side, so each sample lands in a 220-degree arc.
            double angle = Math.toRadians(player.method_36454() + 180f + (random.nextDouble() - 0.5) * 220.0);
            // The max(1.0, …) keeps the range at least one block wide. With min 20 and max 40 the
            // distance falls in 20..40; with min 20 and max 10 it falls in 20..21.
            double dist = minDistance + random.nextDouble() * Math.max(1.0, maxDistance - minDistance);
            int x = (int) Math.floor(base.field_1352 - Math.sin(angle) * dist);
            int z = (int) Math.floor(base.field_1350 + Math.cos(angle) * dist);
            class_2338 safe = findSafeSurface(world, x, startY, z);
            if (safe == null) {
                continue;
            }
            // The test point is the middle of the column, 1.6 above the feet cell. That point, not
            // the block corner, is what goes to the view check.
            class_243 candidate = new class_243(safe.method_10263() + 0.5, safe.method_10264() + 1.6, safe.method_10260() + 0.5);
            if (FovUtils.isOutsideFov(player, candidate, 0.22)) {
                return safe;
            }
        }

        // Fallback pass of 16 samples at a uniformly random angle over the full circle, with the
        // same distance rule and visibility check as the first pass.
        for (int i = 0; i < 16; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double dist = minDistance + random.nextDouble() * Math.max(1.0, maxDistance - minDistance);
            int x = (int) Math.floor(base.field_1352 - Math.sin(angle) * dist);
            int z = (int) Math.floor(base.field_1350 + Math.cos(angle) * dist);
            class_2338 safe = findSafeSurface(world, x, startY, z);
            if (safe == null) {
                continue;
            }
            class_243 candidate = new class_243(safe.method_10263() + 0.5, safe.method_10264() + 1.6, safe.method_10260() + 0.5);
            if (FovUtils.isOutsideFov(player, candidate, 0.22)) {
                return safe;
            }
        }
        return null;
    }

    /**
     * Unlike findSpawnOutsideView, this does not stop at the first hidden spot. It scores every
     * candidate and keeps the best one.
     */
    static class_2338 findWatcherObservationSpot(class_3222 player, class_3218 world, double minDistance, double maxDistance, Random random) {
        class_243 base = player.method_19538();
        int startY = (int) player.method_23318();
        class_2338 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 38; i++) {
            // This arc is wider than the one in findSpawnOutsideView: 260 degrees around the same
            // backward direction.
            double angle = Math.toRadians(player.method_36454() + 180f + (random.nextDouble() - 0.5) * 260.0);
            double dist = minDistance + random.nextDouble() * Math.max(1.0, maxDistance - minDistance);
            int x = (int) Math.floor(base.field_1352 - Math.sin(angle) * dist);
            int z = (int) Math.floor(base.field_1350 + Math.cos(angle) * dist);
            class_2338 safe = findSafeSurface(world, x, startY, z);
            if (safe == null) {
                continue;
            }

            class_243 candidate = new class_243(safe.method_10263() + 0.5, safe.method_10264() + 1.6, safe.method_10260() + 0.5);
            // The view check here passes 0.28 rather than the 0.22 used by findSpawnOutsideView.
            if (!FovUtils.isOutsideFov(player, candidate, 0.28)) {
                continue;
            }

            double score = scoreObservationSpot(world, safe, player.method_24515(), random);
            // Strict greater-than means that on a tie the earlier sample is kept.
            if (score > bestScore) {
                bestScore = score;
                best = safe;
            }
        }

        if (best != null) {
            return best;
        }
        return findSpawnOutsideView(player, world, minDistance, maxDistance, random);
    }

    /**
     * The score adds four parts. The first is how far this column's method_8624 height rises above
     * the average of its eight neighbours four blocks away, weighted by 1.55. Then comes a bonus
     * for the block underfoot, plus 1 when the spot fails the 24-block method_19771 test against
     * the player, plus random noise below 0.75. Example: a column at 70 whose neighbours average
     * 66 gives 4 × 1.55 = 6.2; adding 2.4 for a tagged block, 1 for range and the noise gives 9.6
     * to 10.35.
     */
    private static double scoreObservationSpot(class_3218 world, class_2338 pos, class_2338 playerPos, Random random) {
        int centerHeight = world.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
        int sampleHeight = 0;
        int sampleCount = 0;
        int[] offsets = new int[]{-4, 0, 4};
        for (int dx : offsets) {
            for (int dz : offsets) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                sampleHeight += world.method_8624(class_2902.class_2903.field_13203, pos.method_10263() + dx, pos.method_10260() + dz);
                sampleCount++;
            }
        }
        double avg = sampleCount > 0 ? (double) sampleHeight / (double) sampleCount : centerHeight;
        double ridge = Math.max(0.0, centerHeight - avg);

        class_2680 below = world.method_8320(pos.method_10074());
        double materialBonus = 0.0;
        // The two tag checks take priority, giving 2.4. Only blocks outside both tags can earn the
        // smaller 1.4 bonus from the listed blocks.
        if (below.method_26164(class_3481.field_15503) || below.method_26164(class_3481.field_15475)) {
            materialBonus += 2.4;
        } else if (below.method_27852(class_2246.field_10445)
                || below.method_27852(class_2246.field_9989)
                || below.method_27852(class_2246.field_10056)
                || below.method_27852(class_2246.field_10416)
                || below.method_27852(class_2246.field_10161)
                || below.method_27852(class_2246.field_9975)
                || below.method_27852(class_2246.field_10148)
                || below.method_27852(class_2246.field_10075)) {
            materialBonus += 1.4;
        }

        double rangeBias = Math.min(1.5, Math.max(0.0, pos.method_19771(playerPos, 24.0) ? 0.0 : 1.0));
        return ridge * 1.55 + materialBonus + rangeBias + random.nextDouble() * 0.75;
    }
}
