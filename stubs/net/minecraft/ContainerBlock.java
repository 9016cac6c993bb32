// Stand-in for Minecraft's chest and barrel blocks: a block whose block entity is a 27-slot inventory.
package net.minecraft;

public class ContainerBlock extends class_2248 {
    public ContainerBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public boolean hasBlockEntity() {
        return true;
    }

    @Override
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
        return new ContainerBlockEntity(pos, state);
    }

    @Override
    public boolean onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        return true;
    }
}
