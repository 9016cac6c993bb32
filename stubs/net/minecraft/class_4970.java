// Stand-in for Minecraft's AbstractBlock (net.minecraft.class_4970): block settings and block-state queries.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public static class class_2251 {
        float hardness;
        float resistance;
        boolean collidable = true;
        boolean opaque = true;
        boolean replaceable;
        boolean liquid;
        boolean air;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public class_2251 method_9634() {
            this.collidable = false;
            return this;
        }

        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public class_2251 replaceable() {
            this.replaceable = true;
            return this;
        }

        public class_2251 liquid() {
            this.liquid = true;
            this.replaceable = true;
            this.collidable = false;
            return this;
        }

        public class_2251 air() {
            this.air = true;
            return replaceable().method_9634().method_22488();
        }
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 owner, java.util.Map<class_2769<?>, Comparable<?>> values) {
            super(owner, values);
        }

        public class_2248 method_26204() {
            return owner;
        }

        public boolean method_27852(class_2248 block) {
            return owner == block;
        }

        public boolean method_26164(class_6862<class_2248> tag) {
            return tag.contains(class_7923.field_41175.method_10221(owner));
        }

        public boolean method_26215() {
            return owner.settings.air;
        }

        public float method_26214(class_1922 world, class_2338 pos) {
            return owner.settings.hardness;
        }

        public class_3610 method_26227() {
            return owner.settings.liquid ? class_3610.FLOWING : class_3610.EMPTY;
        }

        public class_2498 method_26231() {
            // Always the default group in this stub; Minecraft returns the sound group set in the
            // block's settings.
            return class_2498.DEFAULT;
        }

        public boolean method_31709() {
            return owner.hasBlockEntity();
        }

        public boolean method_45474() {
            return owner.settings.replaceable;
        }

        public boolean method_51176() {
            return owner.settings.liquid;
        }

        public boolean method_51366() {
            return owner.settings.collidable && !owner.settings.air;
        }

        public boolean isOpaque() {
            return owner.settings.opaque && !owner.settings.air;
        }
    }
}
