/*
 * Places standing sign blocks with translated text near a player. tryPlaceSign makes a very rare
 * random attempt using one of four four-line key sets, placeDebugSign skips the chance roll, and
 * placeEventSign places a sign with caller-given keys in a tighter area. Each of them picks random
 * columns around the player, scans each column from the top down for a fitting spot, places the
 * block, fills the front text if the placed block entity is a sign, and stops at the first
 * success.
 */
package beldavel;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8242;

public class BeldavelSignPlacer {
    private static final Random RANDOM = new Random();
    
    // Ключи перевода для четырёх строк каждой случайной таблички
    private static final String[][] RANDOM_SIGN_SETS = {
        {
            "beldavel.sign.random.1.1",
            "beldavel.sign.random.1.2",
            "beldavel.sign.random.1.3",
            "beldavel.sign.random.1.4"
        },
        {
            "beldavel.sign.random.2.1",
            "beldavel.sign.random.2.2",
            "beldavel.sign.random.2.3",
            "beldavel.sign.random.2.4"
        },
        {
            "beldavel.sign.random.3.1",
            "beldavel.sign.random.3.2",
            "beldavel.sign.random.3.3",
            "beldavel.sign.random.3.4"
        },
        {
            "beldavel.sign.random.4.1",
            "beldavel.sign.random.4.2",
            "beldavel.sign.random.4.3",
            "beldavel.sign.random.4.4"
        }
    };

    public static void tryPlaceSign(class_3222 player, class_3218 world) {
        tryPlaceSignInternal(player, world, false);
    }

    public static boolean placeDebugSign(class_3222 player, class_3218 world) {
        return tryPlaceSignInternal(player, world, true);
    }

    public static boolean placeEventSign(class_3222 player, class_3218 world, String line1Key, String line2Key, String line3Key, String line4Key) {
        // The cast truncates toward zero, so -3.7 becomes -3.
        int px = (int) player.method_23317();
        int py = (int) player.method_23318();
        int pz = (int) player.method_23321();
        for (int attempt = 0; attempt < 20; attempt++) {
            // Offsets run from -13 to 12 on each axis, over up to 20 columns.
            int x = px + RANDOM.nextInt(26) - 13;
            int z = pz + RANDOM.nextInt(26) - 13;
            // Scans from 6 above the player down to 9 below, 16 heights, and takes the highest one
            // that fits.
            for (int y = py + 6; y > py - 10; y--) {
                class_2338 checkPos = new class_2338(x, y, z);
                class_2338 below = checkPos.method_10074();
                // Requires the spot and the block above it to pass method_26215, and the block
                // below to fail it.
                if (!world.method_8320(checkPos).method_26215() || world.method_8320(below).method_26215() || !world.method_8320(checkPos.method_10084()).method_26215()) {
                    continue;
                }
                world.method_8652(checkPos, class_2246.field_10121.method_9564(), 3);
                class_2586 be = world.method_8321(checkPos);
                if (be instanceof class_2625 sign) {
                    class_8242 text = sign.method_49853()
                        .method_49857(0, class_2561.method_43471(line1Key))
                        .method_49857(1, class_2561.method_43471(line2Key))
                        .method_49857(2, class_2561.method_43471(line3Key))
                        .method_49857(3, class_2561.method_43471(line4Key));
                    sign.method_49840(text, true);
                }
                // Returns true once the block is placed, whether or not the block entity turned
                // out to be a sign.
                return true;
            }
        }
        return false;
    }

    private static boolean tryPlaceSignInternal(class_3222 player, class_3218 world, boolean force) {
        // Without force, this goes on only when nextFloat is at most 0.0001, about once per ten
        // thousand calls.
        if (!force && RANDOM.nextFloat() > 0.0001f) {
            return false;
        }

        int px = (int) player.method_23317();
        int py = (int) player.method_23318();
        int pz = (int) player.method_23321();

        for (int attempt = 0; attempt < 10; attempt++) {
            // Offsets run from -30 to 29 on each axis, over up to 10 columns.
            int x = px + RANDOM.nextInt(60) - 30;
            int z = pz + RANDOM.nextInt(60) - 30;

            // Heights run from 10 above to 14 below the player, top first; unlike placeEventSign,
            // the block above is not checked.
            for (int y = py + 10; y > py - 15; y--) {
                class_2338 checkPos = new class_2338(x, y, z);
                class_2338 below = checkPos.method_10074();

                if (world.method_8320(checkPos).method_26215() && !world.method_8320(below).method_26215()) {
                    // The set is picked only after a spot is found, and each sign gets all four
                    // keys of one set.
                    String[] set = RANDOM_SIGN_SETS[RANDOM.nextInt(RANDOM_SIGN_SETS.length)];
                    world.method_8652(checkPos, class_2246.field_10121.method_9564(), 3);
                    class_2586 be = world.method_8321(checkPos);
                    
                    if (be instanceof class_2625 sign) {
                        // Заполняем лицевую сторону таблички строками выбранного набора
                        class_8242 text = sign.method_49853()
                            .method_49857(0, class_2561.method_43471(set[0]))
                            .method_49857(1, class_2561.method_43471(set[1]))
                            .method_49857(2, class_2561.method_43471(set[2]))
                            .method_49857(3, class_2561.method_43471(set[3]));
                        
                        sign.method_49840(text, true);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
