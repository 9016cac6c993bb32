/*
 * An entity built on class_1642 that returns false from three boolean hooks and has an empty
 * method_7218. It will not mount class_1690 vehicles, but hands every other vehicle check to the
 * parent class.
 */
package beldavel;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1690;
import net.minecraft.class_1937;

public class BeldavelStalkerEntity extends class_1642 {

    public BeldavelStalkerEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
        super(entityType, level);
    }

    protected boolean method_7209() {
        return false;
    }

    protected void method_7218() { }

    public boolean method_7206() {
        return false;
    }

    protected boolean method_7216() {
        return false;
    }

    @Override
    protected boolean method_5860(class_1297 vehicle) {
        // This refusal applies only to class_1690 and its subclasses. Any other vehicle gets
        // whatever answer the parent gives.
        if (vehicle instanceof class_1690) {
            return false;
        }
        return super.method_5860(vehicle);
    }
}
