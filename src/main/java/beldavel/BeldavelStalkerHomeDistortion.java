package beldavel;

import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Static helpers only, never instantiated.
 */
public final class BeldavelStalkerHomeDistortion {
    private BeldavelStalkerHomeDistortion() {
    }

    /**
     * With no respawn position this returns before any message or sound. Each step runs even after
     * an earlier one changed something, because |= does not short-circuit; changed only picks
     * which sound plays.
     */
    public static void distortHome(class_3222 player, class_3218 world, Random random) {
        class_2338 respawnPos = player.method_26280();
        if (respawnPos == null) {
            return;
        }

        player.method_43496(class_2561.method_43471("beldavel.stalker.house_1"));
        boolean changed = false;
        changed |= removeSingleDoorNear(world, respawnPos, 10);
        changed |= moveSingleChestNear(world, respawnPos, 10, random);
        changed |= placeStrangeCornerBlock(world, respawnPos, 11, random);
        changed |= layRedstoneTrail(world, respawnPos, 10, random);
        // Ratio falls in [0.03, 0.07), so roughly 3 to 7 percent of eligible blocks are rolled for
        // replacement.
        changed |= distortBlockPalette(world, respawnPos, 11, 0.03f + random.nextFloat() * 0.04f, random);
        player.method_43496(class_2561.method_43471("beldavel.stalker.house_2"));

        if (changed) {
            world.method_8396(null, respawnPos, class_3417.field_15152.comp_349(), class_3419.field_15251, 0.8f, 0.7f);
        } else {
            world.method_8396(null, respawnPos, class_3417.field_14564.comp_349(), class_3419.field_15256, 0.7f, 0.55f);
        }
    }

