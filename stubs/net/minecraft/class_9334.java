// Stand-in for Minecraft's DataComponentTypes (net.minecraft.class_9334): the components the mod sets on books.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9301> field_49653 = new class_9331<>("writable_book_content");

    private class_9334() {
    }
}
