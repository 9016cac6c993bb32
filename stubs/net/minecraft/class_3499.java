// Stand-in for Minecraft's StructureTemplate (net.minecraft.class_3499): blocks read from a template file, placed into a world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3499 {
    private final class_2382 size;
    private final List<Entry> blocks;

    record Entry(class_2338 pos, class_2680 state, class_2487 nbt) {
    }

    class_3499(class_2382 size, List<Entry> blocks) {
        this.size = size;
        this.blocks = blocks;
    }

    /** Reads the vanilla template layout: size, palette and blocks with optional block-entity nbt. */
    static class_3499 fromNbt(class_2487 root) {
        class_2499 sizeList = root.method_10554("size", 3);
        class_2382 size = sizeList.size() == 3 ? new class_2382(intAt(sizeList, 0), intAt(sizeList, 1), intAt(sizeList, 2)) : new class_2382(0, 0, 0);
        List<class_2680> palette = new ArrayList<>();
        class_2499 paletteList = root.method_10554("palette", 10);
        for (int i = 0; i < paletteList.size(); i++) {
            palette.add(stateFromNbt(paletteList.method_10602(i)));
        }
        List<Entry> blocks = new ArrayList<>();
        // Only the palette key is read here, while Minecraft also accepts a palettes list; a
        // template that holds only that list ends with no blocks, since every state index then
        // falls out of range.
        class_2499 blockList = root.method_10554("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            class_2487 block = blockList.method_10602(i);
            class_2499 pos = block.method_10554("pos", 3);
            int state = block.method_10550("state");
            if (pos.size() != 3 || state < 0 || state >= palette.size()) {
                continue;
            }
            blocks.add(new Entry(new class_2338(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), palette.get(state),
                    block.method_10545("nbt") ? block.getCompound("nbt") : null));
        }
        // Templates here carry blocks only: the entities list that Minecraft reads and places with
        // a template is ignored.
        return new class_3499(size, blocks);
    }

    private static int intAt(class_2499 list, int index) {
        return ((NbtTags.NbtNumber) list.get(index)).intValue();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 stateFromNbt(class_2487 nbt) {
        class_2248 block = class_7923.field_41175.get(class_2960.tryParse(nbt.method_10558("Name")));
        class_2680 state = block.method_9564();
        class_2487 properties = nbt.getCompound("Properties");
        for (class_2769<?> property : state.getEntries().keySet()) {
            if (properties.method_10545(property.getName())) {
                Comparable value = property.parse(properties.method_10558(property.getName()));
                if (value != null) {
                    state = state.method_11657((class_2769) property, value);
                }
            }
        }
        return state;
    }

    public class_2382 method_15160() {
        return size;
    }

    public boolean method_15172(class_5425 world, class_2338 pos, class_2338 pivot, class_3492 settings, class_5819 random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        for (Entry entry : blocks) {
            class_2680 state = entry.state();
            for (class_3491 processor : settings.getProcessors()) {
                state = state == null ? null : processor.process(state);
            }
            if (state == null) {
                continue;
            }
            class_2338 relative = settings.getRotation().rotate(settings.getMirror().mirror(entry.pos()));
            class_2338 target = pos.method_10069(relative.method_10263(), relative.method_10264(), relative.method_10260());
            world.method_8652(target, state, flags);
            class_2586 blockEntity = world.method_8321(target);
            if (blockEntity != null && entry.nbt() != null) {
                blockEntity.readNbt(entry.nbt());
            }
        }
        return true;
    }
}
