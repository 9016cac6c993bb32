/*
 * Countdown that pairs a friend key with a message key: callers call tick once per step and read
 * the keys once ready reports true.
 */
package beldavel;

final class PendingFriendLine {
    private final String friendKey;
    private final String messageKey;
    private int ticksLeft;

    PendingFriendLine(String friendKey, String messageKey, int ticksLeft) {
        this.friendKey = friendKey;
        this.messageKey = messageKey;
        this.ticksLeft = ticksLeft;
    }

    void tick() {
        this.ticksLeft--;
    }

    boolean ready() {
        // Uses <= 0, so a line created with 0 or less is ready at once, and further ticks keep
        // lowering the count below zero.
        return this.ticksLeft <= 0;
    }

    String friendKey() {
        return this.friendKey;
    }

    String messageKey() {
        return this.messageKey;
    }
}
