/*
 * An item that, when used, asks the shared Beldavel instance to spawn for the user, passing a
 * hunter flag that is fixed when the item is constructed.
 */
package beldavel;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class BeldavelSpawnItem extends class_1792 {

    /**
     * Chosen once per item instance, so hunter and non-hunter variants have to be registered as
     * separate items.
     */
    private final boolean isHunter;

    public BeldavelSpawnItem(boolean isHunter) {
        super(new class_1793().method_7889(64));
        this.isHunter = isHunter;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // The spawn call runs only when method_8608 is false and the user is a class_3222. Every
        // other case skips it and returns the same result.
        if (!level.method_8608() && player instanceof class_3222 serverPlayer) {
            Beldavel.getInstance().spawnForPlayer(serverPlayer, isHunter);
        }
        return class_1271.method_22427(player.method_5998(hand));
    }
}