    private static boolean removeSingleDoorNear(class_3218 world, class_2338 center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Stops at the first class_2323 in the 21x21 area, dy -3 to 5, and returns false
                // if there is none.
                for (int dy = -3; dy <= 5; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_26204() instanceof class_2323) {
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                        // state was read before the block was cleared, so its field_10946 value
                        // still decides whether the partner is above or below.
                        class_2338 otherHalf = state.method_11654(class_2323.field_10946) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
                        if (world.method_8320(otherHalf).method_26204() instanceof class_2323) {
                            world.method_8652(otherHalf, class_2246.field_10124.method_9564(), 3);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean moveSingleChestNear(class_3218 world, class_2338 center, int radius, Random random) {
        class_2338 found = null;
        // The found == null guards plus the inner break stop all three loops at the first match.
        for (int dx = -radius; dx <= radius && found == null; dx++) {
            for (int dz = -radius; dz <= radius && found == null; dz++) {
                for (int dy = -3; dy <= 4; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_27852(class_2246.field_10034) || state.method_27852(class_2246.field_10380)) {
                        found = pos;
                        break;
                    }
                }
            }
        }
        if (found == null) {
            return false;
        }

        class_2338 target = null;
        // Up to 24 tries at offsets -3 to 3 on x and z at the chest's own y. The floor must pass
        // method_51366, and the target and the block above it must pass method_26215. If no try
        // fits, nothing moves and the result is false.
        for (int i = 0; i < 24; i++) {
            int ox = random.nextInt(7) - 3;
            int oz = random.nextInt(7) - 3;
            class_2338 floor = found.method_10069(ox, -1, oz);
            class_2338 chestPos = floor.method_10084();
            if (world.method_8320(floor).method_51366() && world.method_8320(chestPos).method_26215() && world.method_8320(chestPos.method_10084()).method_26215()) {
                target = chestPos;
                break;
            }
        }
        if (target == null) {
            return false;
        }

        class_2680 chestState = world.method_8320(found);
        // The copy takes the found state with its field_10770 property set to field_12569.
        world.method_8652(target, chestState.method_11657(class_2281.field_10770, class_2745.field_12569), 3);
        // Each source slot is emptied right after it is copied, so removing the old block below
        // leaves no second set of items. If either block is not a class_1263, the block still
        // moves but its contents do not.
        if (world.method_8321(found) instanceof class_1263 from && world.method_8321(target) instanceof class_1263 to) {
            for (int slot = 0; slot < from.method_5439(); slot++) {
                to.method_5447(slot, from.method_5438(slot));
                from.method_5447(slot, class_1799.field_8037);
            }
        }
        world.method_8652(found, class_2246.field_10124.method_9564(), 3);
        return true;
    }

    private static boolean placeStrangeCornerBlock(class_3218 world, class_2338 center, int radius, Random random) {
        for (int attempt = 0; attempt < 50; attempt++) {
            // Each axis lands radius, radius-1 or radius-2 out with a random sign; with radius 11
            // that is 9, 10 or 11, so always near a corner of the area.
            int dx = (random.nextBoolean() ? 1 : -1) * (radius - random.nextInt(3));
            int dz = (random.nextBoolean() ? 1 : -1) * (radius - random.nextInt(3));
            class_2338 top = BeldavelStalkerPositioning.findSafeSurface(world, center.method_10263() + dx, center.method_10264(), center.method_10260() + dz);
            if (top == null) {
                continue;
            }
            class_2338 place = top;
            if (!world.method_8320(place).method_26215()) {
                continue;
            }
            world.method_8652(
                    place,
                    random.nextFloat() < 0.6f ? Beldavel.FRACTURED_MEMORY_BLOCK.method_9564() : class_2246.field_22423.method_9564(),
                    3
            );
            return true;
        }
        return false;
    }

    private static boolean layRedstoneTrail(class_3218 world, class_2338 center, int radius, Random random) {
        // One or two lines, each 4 to 9 steps along x or z in either direction, starting anywhere
        // in the (2*radius+1) square; with radius 10 a wire can land up to 18 blocks out.
        int lines = 1 + random.nextInt(2);
        boolean placed = false;
        for (int line = 0; line < lines; line++) {
            boolean alongX = random.nextBoolean();
            int sign = random.nextBoolean() ? 1 : -1;
            int len = 4 + random.nextInt(6);
            int offsetX = random.nextInt(radius * 2 + 1) - radius;
            int offsetZ = random.nextInt(radius * 2 + 1) - radius;
            for (int step = 0; step < len; step++) {
                int x = center.method_10263() + (alongX ? offsetX + step * sign : offsetX);
                int z = center.method_10260() + (alongX ? offsetZ : offsetZ + step * sign);
                class_2338 top = BeldavelStalkerPositioning.findSafeSurface(world, x, center.method_10264(), z);
                // A step with no surface or an unfit floor is skipped, not retried, so a line can
                // come out broken or empty.
                if (top == null) {
                    continue;
                }
                class_2338 wirePos = top;
                class_2338 floor = wirePos.method_10074();
                if (!world.method_8320(floor).method_51366() || !world.method_8320(wirePos).method_26215()) {
                    continue;
                }
                world.method_8652(wirePos, class_2246.field_10091.method_9564(), 3);
                placed = true;
            }
        }
        return placed;
    }

    private static boolean distortBlockPalette(class_3218 world, class_2338 center, int radius, float ratio, Random random) {
        // The y range is center-3 to center+6, kept one block inside the world's minimum and
        // maximum.
        int minY = Math.max(world.method_31607() + 1, center.method_10264() - 3);
        int maxY = Math.min(world.method_31600() - 1, center.method_10264() + 6);
        int changed = 0;
        int inspected = 0;

        for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x++) {
            for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z++) {
                for (int y = minY; y <= maxY; y++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    inspected++;
                    // Blocks that pass method_26215, pass method_31709, or whose fluid state fails
                    // method_15769 are skipped before the random roll is spent.
                    if (state.method_26215() || state.method_31709() || !state.method_26227().method_15769()) {
                        continue;
                    }
                    if (random.nextFloat() > ratio) {
                        continue;
                    }

                    class_2680 replacement = toDistortedState(state, random);
                    if (replacement != state) {
                        world.method_8652(pos, replacement, 3);
                        changed++;
                    }
                }
            }
        }
        // Only a real replacement counts; a rolled block that toDistortedState returns unchanged
        // does not.
        return changed > 0 && inspected > 0;
    }

    /**
     * Any state not listed comes back as the same instance, which the caller's != check relies on.
     */
    private static class_2680 toDistortedState(class_2680 state, Random random) {
        if (state.method_27852(class_2246.field_10445)) {
            return class_2246.field_9989.method_9564();
        }
        if (state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_10115) || state.method_27852(class_2246.field_10508) || state.method_27852(class_2246.field_10474)) {
            return class_2246.field_29031.method_9564();
        }
        if (state.method_27852(class_2246.field_10161) || state.method_27852(class_2246.field_9975) || state.method_27852(class_2246.field_10148)) {
            return class_2246.field_10075.method_9564();
        }
        if (state.method_27852(class_2246.field_10033)) {
            return random.nextFloat() < 0.4f ? class_2246.field_10285.method_9564() : class_2246.field_27115.method_9564();
        }
        if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566)) {
            return Beldavel.FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (state.method_27852(class_2246.field_10104)) {
            return class_2246.field_10416.method_9564();
        }
        return state;
    }
}
