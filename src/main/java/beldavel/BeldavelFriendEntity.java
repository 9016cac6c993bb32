/*
 * An entity built on class_1642 that stores a friend key and a true-memory flag in synced entity
 * data and saves both in NBT. Blank keys fall back to "oldfriend". Like the clone entity, it
 * forces method_7216 to false and refuses vehicles of class_1690.
 */
package beldavel;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1690;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public class BeldavelFriendEntity extends class_1642 {
    private static final class_2940<String> FRIEND_KEY = class_2945.method_12791(BeldavelFriendEntity.class, class_2943.field_13326);
    private static final class_2940<Boolean> TRUE_MEMORY = class_2945.method_12791(BeldavelFriendEntity.class, class_2943.field_13323);

    public BeldavelFriendEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(FRIEND_KEY, "oldfriend");
        builder.method_56912(TRUE_MEMORY, false);
    }

    public void setFriendKey(String key) {
        // Non-blank keys are stored lowercase, and null or blank keys become "oldfriend", so the
        // stored value is never blank once this setter has run.
        this.field_6011.method_12778(FRIEND_KEY, key != null && !key.isBlank() ? key.toLowerCase() : "oldfriend");
    }

    public String getFriendKey() {
        String key = this.field_6011.method_12789(FRIEND_KEY);
        // The getter repeats the blank check, so callers always get a non-blank key.
        return key != null && !key.isBlank() ? key : "oldfriend";
    }

    public void setTrueMemory(boolean value) {
        this.field_6011.method_12778(TRUE_MEMORY, value);
    }

    public boolean isTrueMemory() {
        return this.field_6011.method_12789(TRUE_MEMORY);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("FriendKey", getFriendKey());
        nbt.method_10556("TrueMemory", isTrueMemory());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Loading goes through the setters, so a blank stored key becomes "oldfriend" and
        // mixed-case keys are lowercased.
        setFriendKey(nbt.method_10558("FriendKey"));
        setTrueMemory(nbt.method_10577("TrueMemory"));
    }

    @Override
    protected boolean method_7216() {
        return false;
    }

    @Override
    protected boolean method_5860(class_1297 vehicle) {
        return !(vehicle instanceof class_1690) && super.method_5860(vehicle);
    }
}
