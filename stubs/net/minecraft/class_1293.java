// Stand-in for Minecraft's StatusEffectInstance (net.minecraft.class_1293): an effect with duration and amplifier.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
    }

    public class_6880<class_1291> method_5579() {
        return effect;
    }

    public int method_5578() {
        return amplifier;
    }

    /** One tick passes; false once the effect has run out. */
    boolean tick() {
        // A duration of -1 ends on the first tick here; Minecraft treats it as infinite.
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect.comp_349().name() + (amplifier > 0 ? " " + (amplifier + 1) : "") + " for " + duration + " ticks";
    }
}
