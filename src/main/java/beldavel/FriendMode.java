/*
 * Four friend behaviours: OBSERVE, STRIKE, RUPTURE and PROTECT.
 */
package beldavel;

enum FriendMode {
    OBSERVE,
    STRIKE,
    RUPTURE,
    PROTECT
}
