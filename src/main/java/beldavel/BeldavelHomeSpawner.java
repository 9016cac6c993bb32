/*
 * Places a structure template near an anchor position and reports the outcome as a status plus an
 * origin. tryPlaceNear loads the template and tries random points on a ring between two distances,
 * looking for ground at each with findGround. Only when no attempt finds ground does
 * findFallbackOrigin scan square rings instead. placeTemplate loads the covered chunks, snapshots
 * the block states inside the template's box, places the template, and then lets
 * ensureMissingFloor compare that snapshot with the result. The shorter entry points only fix the
 * distance range and the attempt count.
 */
package beldavel;

import java.util.Optional;
import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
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

public class BeldavelHomeSpawner {
    private static final Random RANDOM = new Random();
    private static final int GROUND_ALIGNMENT_OFFSET = 1;
    private static final class_2960 HOME_TEMPLATE_ID = class_2960.method_60655("beldavel", "peltnikhome");

    public enum Status {
        SUCCESS,
        TEMPLATE_MISSING,
        NO_GROUND,
        PLACE_FAILED
    }

    /**
     * On success origin is the template's minimum corner; on every failure status it is null, so
     * check status before reading it.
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
     * Returns SUCCESS with the first origin that places. NO_GROUND means no random attempt found
     * ground and the fallback either found no spot or failed to place. PLACE_FAILED means at least
     * one attempt had ground but every placement returned false; in that case the fallback is
     * never tried. With attempts of 0 the loop is skipped and the fallback runs directly.
     */
    public static PlaceResult tryPlaceNear(class_3222 player, class_3218 world, class_2338 anchor, int minDistance, int maxDistance, int attempts, boolean sendWhisper) {
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(HOME_TEMPLATE_ID);
        if (maybeTemplate.isEmpty()) {
            Beldavel.LOGGER.warn("Beldavel home template not found: {}", HOME_TEMPLATE_ID);
            return PlaceResult.failed(Status.TEMPLATE_MISSING);
        }

        class_3499 template = maybeTemplate.get();
        class_2382 size = template.method_15160();
        int px = anchor.method_10263();
        int pz = anchor.method_10260();

        boolean hadGroundCandidate = false;
        for (int attempt = 0; attempt < attempts; attempt++) {
            // Picks an integer distance in [minDistance, maxDistance]: with 28 and 72, nextInt(45)
            // gives 0..44, so the distance is 28..72. If maxDistance is below minDistance, the
            // bound is clamped to 1 and the distance is always minDistance.
            int distance = minDistance + RANDOM.nextInt(Math.max(1, maxDistance - minDistance + 1));
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // The int cast truncates toward zero, so each axis offset can be up to one block
            // shorter than the exact polar value.
            int x = px + (int) (Math.cos(angle) * distance);
            int z = pz + (int) (Math.sin(angle) * distance);

            // Fetches the chunk holding (x, z) before any height or block query there. floorDiv
            // keeps negative coordinates right: x = -1 is in chunk -1, where plain division would
            // give 0.
            world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
            int y = findGround(world, x, z);
            if (y < 0) {
                continue;
            }

            hadGroundCandidate = true;
            int placementY = resolvePlacementY(world, y);
            // Centres the template's footprint on the chosen point: with a width of 9, 9 / 2 = 4,
            // so the box spans x - 4 to x + 4.
            class_2338 origin = new class_2338(x - size.method_10263() / 2, placementY, z - size.method_10260() / 2);
            if (placeTemplate(template, world, origin, class_2470.field_11467, size)) {
                return PlaceResult.success(origin);
            }
        }

        // The fallback runs only if no random point had ground, not after a run of failed
        // placements.
        if (!hadGroundCandidate) {
            class_2338 fallbackOrigin = findFallbackOrigin(world, anchor, size, minDistance, maxDistance);
            if (fallbackOrigin != null) {
                if (placeTemplate(template, world, fallbackOrigin, class_2470.field_11467, size)) {
                    return PlaceResult.success(fallbackOrigin);
                }
            }
            return PlaceResult.failed(Status.NO_GROUND);
        }
        return PlaceResult.failed(Status.PLACE_FAILED);
    }

    public static PlaceResult tryPlaceNear(class_3222 player, class_3218 world, class_2338 anchor, boolean sendWhisper) {
        return tryPlaceNear(player, world, anchor, 28, 72, 36, sendWhisper);
    }

