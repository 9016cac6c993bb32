// Stand-in for Minecraft's sign blocks: a block whose block entity is a sign.
package net.minecraft;

public class SignBlock extends class_2248 {
    public SignBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public boolean hasBlockEntity() {
        return true;
    }

    @Override
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return new class_2625(pos, state);
    }
}
