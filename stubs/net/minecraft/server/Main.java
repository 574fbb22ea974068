// Stand-in for the dedicated server's start: loads the mod, then takes typed lines.
package net.minecraft.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;

public class Main {
    /**
     * Unlike Minecraft's Main, which starts a dedicated server, this loads the mod class named in
     * args[0], then runs one typed line at a time from standard input until it ends, printing any
     * RuntimeException instead of stopping.
     */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        server.load(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) run(server, line.trim(), line.trim().split(" +"));
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
        }
    }

    private static void run(MinecraftServer server, String line, String[] w) {
        if (line.startsWith("/")) server.command(null, line);
        else if (w.length > 1 && w[1].startsWith("/")) server.command(server.player(w[0]), line.substring(w[0].length()).trim());
        else if (w[0].equals("join")) server.join(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
        else if (w[0].equals("tick")) server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
        else {
            ServerPlayer p = server.player(w[1]);
            switch (w[0]) {
                case "leave" -> server.leave(p);
                case "track" -> EVENT_BUS.post(new PlayerEvent.StartTracking(p, server.player(w[2])));
                case "equip" -> server.equip(p);
                case "respawn" -> EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
                case "dimension" -> EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p));
                case "gamemode" -> EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(p));
                case "attack" -> System.out.println("attack canceled: " + EVENT_BUS.post(new LivingAttackEvent(p)));
                case "target" -> System.out.println("target switch canceled: "
                        + EVENT_BUS.post(new LivingChangeTargetEvent(new LivingEntity(), p)));
                case "info" -> System.out.println(p + ": data " + p.getPersistentData() + ", invisible " + p.isInvisible()
                        + ", silent " + p.isSilent() + ", team " + server.m_129896_().m_83500_(p.m_6302_()));
                default -> System.out.println("? unknown line");
            }
        }
    }
}
