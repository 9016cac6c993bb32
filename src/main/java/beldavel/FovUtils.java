/*
 * Compares a player's look direction with the direction to a target against a threshold.
 */
package beldavel;

import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class FovUtils {
    private FovUtils() {
    }

    /**
     * The comparison is strict: with thresholdDot 0.5, a dot of exactly 0.5 returns false.
     */
    public static boolean isOutsideFov(class_3222 player, class_243 targetPos, double thresholdDot) {
        class_243 look = player.method_5720().method_1029();
        class_243 toTarget = targetPos.method_1020(player.method_33571()).method_1029();
        double dot = look.method_1026(toTarget);
        return dot < thresholdDot;
    }
}
