// Stand-in for Minecraft's EntityRendererFactory (net.minecraft.class_5617) and its context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    class class_5618 {
        public class_630 method_32167(class_5601 layer) {
            // An empty part whatever the layer; Minecraft bakes that layer's model.
            return new class_630();
        }

        public class_5599 method_32170() {
            return new class_5599();
        }

        public class_759 method_43338() {
            return new class_759();
        }

        public class_1092 method_48481() {
            return new class_1092();
        }
    }
}
