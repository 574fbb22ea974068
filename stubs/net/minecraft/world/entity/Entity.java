// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;

import java.util.UUID;

public class Entity {
    private static final int DATA_SHARED_FLAGS = 0;
    private static final int DATA_SILENT = 4;
    private static final int FLAG_INVISIBLE = 0x20;
    private static int nextId;

    private final int id = ++nextId;
    private final UUID uuid;
    private final CompoundTag persistentData;
    private final SynchedEntityData entityData = new SynchedEntityData();

    protected Entity(UUID uuid, CompoundTag persistentData) {
        this.uuid = uuid;
        this.persistentData = persistentData;
        // Only the flags byte and silent slot are defined here; Minecraft's Entity defines more,
        // such as air supply and pose.
        entityData.define(DATA_SHARED_FLAGS, (byte) 0);
        entityData.define(DATA_SILENT, false);
    }

    public UUID m_20148_() {
        return uuid;
    }

    public int m_19879_() {
        return id;
    }

    public void m_6842_(boolean invisible) {
        byte flags = (byte) entityData.get(DATA_SHARED_FLAGS);
        entityData.set(DATA_SHARED_FLAGS, (byte) (invisible ? flags | FLAG_INVISIBLE : flags & ~FLAG_INVISIBLE));
    }

    public boolean isInvisible() {
        return ((byte) entityData.get(DATA_SHARED_FLAGS) & FLAG_INVISIBLE) != 0;
    }

    public void m_20225_(boolean silent) {
        entityData.set(DATA_SILENT, silent);
    }

    public boolean isSilent() {
        return (boolean) entityData.get(DATA_SILENT);
    }

    public SynchedEntityData m_20088_() {
        return entityData;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
