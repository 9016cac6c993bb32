/*
 * Places the watch structure template near an anchor position, preferring spots near a village.
 * tryPlaceNear loads the template and searches outward for a village anchor. It then tries random
 * points on a ring around that anchor; each try loads the chunk, finds ground, applies the village
 * filter and places the template. If every try fails, it walks square rings for a fallback spot. A
 * successful placement passes its origin to BeldavelLore.ensureWatcherLore, and the shared RANDOM
 * drives distances, angles and the village filter.
 */
package beldavel;

import java.util.Optional;
import java.util.Random;

import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;

public final class BeldavelWatchSpawner {
    private static final Random RANDOM = new Random();
    /**
     * Subtracted from the ground height in resolvePlacementY; at 0 the structure base sits at the
     * ground y itself.
     */
    private static final int GROUND_ALIGNMENT_OFFSET = 0;
    /**
     * Used only when a village anchor exists: an outside-village candidate is kept when
     * nextFloat() is at most 0.15, so about 15 in 100 survive.
     */
    private static final float OUTSIDE_VILLAGE_ALLOW_CHANCE = 0.15F;
    private static final class_2960 WATCH_TEMPLATE_ID = class_2960.method_60655("beldavel", "watchpeltnik");

    private BeldavelWatchSpawner() {
    }

    public enum Status {
        SUCCESS,
        TEMPLATE_MISSING,
        NO_GROUND,
        PLACE_FAILED
    }

    /**
     * origin is null for every failure status and set only by success.
     */
    public record PlaceResult(Status status, class_2338 origin) {
        public static PlaceResult success(class_2338 pos) {
            return new PlaceResult(Status.SUCCESS, pos);
        }

        public static PlaceResult failed(Status status) {
            return new PlaceResult(status, null);
        }
    }

    /**
     * Returns TEMPLATE_MISSING before any search. It returns NO_GROUND only when no random attempt
     * found ground and the fallback placed nothing, and PLACE_FAILED otherwise. With attempts at 0
     * only the fallback search runs.
     */
    public static PlaceResult tryPlaceNear(class_3222 player, class_3218 world, class_2338 anchor, int minDistance,
            int maxDistance, int attempts, boolean sendWhisper) {
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(WATCH_TEMPLATE_ID);
        if (maybeTemplate.isEmpty()) {
            Beldavel.LOGGER.warn("Beldavel watch template not found: {}", WATCH_TEMPLATE_ID);
            return PlaceResult.failed(Status.TEMPLATE_MISSING);
        }

        class_3499 template = maybeTemplate.get();
        class_2382 size = template.method_15160();

        // Searches for a village up to radius 224 in 16-block steps; when none is found, attempts
        // centre on the given anchor and the village filter is off.
        class_2338 villageAnchor = findNearestVillageAnchor(world, anchor, 224, 16);
        class_2338 centerAnchor = villageAnchor != null ? villageAnchor : anchor;
        int px = centerAnchor.method_10263();
        int pz = centerAnchor.method_10260();
        boolean hadGroundCandidate = false;

        for (int attempt = 0; attempt < attempts; attempt++) {
            // Distance is uniform over minDistance..maxDistance inclusive: with 28 and 88,
            // nextInt(61) gives 0..60, so 28..88. Math.max keeps the bound positive when max is
            // below min, which pins distance to minDistance.
            int distance = minDistance + RANDOM.nextInt(Math.max(1, maxDistance - minDistance + 1));
            double angle = RANDOM.nextDouble() * (Math.PI * 2.0D);
            // Example: angle 0 and distance 40 give x = px + 40 and z = pz; the int cast truncates
            // toward zero.
            int x = px + (int) (Math.cos(angle) * distance);
            int z = pz + (int) (Math.sin(angle) * distance);

            // Loads the chunk holding the candidate so the height and block reads below see
            // generated terrain; floorDiv maps negative coordinates correctly, e.g. x = -1 to
            // chunk -1.
            world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
            int y = findGround(world, x, z);
            if (y < 0) {
                continue;
            }
            // Lets the final status tell NO_GROUND apart from PLACE_FAILED.
            hadGroundCandidate = true;

            boolean nearVillage = isVillageArea(world, new class_2338(x, y, z));
            if (villageAnchor != null && !nearVillage && RANDOM.nextFloat() > OUTSIDE_VILLAGE_ALLOW_CHANCE) {
                continue;
            }

            int placementY = resolvePlacementY(world, y);
            // Centres the template footprint on the candidate using integer halves: a size of 9 by
            // 7 shifts x by -4 and z by -3.
            class_2338 origin = new class_2338(x - (size.method_10263() / 2), placementY, z - (size.method_10260() / 2));
            if (placeTemplate(template, world, origin, class_2470.field_11467, size)) {
                BeldavelLore.ensureWatcherLore(world, origin, player);
                return PlaceResult.success(origin);
            }
        }

        class_2338 fallbackOrigin = findFallbackOrigin(world, centerAnchor, villageAnchor != null, size, minDistance, maxDistance);
        if (fallbackOrigin != null && placeTemplate(template, world, fallbackOrigin, class_2470.field_11467, size)) {
            BeldavelLore.ensureWatcherLore(world, fallbackOrigin, player);
            return PlaceResult.success(fallbackOrigin);
        }

        if (!hadGroundCandidate) {
            return PlaceResult.failed(Status.NO_GROUND);
        }
        return PlaceResult.failed(Status.PLACE_FAILED);
    }

