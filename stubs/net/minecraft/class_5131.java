// Stand-in for Minecraft's AttributeContainer (net.minecraft.class_5131): an entity's attribute instances.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
    private final Map<class_6880<class_1320>, class_1324> instances = new LinkedHashMap<>();

    public class_5131(class_5132 defaults) {
        if (defaults != null) {
            defaults.values().forEach((attribute, value) -> instances.put(attribute, new class_1324(value)));
        }
    }

    public boolean method_45331(class_6880<class_1320> attribute) {
        return instances.containsKey(attribute);
    }

    public class_1324 getCustomInstance(class_6880<class_1320> attribute) {
        return instances.get(attribute);
    }
}
