// Stand-in for Minecraft's WritableBookContentComponent (net.minecraft.class_9301): the pages of a book.
package net.minecraft;

import java.util.List;

public record class_9301(List<class_9262<String>> comp_2422) {
}
