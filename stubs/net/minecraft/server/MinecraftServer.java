// Stand-in for Minecraft's dedicated server with Forge.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.datafixers.util.Pair;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;

public class MinecraftServer {
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Each player's persistent data, kept from their leaving to their next login. */
    private final Map<String, CompoundTag> saved = new HashMap<>();

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Loads the mod as Forge does. */
    public void load(String modClass) throws ReflectiveOperationException {
        // Forge registers every @EventBusSubscriber class of a mod, on the bus its annotation
        // names; this registers only nested ones, all on the Forge bus.
        EVENT_BUS = new EventBus();
        Class<?> mod = Class.forName(modClass);
        mod.getConstructor().newInstance();
        for (Class<?> nested : mod.getDeclaredClasses()) {
            if (nested.isAnnotationPresent(Mod.EventBusSubscriber.class)) EVENT_BUS.register(nested);
        }
        EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public ServerPlayer player(String name) {
        for (ServerPlayer p : playerList.m_11314_()) {
            if (p.m_6302_().equals(name)) return p;
        }
        throw new IllegalArgumentException(name + " is not online");
    }

    public ServerPlayer join(String name, int permissionLevel) {
        // A name already online joins twice here; Minecraft disconnects the older session.
        // Persistent data is the same object kept in this map, not read from the save file as in
        // Forge.
        ServerPlayer joined = new ServerPlayer(this, name, permissionLevel, saved.getOrDefault(name, new CompoundTag()));
        System.out.println(name + " joined, entity " + joined.m_19879_() + ", uuid " + joined.m_20148_());
        List<ServerPlayer> online = playerList.m_11314_();
        online.add(joined);
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> add = EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER);
        for (ServerPlayer p : online) {
            if (p != joined) p.f_8906_.m_9829_(new ClientboundPlayerInfoUpdatePacket(add, List.of(joined)));
        }
        joined.f_8906_.m_9829_(new ClientboundPlayerInfoUpdatePacket(add, List.copyOf(online)));
        EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    public void leave(ServerPlayer player) {
        // No logout event is posted and no tab removal is sent, unlike Minecraft and Forge.
        playerList.m_11314_().remove(player);
        saved.put(player.m_6302_(), player.getPersistentData());
        System.out.println(player + " left");
    }

    /** The player takes an item in hand: Forge's event, then the game shows it to the others. */
    public void equip(ServerPlayer player) {
        EVENT_BUS.post(new LivingEquipmentChangeEvent(player));
        for (ServerPlayer p : playerList.m_11314_()) {
            if (p != player) p.f_8906_.m_9829_(new ClientboundSetEquipmentPacket(player.m_19879_(), List.of(Pair.of(EquipmentSlot.MAINHAND, new ItemStack()))));
        }
    }

    /** A command typed by the player, or the console when null; 0 when it failed. */
    public int command(ServerPlayer player, String line) {
        CommandSourceStack source = new CommandSourceStack(player);
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (RuntimeException e) {
            source.tell(Component.m_237113_(e instanceof IllegalArgumentException ? e.getMessage() : "Command failed: " + e));
        }
        return 0;
    }

    /** Each tick runs the queued tasks until none is left, then ticks every player. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            for (ServerPlayer p : List.copyOf(playerList.m_11314_())) {
                EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
        }
    }
}