    public static PlaceResult tryPlace(class_3222 player, class_3218 world) {
        return tryPlaceNear(player, world, player.method_24515(), true);
    }

    public static PlaceResult tryPlaceCloseTo(class_3222 player, class_3218 world, class_2338 anchor, boolean sendWhisper) {
        return tryPlaceNear(player, world, anchor, 8, 28, 42, sendWhisper);
    }

    /**
     * Starts at the heightmap's top y for the column and scans that y and the seven above it. It
     * returns the first y whose lower block is not air and whose own block passes one of the three
     * free tests. It returns -1 when the height is at or below the world bottom or no y in the
     * scan qualifies.
     */
    private static int findGround(class_3218 world, int x, int z) {
        int baseY = world.method_8624(class_2902.class_2903.field_13203, x, z);
        if (baseY <= world.method_31607()) {
            return -1;
        }

        for (int y = baseY; y < baseY + 8; y++) {
            class_2338 below = new class_2338(x, y - 1, z);
            class_2338 feet = new class_2338(x, y, z);
            boolean feetFree = world.method_8320(feet).method_26215()
                || world.method_8320(feet).method_45474()
                || !world.method_8316(feet).method_15769();

            if (!world.method_8320(below).method_26215() && feetFree) {
                return y;
            }
        }
        return -1;
    }

