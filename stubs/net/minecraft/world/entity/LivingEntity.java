// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;

import java.util.UUID;

public class LivingEntity extends Entity {
    /**
     * Minecraft's LivingEntity is abstract, with no such constructor.
     */
    public LivingEntity() {
        this(UUID.randomUUID(), new CompoundTag());
    }

    protected LivingEntity(UUID uuid, CompoundTag persistentData) {
        super(uuid, persistentData);
    }
}
