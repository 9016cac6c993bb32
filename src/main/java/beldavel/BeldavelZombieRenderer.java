/*
 * Client-side renderer for the mod's zombie-type entities that picks a texture per entity and
 * adjusts pose and scale. Textures go in priority order: friends by key, stalkers by disguise
 * name, clones by their owner's player skin, entities named Beldavel, then the vanilla zombie
 * texture. For Beldavel-named entities and clones, rendering first resets several model parts and
 * clears one equipment slot. It also scales the whole model when the entity's scale exceeds 1.5.
 */
package beldavel;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_927;
import net.minecraft.class_970;
import net.minecraft.class_976;
import net.minecraft.class_979;
import net.minecraft.class_989;

@Environment(EnvType.CLIENT)
public class BeldavelZombieRenderer extends class_927<class_1642, class_591<class_1642>> {
    private static final class_2960 BELDAVEL_SKIN = class_2960.method_60655("beldavel", "textures/entity/beldavel_skin.png");
    private static final class_2960 BELDAVEL_NORMAL = class_2960.method_60655("beldavel", "textures/entity/beldavel_normal.png");
    private static final class_2960 FRIEND_BWMIRON_DISTORTED = class_2960.method_60655("beldavel",
            "textures/entity/friend_oakrunner_distorted.png");
    private static final class_2960 FRIEND_BWMIRON_TRUE = class_2960.method_60655("beldavel",
            "textures/entity/friend_oakrunner_true.png");
    private static final class_2960 FRIEND_IVAN4KCHES_DISTORTED = class_2960.method_60655("beldavel",
            "textures/entity/friend_stonewisp_distorted.png");
    private static final class_2960 FRIEND_IVAN4KCHES_TRUE = class_2960.method_60655("beldavel",
            "textures/entity/friend_stonewisp_true.png");
    private static final class_2960 FRIEND_SERGEY_DISTORTED = class_2960.method_60655("beldavel",
            "textures/entity/friend_rivermoth_distorted.png");
    private static final class_2960 FRIEND_SERGEY_TRUE = class_2960.method_60655("beldavel",
            "textures/entity/friend_rivermoth_true.png");
    private static final class_2960 ZOMBIE_SKIN = class_2960.method_60656("textures/entity/zombie/zombie.png");

    public BeldavelZombieRenderer(class_5617.class_5618 context) {
        // Shadow radius is 0.0F; the base model is built from the context's model layer.
        super(context, new class_591<class_1642>(context.method_32167(class_5602.field_27577), false), 0.0F);

        // Adds four feature layers in this order, each drawn over the base model.
        this.method_4046(new class_970<class_1642>(this,
                new class_572(context.method_32167(class_5602.field_27579)),
                new class_572(context.method_32167(class_5602.field_27580)),
                context.method_48481()));
        this.method_4046(new class_989<class_1642, class_591<class_1642>>(this, context.method_43338()));
        this.method_4046(new class_976<>(this, context.method_32170(), context.method_43338()));
        this.method_4046(new class_979<>(this, context.method_32170()));
    }

    @Override
    public class_2960 method_3931(class_1642 entity) {
        // Friends return here even when also named Beldavel, so their key always decides the
        // texture.
        if (isFriend(entity)) {
            return resolveFriendSkin((BeldavelFriendEntity) entity);
        }

        class_2960 stalkerDisguise = resolveStalkerDisguiseSkin(entity);
        if (stalkerDisguise != null) {
            return stalkerDisguise;
        }

        // A clone whose owner cannot be resolved falls through to the name check and then to the
        // zombie texture.
        if (isClone(entity)) {
            class_2960 skin = resolveCloneSkin(entity);
            if (skin != null) {
                return skin;
            }
        }
        if (isBeldavel(entity)) {
            return BELDAVEL_SKIN;
        }
        return ZOMBIE_SKIN;
    }

