// Stand-in for Minecraft's AdvancementEntry (net.minecraft.class_8779): an advancement id and its criteria.
package net.minecraft;

import java.util.List;

public record class_8779(class_2960 id, List<String> criteria) {
}
