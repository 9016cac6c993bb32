/*
 * Immutable record of a placement action scheduled for a later tick. It holds the dimension, due
 * tick, hand, slot and item id, the target position, and the raw hit data. Callers read the
 * schedule fields through accessors. The hit position, direction and inside flag have no getters
 * and are reachable only through createHitResult.
 */
package beldavel;

import net.minecraft.class_1268;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_5321;

final class DelayedPlaceAction {
    private final class_5321<class_1937> dimension;
    /**
     * Fixed at construction and never counted down, unlike the tick counters of the other
     * scheduled classes. Nothing in this class compares it with the current tick.
     */
    private final long executeTick;
    private final class_1268 hand;
    private final int slot;
    private final class_2960 itemId;
    private final class_2338 hitPos;
    private final class_2350 hitDirection;
    private final double hitX;
    private final double hitY;
    private final double hitZ;
    private final boolean inside;
    private final class_2338 targetPos;

    DelayedPlaceAction(
            class_5321<class_1937> dimension,
            long executeTick,
            class_1268 hand,
            int slot,
            class_2960 itemId,
            class_2338 hitPos,
            class_2350 hitDirection,
            double hitX,
            double hitY,
            double hitZ,
            boolean inside,
            class_2338 targetPos
    ) {
        this.dimension = dimension;
        this.executeTick = executeTick;
        this.hand = hand;
        this.slot = slot;
        this.itemId = itemId;
        this.hitPos = hitPos;
        this.hitDirection = hitDirection;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
        this.inside = inside;
        this.targetPos = targetPos;
    }

    class_5321<class_1937> dimension() {
        return dimension;
    }

    long executeTick() {
        return executeTick;
    }

    class_1268 hand() {
        return hand;
    }

    int slot() {
        return slot;
    }

    class_2960 itemId() {
        return itemId;
    }

    double hitX() {
        return hitX;
    }

    double hitY() {
        return hitY;
    }

    double hitZ() {
        return hitZ;
    }

    class_2338 targetPos() {
        return targetPos;
    }

    /**
     * Builds a new class_3965 on every call from the stored hitX, hitY, hitZ, hitDirection, hitPos
     * and inside values; targetPos is not part of it.
     */
    class_3965 createHitResult() {
        return new class_3965(new class_243(hitX, hitY, hitZ), hitDirection, hitPos, inside);
    }
}
