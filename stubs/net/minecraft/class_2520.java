// Stand-in for Minecraft's NbtElement (net.minecraft.class_2520): one NBT tag with a type id and binary payload writer.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte method_10711();

    void write(DataOutput out) throws IOException;
}
