// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.TreeMap;

public class CompoundTag {
    private final TreeMap<String, Boolean> values = new TreeMap<>();

    public boolean m_128471_(String key) {
        return values.getOrDefault(key, false);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * Prints {key=true}, not Minecraft's {key:1b} form.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
