/*
 * A network message carrying two ints, a glitch type and a duration, registered under the id
 * beldavel:trigger_glitch. Its codec writes glitchType and then durationTicks, and rebuilds the
 * record through the canonical constructor.
 */
package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BeldavelGlitchPayload(int glitchType, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<BeldavelGlitchPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("beldavel", "trigger_glitch"));

    /**
     * Both sides read the fields in this order, so a change here must keep the record's component
     * order in step with it.
     */
    public static final class_9139<class_9129, BeldavelGlitchPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48550,
            BeldavelGlitchPayload::glitchType,
            class_9135.field_48550,
            BeldavelGlitchPayload::durationTicks,
            BeldavelGlitchPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
