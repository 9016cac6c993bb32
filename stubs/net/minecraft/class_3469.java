// Stand-in for Minecraft's StatHandler (net.minecraft.class_3469): counts per stat.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3469 {
    private final Map<class_3445<?>, Integer> counts = new HashMap<>();

    public int method_15025(class_3445<?> stat) {
        return counts.getOrDefault(stat, 0);
    }

    public void increment(class_3445<?> stat, int amount) {
        // Integer::sum wraps past Integer.MAX_VALUE; Minecraft clamps the total there.
        counts.merge(stat, amount, Integer::sum);
    }
}
