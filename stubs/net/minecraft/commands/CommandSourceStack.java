// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public boolean m_6761_(int level) {
        return (player == null ? 4 : player.permissionLevel) >= level;
    }

    public ServerPlayer m_230896_() {
        return player;
    }

    /**
     * broadcastToOps is ignored here; Minecraft also relays the message to other operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        tell(message.get());
    }

    public void tell(Component message) {
        if (player != null) player.m_213846_(message);
        else System.out.println("console <- " + message);
    }
}