    public static PlaceResult tryPlaceNear(class_3222 player, class_3218 world, class_2338 anchor, boolean sendWhisper) {
        return tryPlaceNear(player, world, anchor, 28, 88, 52, sendWhisper);
    }

    /**
     * Starts at the heightmap y and checks up to 8 levels upward for a level whose block below is
     * not air and whose feet block is air, passes the second state check, or holds fluid. It
     * returns -1 when the heightmap is at or below the world bottom or no level qualifies, and
     * callers treat any negative result as no ground.
     */
    private static int findGround(class_3218 world, int x, int z) {
        int baseY = world.method_8624(class_2902.class_2903.field_13203, x, z);
        if (baseY <= world.method_31607()) {
            return -1;
        }
        for (int y = baseY; y < baseY + 8; y++) {
            class_2338 below = new class_2338(x, y - 1, z);
            class_2338 feet = new class_2338(x, y, z);
            boolean feetFree = world.method_8320(feet).method_26215() || world.method_8320(feet).method_45474()
                    || !world.method_8316(feet).method_15769();
            if (!world.method_8320(below).method_26215() && feetFree) {
                return y;
            }
        }
        return -1;
    }

    /**
     * With offset 0 this is max(bottom + 1, groundY), keeping the origin at least one block above
     * the world bottom.
     */
    private static int resolvePlacementY(class_3218 world, int groundY) {
        int minSafeY = world.method_31607() + 1;
        return Math.max(minSafeY, groundY - GROUND_ALIGNMENT_OFFSET);
    }

    /**
     * Walks square rings from max(4, minDistance) to max(minDistance, maxDistance) in steps of 6,
     * sampling every 4 blocks along each border. Unlike findGround it checks only the heightmap
     * level, with no upward scan. It returns the first centred origin that passes the ground and
     * village checks, or null.
     */
    private static class_2338 findFallbackOrigin(class_3218 world, class_2338 anchor, boolean preferVillage, class_2382 size,
            int minDistance, int maxDistance) {
        int radiusStep = 6;
        int offsetStep = 4;
        // With 28 and 88 the radii are 28, 34, ... 88, which is eleven rings.
        for (int radius = Math.max(offsetStep, minDistance); radius <= Math.max(minDistance, maxDistance); radius += radiusStep) {
            for (int ox = -radius; ox <= radius; ox += offsetStep) {
                for (int oz = -radius; oz <= radius; oz += offsetStep) {
                    // Skips interior points so only the square's border is sampled; the +radius
                    // edge is reached only when 2 * radius is a multiple of 4, which holds for
                    // every ring here.
                    if (Math.abs(ox) != radius && Math.abs(oz) != radius) {
                        continue;
                    }
                    int x = anchor.method_10263() + ox;
                    int z = anchor.method_10260() + oz;
                    world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
                    int y = world.method_8624(class_2902.class_2903.field_13202, x, z);
                    if (y <= world.method_31607()) {
                        continue;
                    }

                    class_2338 below = new class_2338(x, y - 1, z);
                    class_2338 feet = new class_2338(x, y, z);
                    boolean feetFree = world.method_8320(feet).method_26215() || world.method_8320(feet).method_45474()
                            || !world.method_8316(feet).method_15769();
                    if (world.method_8320(below).method_26215() || !feetFree) {
                        continue;
                    }

                    boolean nearVillage = isVillageArea(world, new class_2338(x, y, z));
                    if (preferVillage && !nearVillage && RANDOM.nextFloat() > OUTSIDE_VILLAGE_ALLOW_CHANCE) {
                        continue;
                    }

                    int placementY = resolvePlacementY(world, y);
                    return new class_2338(x - (size.method_10263() / 2), placementY, z - (size.method_10260() / 2));
                }
            }
        }
        return null;
    }

