// Stand-in for Minecraft's PlayerAdvancementTracker (net.minecraft.class_2985): criteria granted per player.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2985 {
    private final Map<class_2960, class_167> progress = new LinkedHashMap<>();

    public class_167 method_12882(class_8779 advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new class_167(advancement.criteria()));
    }

    /**
     * Records the criterion only; Minecraft also applies rewards on completion.
     */
    public boolean method_12878(class_8779 advancement, String criterion) {
        return method_12882(advancement).obtain(criterion);
    }

    public boolean isDone(class_2960 id) {
        class_167 entry = progress.get(id);
        return entry != null && entry.method_740();
    }
}
