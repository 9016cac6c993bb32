/*
 * Four finale stages. A new VoidFinaleScene starts in SILENCE.
 */
package beldavel;

enum VoidFinaleStage {
    SILENCE,
    GLITCH,
    FAKE_REALITY,
    RESOLUTION
}
