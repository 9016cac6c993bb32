/*
 * An entity built on class_1642 that keeps an owner UUID as a string in synced entity data and
 * saves it under the "OwnerUuid" NBT key. It also forces method_7216 to false and refuses to enter
 * vehicles of class_1690.
 */
package beldavel;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1690;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public class BeldavelCloneEntity extends class_1642 {
    private static final class_2940<String> OWNER_UUID = class_2945.method_12791(BeldavelCloneEntity.class, class_2943.field_13326);

    public BeldavelCloneEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // An empty string is the "no owner" default, which getOwnerUuid reports as null.
        builder.method_56912(OWNER_UUID, "");
    }

    public void setOwnerUuid(UUID uuid) {
        this.field_6011.method_12778(OWNER_UUID, uuid.toString());
    }

    /**
     * Both empty strings and strings UUID.fromString cannot parse give null rather than an
     * exception.
     */
    public UUID getOwnerUuid() {
        String raw = this.field_6011.method_12789(OWNER_UUID);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("OwnerUuid", this.field_6011.method_12789(OWNER_UUID));
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // The loaded string is stored as it stands, so a bad value only shows later as null from
        // getOwnerUuid.
        this.field_6011.method_12778(OWNER_UUID, nbt.method_10558("OwnerUuid"));
    }

    @Override
    protected boolean method_7216() {
        return false;
    }

    @Override
    protected boolean method_5860(class_1297 vehicle) {
        // Vehicles of class_1690 are refused before the superclass is asked.
        return !(vehicle instanceof class_1690) && super.method_5860(vehicle);
    }
}
