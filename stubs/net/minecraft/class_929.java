// Stand-in for Minecraft's CatEntityRenderer (net.minecraft.class_929): the cat's texture by variant.
package net.minecraft;

public class class_929 extends class_927<class_1451, class_583<class_1451>> {
    public class_929(class_5617.class_5618 context) {
        super(context, new class_583<>() {
        }, 0.4f);
    }

    @Override
    public class_2960 method_3931(class_1451 cat) {
        return method_4078(cat);
    }

    public class_2960 method_4078(class_1451 cat) {
        // Gives tabby for a null variant, which Minecraft does not check.
        return cat.getVariant() != null ? cat.getVariant().comp_349().comp_706() : class_2960.method_60656("textures/entity/cat/tabby.png");
    }
}
