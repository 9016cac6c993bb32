/*
 * Builds a small closed structure at a random ground spot 30 to 69 blocks from a player. tryPlace
 * picks the direction and distance, and findGround locates a height near the player's. buildHouse
 * then overwrites a 5×5 footprint, five layers high plus one layer below, and places three blocks
 * inside. Nothing is built when no ground is found in the scanned height range.
 */
package beldavel;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BeldavelTrapHouse {
    /**
     * Shared by all calls. Placement is random on every call, and no record is kept of houses
     * already built.
     */
    private static final Random RANDOM = new Random();

    public static void tryPlace(class_3222 player, class_3218 world) {
        int px = (int) player.method_23317();
        int pz = (int) player.method_23321();

        // Ищем платформу для дома на расстоянии 30-69 блоков
        int distance = 30 + RANDOM.nextInt(40);
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        // The int casts truncate toward zero, and the result becomes the house's minimum corner,
        // so the 5×5 footprint extends in +x and +z from that point.
        int houseX = px + (int)(Math.cos(angle) * distance);
        int houseZ = pz + (int)(Math.sin(angle) * distance);
        int houseY = findGround(world, houseX, (int) player.method_23318(), houseZ);

        // With no ground found, nothing is placed at all.
        if (houseY == Integer.MIN_VALUE) return;

        class_2338 origin = new class_2338(houseX, houseY, houseZ);
        buildHouse(world, origin);
    }

    /**
     * Every write uses flag 3. Later writes replace earlier ones at the same cell, which is how
     * the entrance and the interior blocks cut into the shell.
     */
    private static void buildHouse(class_3218 world, class_2338 origin) {
        int ox = origin.method_10263();
        int oy = origin.method_10264();
        int oz = origin.method_10260();

        // Пол 5x5
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                world.method_8652(new class_2338(ox+x, oy, oz+z), class_2246.field_10161.method_9564(), 3);
                // The origin is the empty cell above ground, so this layer at oy-1 replaces the
                // ground blocks themselves.
                world.method_8652(new class_2338(ox+x, oy-1, oz+z), class_2246.field_10375.method_9564(), 3);
            }
        }

        // Стены (3 блока высотой)
        for (int y = 1; y <= 3; y++) {
            for (int x = 0; x < 5; x++) {
                // Спереди и сзади — дерево
                world.method_8652(new class_2338(ox+x, oy+y, oz), class_2246.field_10161.method_9564(), 3);
                world.method_8652(new class_2338(ox+x, oy+y, oz+4), class_2246.field_10161.method_9564(), 3);
            }
            // z runs only from 1 to 3, so the corner columns already written by the front and back
            // loop are not set twice.
            for (int z = 1; z < 4; z++) {
                world.method_8652(new class_2338(ox, oy+y, oz+z), class_2246.field_10161.method_9564(), 3);
                world.method_8652(new class_2338(ox+4, oy+y, oz+z), class_2246.field_10161.method_9564(), 3);
            }
        }

        // Крыша
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                world.method_8652(new class_2338(ox+x, oy+4, oz+z), class_2246.field_10161.method_9564(), 3);
            }
        }

        // Вход (убираем блоки)
        world.method_8652(new class_2338(ox+2, oy+1, oz), class_2246.field_10124.method_9564(), 3);
        world.method_8652(new class_2338(ox+2, oy+2, oz), class_2246.field_10124.method_9564(), 3);

        // Внутри — сундук и ловушки
        world.method_8652(new class_2338(ox+2, oy+1, oz+2), class_2246.field_10484.method_9564(), 3);
        world.method_8652(new class_2338(ox+1, oy+1, oz+3), class_2246.field_10034.method_9564(), 3); // сундук
        world.method_8652(new class_2338(ox+3, oy+2, oz+3), class_2246.field_10336.method_9564(), 3);
    }

    // Возвращает Integer.MIN_VALUE, если земля не найдена
    private static int findGround(class_3218 world, int x, int startY, int z) {
        // Checks thirty heights, from startY+10 down to startY-19. The first cell that is not
        // empty with an empty cell above it counts as ground, and the cell above it is returned.
        for (int y = startY + 10; y > startY - 20; y--) {
            class_2338 pos = new class_2338(x, y, z);
            class_2338 above = pos.method_10084();
            if (!world.method_8320(pos).method_26215() && world.method_8320(above).method_26215()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }
}
