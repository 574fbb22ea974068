// Stand-in for Minecraft's SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SynchedEntityData {
    private final Map<Integer, Object> defaults = new TreeMap<>();
    private final Map<Integer, Object> values = new TreeMap<>();

    /**
     * Redefining an id overwrites it here; Minecraft throws on a duplicate id.
     */
    public void define(int id, Object value) {
        defaults.put(id, value);
        values.put(id, value);
    }

    public Object get(int id) {
        return values.get(id);
    }

    public void set(int id, Object value) {
        values.put(id, value);
    }

    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> changed = new ArrayList<>();
        values.forEach((id, value) -> {
            if (!Objects.equals(value, defaults.get(id))) changed.add(new DataValue<>(id, value));
        });
        return changed.isEmpty() ? null : changed;
    }

    public record DataValue<T>(int id, T value) {
    }
}
