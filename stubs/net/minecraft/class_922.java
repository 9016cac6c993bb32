// Stand-in for Minecraft's LivingEntityRenderer (net.minecraft.class_922): a model and its feature layers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737;
    protected final List<class_3887<T, M>> features = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
    }

    /**
     * Draws nothing in this stub; Minecraft renders the model and each feature layer here.
     */
    @Override
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    protected final boolean method_4046(class_3887<T, M> feature) {
        return features.add(feature);
    }

    protected boolean method_4056(T entity) {
        return !entity.method_5767();
    }

    protected boolean method_25450(T entity) {
        return false;
    }
}
