/*
 * Lists the five action trigger kinds: CHAT, SLEEP, MINE, THEFT and AUDIO.
 */
package beldavel;

enum ActionTriggerType {
    CHAT,
    SLEEP,
    MINE,
    THEFT,
    AUDIO
}
