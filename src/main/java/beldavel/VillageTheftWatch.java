/*
 * Snapshot for watching a container: the inventory count at the start, the container's position,
 * and a countdown that tick lowers with no floor, read back through ticksLeft.
 */
package beldavel;

import net.minecraft.class_2338;

final class VillageTheftWatch {
    private final int inventoryBaseline;
    private final class_2338 containerPos;
    private int ticksLeft;

    VillageTheftWatch(int inventoryBaseline, class_2338 containerPos, int ticksLeft) {
        this.inventoryBaseline = inventoryBaseline;
        this.containerPos = containerPos;
        this.ticksLeft = ticksLeft;
    }

    int inventoryBaseline() {
        return this.inventoryBaseline;
    }

    class_2338 containerPos() {
        return this.containerPos;
    }

    int ticksLeft() {
        return this.ticksLeft;
    }

    void tick() {
        this.ticksLeft--;
    }
}