    // Walks square rings around the anchor and returns the first spot with solid ground below and free space above.
    private static class_2338 findFallbackOrigin(class_3218 world, class_2338 anchor, class_2382 size, int minDistance, int maxDistance) {
        int radiusStep = 6;
        int offsetStep = 4;

        // Radii start at the larger of 4 and minDistance and grow by 6: with 28 and 72 that gives
        // 28, 34, ..., 70. If maxDistance is below minDistance, only the single radius minDistance
        // is tried.
        for (int radius = Math.max(offsetStep, minDistance); radius <= Math.max(minDistance, maxDistance); radius += radiusStep) {
            for (int ox = -radius; ox <= radius; ox += offsetStep) {
                for (int oz = -radius; oz <= radius; oz += offsetStep) {
                    // Skips interior offsets, so each radius tests only its square's edge, sampled
                    // every 4 blocks.
                    if (Math.abs(ox) != radius && Math.abs(oz) != radius) {
                        continue;
                    }
                    int x = anchor.method_10263() + ox;
                    int z = anchor.method_10260() + oz;
                    world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));

                    // This uses a different heightmap type than findGround and checks only this
                    // one y, with no upward scan.
                    int y = world.method_8624(class_2902.class_2903.field_13202, x, z);
                    if (y <= world.method_31607()) {
                        continue;
                    }

                    class_2338 below = new class_2338(x, y - 1, z);
                    class_2338 feet = new class_2338(x, y, z);
                    boolean feetFree = world.method_8320(feet).method_26215()
                        || world.method_8320(feet).method_45474()
                        || !world.method_8316(feet).method_15769();

                    // Same ground test as findGround, inverted to skip: it needs a non-air block
                    // below and a free block at the feet.
                    if (world.method_8320(below).method_26215() || !feetFree) {
                        continue;
                    }

                    int placementY = resolvePlacementY(world, y);
                    return new class_2338(x - size.method_10263() / 2, placementY, z - size.method_10260() / 2);
                }
            }
        }
        return null;
    }

    /**
     * Order matters here. Chunks are loaded first so the snapshot reads real states, and the
     * snapshot is taken before placement so ensureMissingFloor can tell which blocks the template
     * changed. The floor is filled only when placement returns true, and that boolean is returned
     * unchanged.
     */
    private static boolean placeTemplate(class_3499 template, class_3218 world, class_2338 origin, class_2470 rotation, class_2382 size) {
        forceLoadChunks(world, origin, size);
        PrePlacementSnapshot snapshot = captureSnapshot(world, origin, size);

        class_3492 settings = new class_3492()
            .method_15123(rotation)
            .method_15125(class_2415.field_11302)
            .method_15133(false)
            .method_16184(class_3793.field_16721);

        // origin is passed as both position arguments, and 2 is the flags value for the template's
        // block writes.
        boolean placed = template.method_15172(world, origin, origin, settings, world.field_9229, 2);
        if (placed) {
            ensureMissingFloor(world, origin, size, snapshot);
        }
        return placed;
    }

    // Sinks the structure one block into the ground, but never below the world's bottom.
    private static int resolvePlacementY(class_3218 world, int groundY) {
        // With a world bottom of -64 the result is never below -63; ground at 70 gives 69.
        int minSafeY = world.method_31607() + 1;
        return Math.max(minSafeY, groundY - GROUND_ALIGNMENT_OFFSET);
    }

    /**
     * Loads every chunk overlapping a square from origin - 2 to origin + max(width, depth) + 8 on
     * both axes. For example, width 9, depth 7 and origin x 30 give x 28..47, which is chunks
     * 1..2.
     */
    private static void forceLoadChunks(class_3218 world, class_2338 origin, class_2382 size) {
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

    // Fills gaps under the lowest placed layer so the house doesn't float over holes in the terrain.
    private static void ensureMissingFloor(class_3218 world, class_2338 origin, class_2382 size, PrePlacementSnapshot snapshot) {
        int sx = size.method_10263();
        int sy = size.method_10264();
        int sz = size.method_10260();

        // The first pass finds the lowest local layer holding any block the template changed;
        // MAX_VALUE stays as the not-found marker.
        int lowestChangedY = Integer.MAX_VALUE;
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    class_2680 before = snapshot.get(x, y, z);
                    class_2680 after = world.method_8320(origin.method_10069(x, y, z));
                    if (isChangedPlaced(before, after) && y < lowestChangedY) {
                        lowestChangedY = y;
                    }
                }
            }
        }

        // Nothing counted as changed, for example because every placed block matched the terrain
        // or was air, so no floor is added.
        if (lowestChangedY == Integer.MAX_VALUE) {
            return;
        }

        // Bounding box of the changed blocks on that lowest layer only.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (int z = 0; z < sz; z++) {
            for (int x = 0; x < sx; x++) {
                class_2680 before = snapshot.get(x, lowestChangedY, z);
                class_2680 after = world.method_8320(origin.method_10069(x, lowestChangedY, z));
                if (isChangedPlaced(before, after)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minZ = Math.min(minZ, z);
                    maxZ = Math.max(maxZ, z);
                }
            }
        }

        if (minX == Integer.MAX_VALUE) {
            return;
        }

        // The fill goes one layer below the lowest changed one, or into layer 0 itself when that
        // layer is the lowest. The loops cover only the box's interior: changed x from 0 to 8
        // fills x 1 to 7, and a box 2 or fewer blocks wide gets no fill.
        int floorLocalY = Math.max(0, lowestChangedY - 1);
        for (int z = minZ + 1; z <= maxZ - 1; z++) {
            for (int x = minX + 1; x <= maxX - 1; x++) {
                class_2338 floorPos = origin.method_10069(x, floorLocalY, z);
                if (!canPlaceFloor(world, floorPos)) {
                    continue;
                }
                // Uses flags 3, unlike the 2 passed for the template itself.
                world.method_8652(floorPos, class_2246.field_10161.method_9564(), 3);
            }
        }
    }

    /**
     * A block counts only if it is not air and differs from its snapshot state, so template blocks
     * identical to the earlier terrain are ignored.
     */
    private static boolean isChangedPlaced(class_2680 before, class_2680 after) {
        return !after.method_26215() && !after.equals(before);
    }

    /**
     * Positions that fail all three state tests are left as they are.
     */
    private static boolean canPlaceFloor(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26215()
            || world.method_8320(pos).method_45474()
            || world.method_8320(pos).method_51176();
    }

    /**
     * Copies states in y, then z, then x order; the index formula in PrePlacementSnapshot.get
     * depends on that order.
     */
    private static PrePlacementSnapshot captureSnapshot(class_3218 world, class_2338 origin, class_2382 size) {
        int sx = size.method_10263();
        int sy = size.method_10264();
        int sz = size.method_10260();
        class_2680[] states = new class_2680[sx * sy * sz];
        int idx = 0;
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    states[idx++] = world.method_8320(origin.method_10069(x, y, z));
                }
            }
        }
        return new PrePlacementSnapshot(sx, sy, sz, states);
    }

    private record PrePlacementSnapshot(int sx, int sy, int sz, class_2680[] states) {
        class_2680 get(int x, int y, int z) {
            // Matches captureSnapshot's loop order: with sx 9 and sz 7, x 1, y 2, z 3 maps to (2 *
            // 7 + 3) * 9 + 1 = 154. Coordinates are local to origin and are not range-checked.
            int idx = (y * sz + z) * sx + x;
            return states[idx];
        }
    }
}
