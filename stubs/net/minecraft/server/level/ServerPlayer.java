// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final int permissionLevel;
    /** Every packet and system message sent to this player, in order. */
    public final List<Object> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel, CompoundTag persistentData) {
        super(name, persistentData);
        this.f_8924_ = server;
        this.permissionLevel = permissionLevel;
    }

    /**
     * Records the Component itself; Minecraft wraps it in a system chat packet sent through the
     * connection.
     */
    public void m_213846_(Component message) {
        receive(message);
    }

    public void receive(Object packetOrMessage) {
        received.add(packetOrMessage);
        System.out.println(this + " <- " + packetOrMessage);
    }
}
