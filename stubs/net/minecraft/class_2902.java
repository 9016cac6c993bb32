// Stand-in for Minecraft's Heightmap (net.minecraft.class_2902): the heightmap kinds the mod asks for.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    public enum class_2903 {
        field_13197,
        field_13202,
        field_13200,
        field_13203;

        /** Whether a block state counts for this heightmap. */
        public boolean counts(class_2680 state) {
            return switch (this) {
                case field_13197 -> !state.method_26215();
                case field_13202 -> state.method_51366() || state.method_51176();
                case field_13200 -> state.method_51366() && !state.method_26164(class_3481.field_15503) || state.method_51176();
                case field_13203 -> state.method_51366();
            };
        }
    }
}
