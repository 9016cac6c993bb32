/*
 * Five outcome values for a home boss scene, with NOTHING among them.
 */
package beldavel;

enum HomeBossOutcome {
    DISAPPEAR,
    LIGHTNING,
    HOME_DAMAGE,
    HUNTER_CHASE,
    NOTHING
}
