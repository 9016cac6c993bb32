// Stand-in for Minecraft's CatVariant (net.minecraft.class_7375): a cat skin id.
package net.minecraft;

public record class_7375(class_2960 comp_706) {
    private static final class_5321<class_2378<class_7375>> REGISTRY = class_5321.method_29180(class_2960.method_60656("cat_variant"));
    public static final class_5321<class_7375> field_38710 = register("black");
    public static final class_5321<class_7375> TABBY = register("tabby");

    private static class_5321<class_7375> register(String name) {
        return class_5321.method_29179(REGISTRY, class_2960.method_60656(name));
    }

    static void bootstrap() {
        // Registers two variants, where Minecraft has many more.
        for (String name : new String[] {"black", "tabby"}) {
            class_2960 id = class_2960.method_60656(name);
            class_2378.method_10230(class_7923.field_41163, id, new class_7375(class_2960.method_60656("textures/entity/cat/" + name + ".png")));
        }
    }
}
