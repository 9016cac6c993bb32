/*
 * Client-to-server message carrying one language string, identified as beldavel:client_language
 * and encoded by a codec that writes and reads that single field.
 */
package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BeldavelLanguagePayload(String language) implements class_8710 {
    public static final class_8710.class_9154<BeldavelLanguagePayload> TYPE =
        new class_8710.class_9154(class_2960.method_60655("beldavel", "client_language"));
    public static final class_9139<class_9129, BeldavelLanguagePayload> STREAM_CODEC = class_9139.method_56434(
        class_9135.field_48554,
        BeldavelLanguagePayload::language,
        BeldavelLanguagePayload::new
    );

    /**
     * Returns the shared TYPE so the networking layer can match this payload to its registered
     * codec.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
