// Stand-in for Minecraft's StructureProcessor (net.minecraft.class_3491): may drop a template block before placement.
package net.minecraft;

public abstract class class_3491 {
    /** The state to place, or null to skip this template block. */
    public abstract class_2680 process(class_2680 state);
}
