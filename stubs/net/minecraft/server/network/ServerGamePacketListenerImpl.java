// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public Component disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void m_9829_(Object packet) {
        player.receive(packet);
    }

    /**
     * Player leaves at once; Minecraft waits for the connection to close.
     */
    public void m_9942_(Component reason) {
        disconnectReason = reason;
        System.out.println(player + " kicked: " + reason);
        player.f_8924_.leave(player);
    }
}
