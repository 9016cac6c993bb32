// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Only the play-phase registries exist in this stub, unlike Fabric API, which also has
 * configuration-phase ones; get and isRegistered are not part of Fabric's public interface.
 */
public interface PayloadTypeRegistry<B> {
    static PayloadTypeRegistry<class_9129> playS2C() {
        return PayloadCodecs.PLAY_S2C;
    }

    static PayloadTypeRegistry<class_9129> playC2S() {
        return PayloadCodecs.PLAY_C2S;
    }

    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    class_9139<? super B, ? extends class_8710> get(class_2960 id);

    boolean isRegistered(class_2960 id);
}

final class PayloadCodecs<B> implements PayloadTypeRegistry<B> {
    static final PayloadCodecs<class_9129> PLAY_S2C = new PayloadCodecs<>();
    static final PayloadCodecs<class_9129> PLAY_C2S = new PayloadCodecs<>();
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    @Override
    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("payload " + id.comp_2242() + " has a codec already");
        }
        return new class_8710.class_9155<>(id, codec);
    }

    @Override
    public class_9139<? super B, ? extends class_8710> get(class_2960 id) {
        return codecs.get(id);
    }

    @Override
    public boolean isRegistered(class_2960 id) {
        return codecs.containsKey(id);
    }
}
