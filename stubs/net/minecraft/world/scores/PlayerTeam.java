// Stand-in for Minecraft's PlayerTeam.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    public final String name;
    public CollisionRule collisionRule = CollisionRule.ALWAYS;
    /**
     * Starts false here; Minecraft's new teams start with this true.
     */
    public boolean seeFriendlyInvisibles;
    public boolean allowFriendlyFire = true;

    PlayerTeam(String name) {
        this.name = name;
    }

    public void m_83344_(CollisionRule rule) {
        collisionRule = rule;
    }

    public void m_83362_(boolean see) {
        seeFriendlyInvisibles = see;
    }

    public void m_83355_(boolean allow) {
        allowFriendlyFire = allow;
    }

    @Override
    public String toString() {
        return name + " (collision " + collisionRule + ")";
    }
}
