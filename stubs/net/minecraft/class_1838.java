// Stand-in for Minecraft's ItemUsageContext (net.minecraft.class_1838): who used an item where.
package net.minecraft;

public record class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
    public class_1937 getWorld() {
        return player.method_37908();
    }
}