    @Override
    public void method_4054(class_1642 entity, float yaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int light) {
        // method_25450 uses the same condition, so the pose changes and that flag apply to the
        // same entities.
        if (isBeldavel(entity) || isClone(entity)) {
            // Zeroes field_3654 on two parts and forces field_3665 true on six, overriding what
            // the parent set on an earlier frame.
            this.field_4737.field_27433.field_3654 = 0.0F;
            this.field_4737.field_3401.field_3654 = 0.0F;
            
            this.field_4737.field_3394.field_3665 = true;
            this.field_4737.field_3483.field_3665 = true;
            
            this.field_4737.field_3484.field_3665 = true;
            this.field_4737.field_3486.field_3665 = true;
            
            this.field_4737.field_3482.field_3665 = true;
            this.field_4737.field_3479.field_3665 = true;

            // Empties this slot on the client entity itself every frame, so whatever it held is
            // not drawn.
            entity.method_5673(class_1304.field_6169, class_1799.field_8037);
            
            // Pushes a pose, scales all three axes by the same factor, renders and pops, so later
            // draws keep the original matrix. The early return stops the unscaled render below
            // from also running, and a scale of 1.5 or less renders normally.
            if (entity.method_55693() > 1.5F) {
                poseStack.method_22903();
                poseStack.method_22905(entity.method_55693(), entity.method_55693(), entity.method_55693());
                super.method_4054(entity, yaw, partialTick, poseStack, bufferSource, light);
                poseStack.method_22909();
                return;
            }
        }
        
        super.method_4054(entity, yaw, partialTick, poseStack, bufferSource, light);
    }

    @Override
    protected boolean method_4056(class_1642 entity) {
        // Returns true for every entity, whatever its type or name.
        return true;
    }

    @Override
    protected boolean method_25450(class_1642 entity) {
        return (isBeldavel(entity) || isClone(entity)) && entity.method_5767();
    }

    /**
     * Matches only custom names containing "Beldavel" or "beldavel", so "BELDAVEL" does not match;
     * entities without a custom name are never treated as Beldavel.
     */
    private boolean isBeldavel(class_1642 entity) {
        if (entity.method_16914()) {
            String name = entity.method_5797().getString();
            return name.contains("Beldavel") || name.contains("beldavel");
        }
        return false;
    }

    private boolean isClone(class_1642 entity) {
        return entity instanceof BeldavelCloneEntity;
    }

    private boolean isFriend(class_1642 entity) {
        return entity instanceof BeldavelFriendEntity;
    }

    /**
     * Looks up the owner first among players in the client world, then in the network handler's
     * player list, so an owner out of view can still supply the skin; returns null when neither
     * source knows the UUID.
     */
    private class_2960 resolveCloneSkin(class_1642 entity) {
        UUID ownerId = parseCloneOwner(entity);
        if (ownerId == null) {
            return null;
        }

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            class_1657 player = mc.field_1687.method_18470(ownerId);
            if (player instanceof class_742 clientPlayer) {
                return clientPlayer.method_52814().comp_1626();
            }
        }

        if (mc.method_1562() != null) {
            class_640 info = mc.method_1562().method_2871(ownerId);
            if (info != null) {
                return info.method_52810().comp_1626();
            }
        }

        return null;
    }

    private UUID parseCloneOwner(class_1642 entity) {
        if (!isClone(entity)) {
            return null;
        }
        if (entity instanceof BeldavelCloneEntity cloneEntity) {
            return cloneEntity.getOwnerUuid();
        }
        return null;
    }

    /**
     * Two key spellings share the normal texture, and each of three keys picks its true or
     * distorted texture from isTrueMemory. Any other key, including null, falls back to
     * BELDAVEL_SKIN.
     */
    private class_2960 resolveFriendSkin(BeldavelFriendEntity friend) {
        String key = friend.getFriendKey();
        boolean trueMemory = friend.isTrueMemory();

        if ("beldavel_norm".equals(key) || "beldavel_normal".equals(key)) {
            return BELDAVEL_NORMAL;
        }
        if ("stonewisp".equals(key)) {
            return trueMemory ? FRIEND_IVAN4KCHES_TRUE : FRIEND_IVAN4KCHES_DISTORTED;
        }
        if ("rivermoth".equals(key)) {
            return trueMemory ? FRIEND_SERGEY_TRUE : FRIEND_SERGEY_DISTORTED;
        }
        if ("oakrunner".equals(key)) {
            return trueMemory ? FRIEND_BWMIRON_TRUE : FRIEND_BWMIRON_DISTORTED;
        }
        return BELDAVEL_SKIN;
    }

    /**
     * Matches the lowercased name in a fixed order, so a name with both "oakrunner" and
     * "stonewisp" gets the first match; stalkers only ever get distorted textures. No custom name
     * or no match returns null, and the texture chain continues.
     */
    private class_2960 resolveStalkerDisguiseSkin(class_1642 entity) {
        if (!(entity instanceof BeldavelStalkerEntity) || !entity.method_16914()) {
            return null;
        }

        String name = entity.method_5797().getString().toLowerCase();
        if (name.contains("oakrunner")) {
            return FRIEND_BWMIRON_DISTORTED;
        }
        if (name.contains("stonewisp")) {
            return FRIEND_IVAN4KCHES_DISTORTED;
        }
        if (name.contains("rivermoth")) {
            return FRIEND_SERGEY_DISTORTED;
        }
        return null;
    }
}