    /**
     * Returns base when it already qualifies. Otherwise it returns the first qualifying probe on
     * square rings of radius step, 2 * step, ... up to maxRadius, sampled every step blocks at
     * base's y, or null if none qualifies. With 224 and 16 that is 14 rings.
     */
    private static class_2338 findNearestVillageAnchor(class_3218 world, class_2338 base, int maxRadius, int step) {
        if (isVillageArea(world, base)) {
            return base;
        }

        for (int radius = step; radius <= maxRadius; radius += step) {
            for (int ox = -radius; ox <= radius; ox += step) {
                for (int oz = -radius; oz <= radius; oz += step) {
                    if (Math.abs(ox) != radius && Math.abs(oz) != radius) {
                        continue;
                    }
                    class_2338 probe = base.method_10069(ox, 0, oz);
                    if (isVillageArea(world, probe)) {
                        return probe;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads every chunk the footprint may touch before placing, then returns the template's own
     * placement result.
     */
    private static boolean placeTemplate(class_3499 template, class_3218 world, class_2338 origin, class_2470 rotation,
            class_2382 size) {
        forceLoadChunks(world, origin, size);
        class_3492 settings = new class_3492().method_15123(rotation)
                .method_15125(class_2415.field_11302)
                .method_15133(false)
                .method_16184(class_3793.field_16721);
        return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
    }

    private static void forceLoadChunks(class_3218 world, class_2338 origin, class_2382 size) {
        // Covers from 2 blocks before the origin to the larger horizontal size plus 8 beyond it.
        // Example: origin x 100 and size 9 give span 17, x 98..117, chunks 6..7.
        int span = Math.max(size.method_10263(), size.method_10260()) + 8;
        int minX = origin.method_10263() - 2;
        int minZ = origin.method_10260() - 2;
        int maxX = origin.method_10263() + span;
        int maxZ = origin.method_10260() + span;
        int minChunkX = Math.floorDiv(minX, 16);
        int maxChunkX = Math.floorDiv(maxX, 16);
        int minChunkZ = Math.floorDiv(minZ, 16);
        int maxChunkZ = Math.floorDiv(maxZ, 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                world.method_8497(chunkX, chunkZ);
            }
        }
    }

    /**
     * Counts as a village when either entity type is inside the block's box grown by 40
     * horizontally and 12 vertically. Failing that, it counts when block samples show a bell and
     * enough beds.
     */
    private static boolean isVillageArea(class_3218 world, class_2338 center) {
        class_238 area = new class_238(center).method_1009(40.0D, 12.0D, 40.0D);

        if (!world.method_18467(class_1646.class, area).isEmpty()) {
            return true;
        }
        if (!world.method_18467(class_1439.class, area).isEmpty()) {
            return true;
        }

        int beds = 0;
        boolean bell = false;
        // Samples a 13 by 13 by 7 grid, every 4 blocks out to 24 and every 2 blocks up or down to
        // 6, which is 1183 block reads.
        for (int x = -24; x <= 24; x += 4) {
            for (int z = -24; z <= 24; z += 4) {
                for (int y = -6; y <= 6; y += 2) {
                    class_2680 state = world.method_8320(center.method_10069(x, y, z));
                    if (state.method_27852(class_2246.field_16332)) {
                        bell = true;
                    }
                if (state.method_26204() instanceof class_2244) {
                    beds++;
                    // The early exit needs the bell seen before the third bed is counted; a bell
                    // found later is caught by the final check, which needs only 2 beds.
                    if (bell && beds >= 3) {
                        return true;
                    }
                }
                }
            }
        }

        return bell && beds >= 2;
    }
}
