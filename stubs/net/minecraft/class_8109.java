// Stand-in for Minecraft's DamageSources (net.minecraft.class_8109).
package net.minecraft;

public class class_8109 {
    public class_1282 method_48812(class_1309 attacker) {
        // Named mob, where Minecraft's type is mob_attack.
        return new class_1282("mob", attacker);
    }

    public class_1282 method_48831() {
        return new class_1282("magic", null);
    }
}
