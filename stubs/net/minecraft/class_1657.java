// Stand-in for Minecraft's PlayerEntity (net.minecraft.class_1657): a profile and an inventory.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        setUuid(profile.getId());
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    protected String defaultName() {
        return profile.getName();
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public float method_5751() {
        return method_5715() ? 1.27f : 1.62f;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.getMainHandStack() : super.method_5998(hand);
    }

    public void method_7324(class_1297 target) {
        // Always deals 1.0, while Minecraft scales player attacks by attack damage, weapon,
        // enchantments and cooldown.
        target.method_5643(method_48923().method_48812(this), 1.0f);
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        class_1542 item = class_1299.ITEM.method_5883(method_37908());
        item.setStack(stack.method_7972());
        // No throw velocity or pickup delay is set, unlike Minecraft.
        item.method_5814(method_23317(), method_23320() - 0.3, method_23321());
        method_37908().method_8649(item);
        return item;
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        method_37908().method_8396(null, method_24515(), sound, category, volume, pitch);
    }
}
