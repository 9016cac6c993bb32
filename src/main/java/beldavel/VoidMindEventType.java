/*
 * Six event kinds, declared with no data or behaviour.
 */
package beldavel;

enum VoidMindEventType {
    OBSERVE,
    ECHO_CHAT,
    RUPTURE,
    PROTECT,
    FRAGMENT,
    ROOM
}
