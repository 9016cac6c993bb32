/*
 * Per-encounter state for one friend entity: its UUID, key, mode and true-memory flag, a fixed
 * lifetime, an elapsed-tick counter and a triggered flag.
 */
package beldavel;

import java.util.UUID;

final class FriendEncounter {
    private final UUID entityId;
    private final String friendKey;
    private final FriendMode mode;
    private final boolean trueMemory;
    private final int lifeTicks;
    /**
     * Starts at 0 and rises by one per advance call; nothing in this class compares it with
     * lifeTicks or stops it.
     */
    private int ticks;
    private boolean triggered;

    FriendEncounter(UUID entityId, String friendKey, FriendMode mode, boolean trueMemory, int lifeTicks) {
        this.entityId = entityId;
        this.friendKey = friendKey;
        this.mode = mode;
        this.trueMemory = trueMemory;
        this.lifeTicks = lifeTicks;
        this.ticks = 0;
        this.triggered = false;
    }

    void advance() {
        ticks += 1;
    }

    UUID entityId() {
        return entityId;
    }

    String friendKey() {
        return friendKey;
    }

    FriendMode mode() {
        return mode;
    }

    int lifeTicks() {
        return lifeTicks;
    }

    int ticks() {
        return ticks;
    }

    boolean triggered() {
        return triggered;
    }

    boolean trueMemory() {
        return trueMemory;
    }

    /**
     * Can be set back to false, so the class does not enforce a one-way trigger.
     */
    void setTriggered(boolean value) {
        triggered = value;
    }
}
