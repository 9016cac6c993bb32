/*
 * Tracks one boss scene: its dimension, the boss UUID, the chosen outcome and a tick countdown.
 */
package beldavel;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

final class HomeBossScene {
    private final class_5321<class_1937> dimension;
    private final UUID entityId;
    private final HomeBossOutcome outcome;
    private int ticksLeft;

    HomeBossScene(class_5321<class_1937> dimension, UUID entityId, HomeBossOutcome outcome, int ticksLeft) {
        this.dimension = dimension;
        this.entityId = entityId;
        this.outcome = outcome;
        // Clamped so a scene starts with at least one tick; passing 0 or -5 yields 1.
        this.ticksLeft = Math.max(1, ticksLeft);
    }

    boolean sameDimension(class_5321<class_1937> current) {
        // Compares keys by reference with ==, not with equals.
        return current == dimension;
    }

    class_5321<class_1937> dimension() {
        return dimension;
    }

    void tick() {
        ticksLeft -= 1;
    }

    int ticksLeft() {
        return ticksLeft;
    }

    HomeBossOutcome outcome() {
        return outcome;
    }

    /**
     * Returns null for a null world, for an id that method_14190 does not resolve, and for an
     * entity that is not a BeldavelBossEntity.
     */
    BeldavelBossEntity entity(class_3218 world) {
        if (world == null) {
            return null;
        }
        class_1297 found = world.method_14190(entityId);
        return found instanceof BeldavelBossEntity boss ? boss : null;
    }
}
