// Stand-in for Minecraft's DamageSource (net.minecraft.class_1282): a damage kind and its attacker.
package net.minecraft;

public record class_1282(String name, class_1297 attacker) {
}
