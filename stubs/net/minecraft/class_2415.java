// Stand-in for Minecraft's BlockMirror (net.minecraft.class_2415).
package net.minecraft;

public enum class_2415 {
    field_11302,
    field_11300,
    field_11301;

    public class_2338 mirror(class_2338 pos) {
        return switch (this) {
            case field_11302 -> pos;
            case field_11300 -> new class_2338(pos.method_10263(), pos.method_10264(), -pos.method_10260());
            case field_11301 -> new class_2338(-pos.method_10263(), pos.method_10264(), pos.method_10260());
        };
    }
}
