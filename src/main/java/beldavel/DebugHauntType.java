/*
 * Six haunt kinds, WHISPER through HOWL, grouped under a debug-named enum.
 */
package beldavel;

enum DebugHauntType {
    WHISPER,
    DARKNESS,
    SCREAMER,
    HUNTER,
    DEBUFF,
    HOWL
}
