// Stand-in for Minecraft's BlockRotation (net.minecraft.class_2470).
package net.minecraft;

public enum class_2470 {
    field_11467,
    field_11463,
    field_11464,
    field_11465;

    /** Rotates a template-relative position around the template origin. */
    public class_2338 rotate(class_2338 pos) {
        return switch (this) {
            case field_11467 -> pos;
            case field_11463 -> new class_2338(-pos.method_10260(), pos.method_10264(), pos.method_10263());
            case field_11464 -> new class_2338(-pos.method_10263(), pos.method_10264(), -pos.method_10260());
            case field_11465 -> new class_2338(pos.method_10260(), pos.method_10264(), -pos.method_10263());
        };
    }
}
