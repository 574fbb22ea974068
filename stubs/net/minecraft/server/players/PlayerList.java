// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    /**
     * The list starts empty and nothing here adds to it, whereas Minecraft's PlayerList adds each
     * player who joins.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
