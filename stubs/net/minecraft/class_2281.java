// Stand-in for Minecraft's ChestBlock (net.minecraft.class_2281): a container block with its chest type property.
package net.minecraft;

import java.util.Map;

public class class_2281 extends ContainerBlock {
    public static final class_2754<class_2745> field_10770 = new class_2754<>("type", class_2745.class);

    public class_2281(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void appendProperties(Map<class_2769<?>, Comparable<?>> values) {
        values.put(field_10770, class_2745.field_12569);
    }
}
