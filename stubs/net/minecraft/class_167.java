// Stand-in for Minecraft's AdvancementProgress (net.minecraft.class_167): which criteria a player has.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_167 {
    private final List<String> criteria;
    private final Set<String> obtained = new LinkedHashSet<>();

    public class_167(List<String> criteria) {
        this.criteria = criteria;
    }

    /**
     * Every criterion counts as required here, while Minecraft checks requirement groups, where
     * any one criterion of a group is enough.
     */
    public boolean method_740() {
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }

    public Iterable<String> method_731() {
        List<String> missing = new ArrayList<>(criteria);
        missing.removeAll(obtained);
        return missing;
    }

    boolean obtain(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }
}
