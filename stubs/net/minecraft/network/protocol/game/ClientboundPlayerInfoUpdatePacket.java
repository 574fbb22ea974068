// Stand-in for Minecraft's packet that adds tab entries.
package net.minecraft.network.protocol.game;

import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.EnumSet;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
    public enum Action {
        ADD_PLAYER
    }
}
