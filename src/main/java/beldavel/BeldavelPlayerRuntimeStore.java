/*
 * Keeps one mutable runtime state object per player UUID in a HashMap and lets callers see any
 * single field of those states as its own Map<UUID, T>. getOrCreate builds a state lazily and
 * clearPlayer drops it. Each view made by mapView reads and writes through the shared states map,
 * so a change made through a view shows up in the state object and in every other view of the same
 * field. Views treat a null field value as an absent key.
 */
package beldavel;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class BeldavelPlayerRuntimeStore {
    private final Map<UUID, BeldavelPlayerRuntimeState> states = new HashMap<>();

    /**
     * Creates an empty state the first time a UUID is asked for; later calls return that same
     * object, so changes to it last until clearPlayer.
     */
    public BeldavelPlayerRuntimeState getOrCreate(UUID playerId) {
        return states.computeIfAbsent(playerId, ignored -> new BeldavelPlayerRuntimeState());
    }

    public void clearPlayer(UUID playerId) {
        states.remove(playerId);
    }

    /**
     * Returns the live map itself, not a copy, so puts or removals by the caller change the store
     * directly.
     */
    public Map<UUID, BeldavelPlayerRuntimeState> states() {
        return states;
    }

    /**
     * The getter reads one field from a state and the setter writes it; the view calls them on the
     * stored states at every access and holds no values of its own.
     */
    public <T> Map<UUID, T> mapView(Function<BeldavelPlayerRuntimeState, T> getter, BiConsumer<BeldavelPlayerRuntimeState, T> setter) {
        return new RuntimeMapView<>(this, getter, setter);
    }

    private static final class RuntimeMapView<T> extends AbstractMap<UUID, T> {
        private final BeldavelPlayerRuntimeStore store;
        private final Function<BeldavelPlayerRuntimeState, T> getter;
        private final BiConsumer<BeldavelPlayerRuntimeState, T> setter;

        private RuntimeMapView(BeldavelPlayerRuntimeStore store, Function<BeldavelPlayerRuntimeState, T> getter, BiConsumer<BeldavelPlayerRuntimeState, T> setter) {
            this.store = store;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public T get(Object key) {
            if (!(key instanceof UUID playerId)) {
                return null;
            }
            BeldavelPlayerRuntimeState state = store.states.get(playerId);
            return state == null ? null : getter.apply(state);
        }

        @Override
        public boolean containsKey(Object key) {
            // A player whose state exists but whose field is null counts as absent.
            return get(key) != null;
        }

        @Override
        public T put(UUID key, T value) {
            // Writing creates the player's state if it is missing, even when value is null.
            BeldavelPlayerRuntimeState state = store.getOrCreate(key);
            T previous = getter.apply(state);
            setter.accept(state, value);
            return previous;
        }

        @Override
        public T remove(Object key) {
            if (!(key instanceof UUID playerId)) {
                return null;
            }
            BeldavelPlayerRuntimeState state = store.states.get(playerId);
            if (state == null) {
                return null;
            }
            T previous = getter.apply(state);
            // Only nulls the field; the state object stays in the store, so the player's other
            // fields are kept.
            if (previous != null) {
                setter.accept(state, null);
            }
            return previous;
        }

        @Override
        public void clear() {
            // Keys with a value are gathered into a list first, then each field is nulled through
            // remove.
            for (UUID key : keysWithValue()) {
                remove(key);
            }
        }

        @Override
        public Set<Entry<UUID, T>> entrySet() {
            // The set is a snapshot taken at this call: later changes are not reflected, and its
            // size counts only the non-null values present now.
            List<Entry<UUID, T>> snapshot = new ArrayList<>();
            for (Entry<UUID, BeldavelPlayerRuntimeState> entry : store.states.entrySet()) {
                T value = getter.apply(entry.getValue());
                if (value != null) {
                    snapshot.add(new SimpleImmutableEntry<>(entry.getKey(), value));
                }
            }

            return new AbstractSet<>() {
                @Override
                public Iterator<Entry<UUID, T>> iterator() {
                    Iterator<Entry<UUID, T>> base = snapshot.iterator();
                    return new Iterator<>() {
                        private Entry<UUID, T> current;

                        @Override
                        public boolean hasNext() {
                            return base.hasNext();
                        }

                        @Override
                        public Entry<UUID, T> next() {
                            current = base.next();
                            return current;
                        }

                        @Override
                        public void remove() {
                            // Rejects remove before next, or a second remove for the same element,
                            // as the Iterator contract requires.
                            if (current == null) {
                                throw new IllegalStateException("No current entry");
                            }
                            // Writes through to the live state, not to the snapshot, so the
                            // snapshot still holds the entry.
                            RuntimeMapView.this.remove(current.getKey());
                            current = null;
                        }
                    };
                }

                @Override
                public int size() {
                    return snapshot.size();
                }
            };
        }

        private List<UUID> keysWithValue() {
            List<UUID> keys = new ArrayList<>();
            for (Entry<UUID, BeldavelPlayerRuntimeState> entry : store.states.entrySet()) {
                T value = getter.apply(entry.getValue());
                if (value != null) {
                    keys.add(entry.getKey());
                }
            }
            return keys;
        }
    }
}
