/*
 * Scans a grid of columns around a player for class_2323 blocks that sit over a mostly filled
 * area. With a 30% chance for each column, it places blocks under that area and next to the door.
 * Chunks that receive a trap are remembered in a static set shared by all calls, and later scans
 * skip them.
 */
package beldavel;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BeldavelVillageTrap {
    private static final Random RANDOM = new Random();
    /**
     * Only chunks that were actually trapped are added. A chunk whose roll failed can be rolled
     * again on a later scan.
     */
    private static final Set<Long> trappedChunks = new HashSet<>();

    public static void scanAndTrap(class_3222 player, class_3218 world) {
        int px = (int) player.method_23317();
        int py = (int) player.method_23318();
        int pz = (int) player.method_23321();

        // Сканируем чанки вокруг игрока
        for (int dx = -50; dx <= 50; dx += 8) {
            for (int dz = -50; dz <= 50; dz += 8) {
                int x = px + dx;
                int z = pz + dz;
                // The chunk x goes in the upper 32 bits and the chunk z in the lower 32. The mask
                // stops a negative z from filling the upper bits. For example, x = -20 gives chunk
                // -2.
                long chunkKey = ((long)(x >> 4) << 32) | ((z >> 4) & 0xFFFFFFFFL);

                if (trappedChunks.contains(chunkKey)) continue;

                // Ищем двери внутри зданий
                for (int sy = py - 10; sy < py + 10; sy++) {
                    class_2338 pos = new class_2338(x, sy, z);
                    class_2680 state = world.method_8320(pos);
                    if (!(state.method_26204() instanceof class_2323)) continue;

                    // Проверяем что это внутри здания (есть пол вокруг)
                    if (hasFloor(world, pos)) {
                        if (RANDOM.nextFloat() < 0.3f) { // 30% шанс
                            trapBuilding(world, pos);
                            trappedChunks.add(chunkKey);
                        }
                        // This stops the column at its first door that has a floor, whether or not
                        // the roll succeeded, so each column gets at most one roll per scan.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts the non-empty cells in the 7×7 square one level below the door, 49 cells in all. More
     * than 20 is required.
     */
    private static boolean hasFloor(class_3218 world, class_2338 doorPos) {
        int count = 0;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                class_2338 check = doorPos.method_10069(dx, -1, dz);
                if (!world.method_8320(check).method_26215()) count++;
            }
        }
        return count > 20;
    }

    private static void trapBuilding(class_3218 world, class_2338 doorPos) {
        // Covers a 9×9 square on the floor level around the door. A block goes into the cell below
        // each non-empty floor cell, using flag 2 rather than the flag 3 used elsewhere.
        int floorY = doorPos.method_10264() - 1;

        // Ставим ловушку под полом
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                class_2338 floorPos = new class_2338(
                        doorPos.method_10263() + dx, floorY,
                        doorPos.method_10260() + dz);
                class_2338 underFloor = floorPos.method_10074();
                if (!world.method_8320(floorPos).method_26215()) {
                    world.method_8652(underFloor, class_2246.field_10375.method_9564(), 2);
                }
            }
        }

        // Ставим ловушку рядом с дверью
        class_2338 insidePos = doorPos.method_10093(
                world.method_8320(doorPos).method_11654(class_2323.field_10938).method_10153());
        world.method_8652(insidePos.method_10086(0), class_2246.field_10484.method_9564(), 3);
    }
}
