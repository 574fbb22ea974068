// Stand-in for Minecraft's Scoreboard.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    /**
     * Replaces an existing team of that name; Minecraft throws instead.
     */
    public PlayerTeam m_83492_(String name) {
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam m_83500_(String player) {
        return teamOfPlayer.get(player);
    }

    public void m_6546_(String player, PlayerTeam team) {
        teamOfPlayer.put(player, team);
    }

    public void m_6519_(String player, PlayerTeam team) {
        if (!teamOfPlayer.remove(player, team)) throw new IllegalStateException(player + " is not in team " + team);
    }
}
