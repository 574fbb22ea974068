// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Player extends LivingEntity {
    private final String name;

    protected Player(String name, CompoundTag persistentData) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), persistentData);
        this.name = name;
    }

    /**
     * Plain name here; Minecraft adds team formatting and a hover event.
     */
    public Component m_5446_() {
        return Component.m_237113_(name);
    }

    public String m_6302_() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
