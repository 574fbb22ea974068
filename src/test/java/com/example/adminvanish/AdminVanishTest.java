/*
 * Exercises the AdminVanish mod against the stub server: each test loads the mod, joins operator
 * alice and plain player bob, then drives commands, ticks and posted Forge events. Outcomes are
 * read from what each player was sent, kept in order in received, so hiding is checked through tab
 * removals, blank equipment and entity-data packets. Much of that hiding is expected only after
 * server.tick has run, not during the command itself.
 */
package com.example.adminvanish;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.*;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.*;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;
import static org.junit.jupiter.api.Assertions.*;

class AdminVanishTest {
    /**
     * JUnit makes a new instance per test, so each starts with an empty server, and load installs
     * a fresh event bus.
     */
    private final MinecraftServer server = new MinecraftServer();
    private ServerPlayer alice;
    private ServerPlayer bob;

    @BeforeEach
    void start() throws Exception {
        server.load(AdminVanish.class.getName());
        alice = server.join("alice", 4);
        bob = server.join("bob", 0);
    }

    /**
     * Returns 0 when dispatch threw; the error text is then sent to the player, where last() finds
     * it.
     */
    private int run(ServerPlayer p, String subcommand) {
        return server.command(p, "/adminvanish " + subcommand);
    }

    private String team(ServerPlayer p) {
        // String.valueOf turns no team into "null".
        return String.valueOf(server.m_129896_().m_83500_(p.m_6302_()));
    }

    private static <T> List<T> got(ServerPlayer p, Class<T> type) {
        return p.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static String last(ServerPlayer p) {
        List<MutableComponent> messages = got(p, MutableComponent.class);
        // Throws if no chat component was received.
        return messages.get(messages.size() - 1).text;
    }

    private static long dataPackets(ServerPlayer viewer, ServerPlayer target) {
        // DataValue is a record, so this counts only flags bytes equal to exactly 0x20, the
        // invisible bit alone.
        return got(viewer, ClientboundSetEntityDataPacket.class).stream().filter(d -> d.id() == target.m_19879_()
                && d.packedItems().contains(new SynchedEntityData.DataValue<>(0, (byte) 0x20))).count();
    }

    /** Tab entry removed, six empty slots, invisible flag. */
    private static boolean hidden(ServerPlayer target, ServerPlayer viewer) {
        // The removal must list only the target's UUID, and slots match by identity with the
        // shared empty stack.
        return got(viewer, ClientboundPlayerInfoRemovePacket.class).contains(new ClientboundPlayerInfoRemovePacket(List.of(target.m_20148_())))
                && got(viewer, ClientboundSetEquipmentPacket.class).stream().anyMatch(e -> e.entity() == target.m_19879_()
                        && e.slots().stream().filter(s -> s.getSecond() == ItemStack.f_41583_).count() == 6)
                && dataPackets(viewer, target) > 0;
    }

    @Test
    void onVanishesOnceAndHidesFromOthers() {
        run(alice, "on");
        assertTrue(AdminVanish.isVanished(alice) && alice.isInvisible() && alice.isSilent());
        assertEquals("adminvanish_no_collision (collision NEVER)", team(alice));
        // Bob gets one yellow translated leave message for alice, though she stays online.
        assertEquals("[translate multiplayer.player.left [\"alice\"] YELLOW]", got(bob, MutableComponent.class).toString());
        // The invisibility packet is expected only after a tick.
        assertEquals(0, dataPackets(bob, alice));
        server.tick(1);
        assertTrue(hidden(alice, bob));
        assertTrue(last(alice).startsWith("隱身啟用"));
        // Repeating on must not send another leave message.
        run(alice, "on");
        assertEquals("已經是隱身狀態", last(alice));
        assertEquals(1, got(bob, MutableComponent.class).size());
    }

    @Test
    void offKicksAVanishedPlayerWhoComesBackVisible() {
        run(alice, "off");
        assertEquals("已經是顯示狀態", last(alice));
        run(alice, "on");
        run(alice, "off");
        // Off kicks alice; the stub's disconnect also removes her from the player list.
        assertEquals("\"[AdminVanish] 已關閉隱身，請重新加入。\"", String.valueOf(alice.f_8906_.disconnectReason));
        alice = server.join("alice", 4);
        server.tick(1);
        assertFalse(AdminVanish.isVanished(alice) || alice.isInvisible() || alice.isSilent());
        // Rejoining leaves her in no team.
        assertEquals("null", team(alice));
    }

    @Test
    void toggleSwitchesBothWays() {
        run(alice, "toggle");
        assertTrue(AdminVanish.isVanished(alice));
        assertEquals("隱身狀態：ON", last(alice));
        run(alice, "toggle");
        assertEquals("隱身狀態：OFF", last(alice));
        assertNotNull(alice.f_8906_.disconnectReason);
        server.join("alice", 4); // takes up the mark that the kick left
    }

    @Test
    void fixinvisForcesTheFlagsOnlyWhileVanished() {
        run(alice, "fixinvis");
        assertEquals("已經是顯示狀態", last(alice));
        assertFalse(alice.isInvisible() || alice.isSilent());
        run(alice, "on");
        // Ticking past the 100-tick window leaves nothing re-applying the flag, so only fixinvis
        // can restore it.
        server.tick(101);
        alice.m_6842_(false);
        bob.received.clear();
        run(alice, "fixinvis");
        server.tick(3);
        assertEquals(4, dataPackets(bob, alice));
    }

    @Test
    void statusSaysOnOrOff() {
        run(alice, "status");
        assertEquals("[AdminVanish] 目前狀態： OFF（顯示中）", last(alice));
        run(alice, "on");
        run(alice, "status");
        assertEquals("[AdminVanish] 目前狀態： ON（已隱身）", last(alice));
    }

    @Test
    void onlyOperatorPlayersCanVanish() {
        // A refused requirement makes the stub dispatcher report the command as unknown.
        assertEquals(0, run(bob, "on"));
        assertEquals("Unknown or incomplete command", last(bob));
        // Null is the console, which passes every permission check here, yet the command still
        // returns 0.
        assertEquals(0, run(null, "on"));
        assertFalse(AdminVanish.isVanished(alice) || AdminVanish.isVanished(bob));
    }

    @Test
    void aVanishedPlayerIsVanishedAgainAfterRejoining() {
        run(alice, "on");
        // Leaving keeps alice's persistent data for her next join, which must vanish her again.
        server.leave(alice);
        bob.received.clear();
        alice = server.join("alice", 4);
        // Invisibility returns only with the first tick after joining.
        assertFalse(alice.isInvisible());
        server.tick(1);
        assertTrue(alice.isInvisible() && alice.isSilent() && hidden(alice, bob));
        assertEquals("[AdminVanish] 已在登入後自動套用隱身。", last(alice));
        assertEquals(0, got(bob, MutableComponent.class).size());
    }

    @Test
    void everyJoinerHasTheVanishedPlayersHidden() {
        run(alice, "on");
        ServerPlayer carol = server.join("carol", 4);
        server.tick(1);
        assertTrue(hidden(alice, carol));
        // Carol's own vanish and kick must not stop her next session from hiding alice.
        run(carol, "on");
        run(carol, "off");
        carol = server.join("carol", 4);
        server.tick(1);
        assertTrue(hidden(alice, carol));
    }

    @Test
    void trackingHidesOnlyAVanishedTarget() {
        // A visible target yields no tab removal.
        EVENT_BUS.post(new PlayerEvent.StartTracking(bob, alice));
        assertEquals(0, got(bob, ClientboundPlayerInfoRemovePacket.class).size());
        run(alice, "on");
        bob.received.clear();
        EVENT_BUS.post(new PlayerEvent.StartTracking(bob, alice));
        assertTrue(hidden(alice, bob));
    }

    @Test
    void equipmentChangesStayBlankWhileVanished() {
        server.equip(alice);
        assertEquals(1, got(bob, ClientboundSetEquipmentPacket.class).size());
        run(alice, "on");
        server.equip(alice);
        server.tick(1);
        List<ClientboundSetEquipmentPacket> seen = got(bob, ClientboundSetEquipmentPacket.class);
        // The latest packet lists all six slots, not the stub's single main-hand slot.
        assertEquals(6, seen.get(seen.size() - 1).slots().size());
    }

    @Test
    void respawnAndDimensionChangeHideAgain() {
        run(alice, "on");
        for (PlayerEvent event : List.of(new PlayerEvent.PlayerRespawnEvent(alice), new PlayerEvent.PlayerChangedDimensionEvent(alice))) {
            // Each round outlasts the window and clears the flag, so only the posted event can
            // hide alice again.
            server.tick(101);
            alice.m_6842_(false);
            bob.received.clear();
            EVENT_BUS.post(event);
            server.tick(2);
            assertTrue(alice.isInvisible() && hidden(alice, bob));
            assertEquals(3, dataPackets(bob, alice));
        }
    }

    @Test
    void theTickWindowLastsOneHundredTicks() {
        run(alice, "on");
        // Ticks 1 to 100 re-apply the flag: 99 plus 1 reaches tick 100 and restores it, while tick
        // 101 does not.
        server.tick(99);
        alice.m_6842_(false);
        server.tick(1);
        assertTrue(alice.isInvisible());
        alice.m_6842_(false);
        server.tick(1);
        assertFalse(alice.isInvisible());
    }

    @Test
    void attacksAndTargetingSpareOnlyVanishedPlayers() {
        LivingEntity mob = new LivingEntity();
        // Forge's post returns true only for a canceled event; nothing is canceled while alice is
        // visible.
        assertFalse(EVENT_BUS.post(new LivingAttackEvent(alice)));
        assertFalse(EVENT_BUS.post(new LivingChangeTargetEvent(mob, alice)));
        run(alice, "on");
        assertTrue(EVENT_BUS.post(new LivingAttackEvent(alice)));
        assertTrue(EVENT_BUS.post(new LivingChangeTargetEvent(mob, alice)));
        // Attacks on others, such as the mob, still go through.
        assertFalse(EVENT_BUS.post(new LivingAttackEvent(mob)));
    }

    @Test
    void aGameModeChangeFixesOnlyAVanishedPlayer() {
        EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(alice));
        assertFalse(alice.isInvisible());
        run(alice, "on");
        server.tick(101);
        alice.m_6842_(false);
        EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(alice));
        assertTrue(alice.isInvisible());
    }
}
