/*
 * Hides a player with operator permissions from the other players on a Forge server. A flag in
 * each player's persistent data marks them as vanished, and helpers send every other client
 * packets that drop the player from the tab list, blank their six equipment slots and resend their
 * synced entity data, while a no-collision scoreboard team holds them. The /adminvanish command
 * turns vanish on through applyVanishRuntime, but turning it off only marks the UUID so that the
 * next login clears the flag. Event handlers reapply the state on login, respawn, dimension
 * change, game mode change, equipment change and tracking start, and they cancel attacks on
 * vanished players and mob targeting of them. A per-UUID countdown in AUTO_FIX_TICKS makes the
 * tick handler repeat the invisibility steps for up to 100 ticks after each such event.
 */
package com.example.adminvanish;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.datafixers.util.Pair;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("adminvanish")
public class AdminVanish {
    /**
     * Also prefixes the persistent-data key, so renaming it makes flags already stored under the
     * old key unreadable.
     */
    public static final String MOD_ID = "adminvanish";

    // NBT tag storing persistent vanish state
    private static final String TAG_VANISH = MOD_ID + ":vanished";

    // 下次上線要強制可見（供管理員 /adminvanish off 後使用）
    private static final Set<UUID> FORCE_VISIBLE_NEXT_JOIN = ConcurrentHashMap.newKeySet();

    // ==== Server 層自動修復：登入/換維/重生後補發 隱身旗標 ====
    private static final Map<UUID, Integer> AUTO_FIX_TICKS = new ConcurrentHashMap<>();

    // Scoreboard team：確保不可碰撞
    private static final String TEAM_NO_COLLISION = "adminvanish_no_collision";

    /**
     * Registering the instance is what delivers events to the non-static handlers below;
     * VanishEvents is registered separately through its annotation.
     */
    public AdminVanish() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    // --------- Public helpers ---------
    public static boolean isVanished(ServerPlayer player) {
        // Every handler and command checks this stored flag before it acts.
        return player.getPersistentData().m_128471_(TAG_VANISH);
    }

    public static void setVanished(ServerPlayer player, boolean vanished) {
        // Only applyVanishRuntime sets this true and only the forced-visible login path sets it
        // false, so the off command leaves it true until the player logs in again.
        player.getPersistentData().m_128379_(TAG_VANISH, vanished);
    }

    public static boolean shouldForceVisibleOnJoin(ServerPlayer p) { return FORCE_VISIBLE_NEXT_JOIN.contains(p.m_20148_()); }
    /**
     * Marks live only in this static set, not in player data.
     */
    public static void markForceVisibleNextJoin(UUID uuid) { FORCE_VISIBLE_NEXT_JOIN.add(uuid); }
    public static void clearForceVisibleNextJoin(UUID uuid) { FORCE_VISIBLE_NEXT_JOIN.remove(uuid); }
    /**
     * Calls shouldForceVisibleOnJoin and returns its result unchanged.
     */
    public static boolean shouldForceVisibleNextJoin(ServerPlayer p) { return shouldForceVisibleOnJoin(p); }

    // ---------- Core server-side helpers ----------
    private static void ensureNoCollisionTeam(ServerPlayer sp) {
        Scoreboard sb = sp.f_8924_.m_129896_();
        // The team is looked up by name each call, so one shared team serves every vanished
        // player.
        PlayerTeam team = sb.m_83489_(TEAM_NO_COLLISION);
        // Creation and its three settings happen only the first time; later calls reuse the team
        // as it is on the scoreboard.
        if (team == null) {
            team = sb.m_83492_(TEAM_NO_COLLISION);
            team.m_83344_(Team.CollisionRule.NEVER);
            team.m_83362_(true);
            team.m_83355_(true);
        }
        // The player is passed to m_6546_ whenever their current team differs from this one,
        // including a player who is on another team; repeated calls from the tick handler then
        // skip this step.
        if (sb.m_83500_(sp.m_6302_()) != team) sb.m_6546_(sp.m_6302_(), team);
    }

    private static void leaveNoCollisionTeam(ServerPlayer sp) {
        Scoreboard sb = sp.f_8924_.m_129896_();
        PlayerTeam team = sb.m_83489_(TEAM_NO_COLLISION);
        // If the team was never created, or the player is no longer in it, there is nothing to leave.
        if (team != null && sb.m_83500_(sp.m_6302_()) == team) sb.m_6519_(sp.m_6302_(), team);
    }

    /**
     * Passes the same flag to both calls; the tick handler, fixinvis and fixInvisibility make the
     * same two calls directly with true.
     */
    private static void applyInvisibility(ServerPlayer p, boolean on) {
        p.m_6842_(on);
        p.m_20225_(on);
    }

    // hide/unhide from tab for others
    public static void hideFromTabForOthers(ServerPlayer target) {
        PlayerList list = target.f_8924_.m_6846_();
        for (ServerPlayer viewer : list.m_11314_()) {
            // The UUID comparison skips the target, so their own client keeps its tab entry.
            if (viewer.m_20148_().equals(target.m_20148_())) continue;
            viewer.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(target.m_20148_())));
        }
    }
    public static void addBackToTabForViewer(ServerPlayer target, ServerPlayer viewer) {
        // The packet carries only the ADD_PLAYER action, for the target alone.
        viewer.f_8906_.m_9829_(new ClientboundPlayerInfoUpdatePacket(
                EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER),
                List.of(target)
        ));
    }
    public static void addBackToTabForOthers(ServerPlayer target) {
        PlayerList list = target.f_8924_.m_6846_();
        for (ServerPlayer viewer : list.m_11314_()) {
            if (viewer.m_20148_().equals(target.m_20148_())) continue;
            addBackToTabForViewer(target, viewer);
        }
    }

    // equipment clear
    private static void sendEmptyEquipmentToViewer(ServerPlayer target, ServerPlayer viewer) {
        // A new list is built on each call: all six slots paired with ItemStack.f_41583_, which
        // replaces whatever the viewer last received for each slot.
        List<Pair<EquipmentSlot, ItemStack>> empty = List.of(
                Pair.of(EquipmentSlot.MAINHAND, ItemStack.f_41583_),
                Pair.of(EquipmentSlot.OFFHAND, ItemStack.f_41583_),
                Pair.of(EquipmentSlot.HEAD, ItemStack.f_41583_),
                Pair.of(EquipmentSlot.CHEST, ItemStack.f_41583_),
                Pair.of(EquipmentSlot.LEGS, ItemStack.f_41583_),
                Pair.of(EquipmentSlot.FEET, ItemStack.f_41583_)
        );
        // The packet is addressed by the target's entity id from m_19879_, not by UUID.
        viewer.f_8906_.m_9829_(new ClientboundSetEquipmentPacket(target.m_19879_(), empty));
    }
    private static void sendEmptyEquipmentToOthers(ServerPlayer target) {
        PlayerList list = target.f_8924_.m_6846_();
        for (ServerPlayer viewer : list.m_11314_()) {
            if (viewer.m_20148_().equals(target.m_20148_())) continue;
            sendEmptyEquipmentToViewer(target, viewer);
        }
    }

    // resend invisible flag（關鍵：DataValue）
    private static void resendInvisibilityToViewer(ServerPlayer target, ServerPlayer viewer) {
        List<SynchedEntityData.DataValue<?>> values = target.m_20088_().m_252804_();
        // A null or empty list would carry nothing, so no packet is sent.
        if (values != null && !values.isEmpty()) {
            viewer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(target.m_19879_(), values));
        }
    }
    private static void resendInvisibilityToOthers(ServerPlayer target) {
        for (ServerPlayer viewer : target.f_8924_.m_6846_().m_11314_()) {
            if (viewer.m_20148_().equals(target.m_20148_())) continue;
            resendInvisibilityToViewer(target, viewer);
        }
    }

    // One-shot apply
    private static void applyVanishRuntime(ServerPlayer sp, boolean sendFakeLeave) {
        // The flag is set first, so onEquipChange and onStartTracking already treat the player as
        // vanished while the packets below go out.
        setVanished(sp, true);
        applyInvisibility(sp, true);
        ensureNoCollisionTeam(sp);

        // Only the commands pass true; login passes false, so a reconnecting vanished player
        // announces no leave.
        if (sendFakeLeave) sendFakeLeaveToOthers(sp);

        hideFromTabForOthers(sp);
        sendEmptyEquipmentToOthers(sp);

        // The data resend is wrapped in two nested execute calls on f_8924_ and follows the tab
        // and equipment packets above.
        sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> resendInvisibilityToOthers(sp)));

        // Starts or restarts the countdown: onPlayerTick repeats the fix once per tick until it
        // reaches zero.
        AUTO_FIX_TICKS.put(sp.m_20148_(), 100); // 約 5 秒
    }

    // system to others
    private static void sendSystemToOthers(ServerPlayer target, Component message) {
        PlayerList list = target.f_8924_.m_6846_();
        for (ServerPlayer viewer : list.m_11314_()) {
            if (viewer.m_20148_().equals(target.m_20148_())) continue;
            viewer.m_213846_(message);
        }
    }
    private static void sendFakeLeaveToOthers(ServerPlayer target) {
        // Uses the same translation key as the normal leave line, with the name from m_5446_ as
        // its argument, in yellow.
        sendSystemToOthers(target, Component.m_237110_("multiplayer.player.left", target.m_5446_()).m_130940_(ChatFormatting.YELLOW));
    }

    // ===================== Events for persistence/auto-fix =====================
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        // The mark is cleared first so the forced-visible path runs once. The player is then
        // visible, so only the hiding of the other vanished players below still runs.
        if (shouldForceVisibleOnJoin(sp)) {
            // The mark is cleared before anything else, so this branch runs for one login only.
            clearForceVisibleNextJoin(sp.m_20148_());
            setVanished(sp, false);
            applyInvisibility(sp, false);
            leaveNoCollisionTeam(sp);
            // Viewers get the player's updated data after the flag and team changes above.
            sp.f_8924_.execute(() -> resendInvisibilityToOthers(sp));
        }

        // A vanished player passes both this block and the next: this one queues
        // applyVanishRuntime plus a resend five execute calls deep.
        if (isVanished(sp)) {
            // 延後數個 tick 再套用一次
            sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> {
                applyVanishRuntime(sp, false);
                resendInvisibilityToOthers(sp);
            })))));
        }

        // This block queues a second applyVanishRuntime two calls deep, tells the player at once
        // and sets the countdown to 100.
        if (isVanished(sp)) {
            sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> applyVanishRuntime(sp, false)));
            sp.m_213846_(Component.m_237113_("[AdminVanish] 已在登入後自動套用隱身。"));
            AUTO_FIX_TICKS.put(sp.m_20148_(), 100);
        }

        // Independent of the player's own state, the joining client must also stop seeing everyone
        // who is already vanished.
        PlayerList list = sp.f_8924_.m_6846_();
        for (ServerPlayer p : list.m_11314_()) {
            // Compared by reference to skip the joining player's own entry.
            if (p == sp) continue;
            if (isVanished(p)) {
                sp.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(p.m_20148_())));
                sendEmptyEquipmentToViewer(p, sp);
                // Only the data resend is deferred; the tab removal and equipment blanking go out
                // at once.
                sp.f_8924_.execute(() -> resendInvisibilityToViewer(p, sp));
            }
        }
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking e) {
        if (!(e.getTarget() instanceof ServerPlayer target)) return;
        if (!(e.getEntity() instanceof ServerPlayer viewer)) return;
        // Runs when the viewer's client is about to get the target entity, so all three packets
        // are sent immediately rather than deferred.
        if (isVanished(target)) {
            viewer.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(target.m_20148_())));
            sendEmptyEquipmentToViewer(target, viewer);
            resendInvisibilityToViewer(target, viewer);
        }
    }

    @SubscribeEvent
    public void onEquipChange(LivingEquipmentChangeEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isVanished(sp)) {
            // Any equipment change would reveal the new item to viewers, so all slots are blanked
            // again each time, after the server has sent the new item.
            sp.f_8924_.execute(() -> sendEmptyEquipmentToOthers(sp));
        }
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isVanished(sp)) {
            // Respawn reapplies the visual and team steps only; it neither touches the stored flag
            // nor sends a fake leave.
            sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> {
                applyInvisibility(sp, true);
                ensureNoCollisionTeam(sp);
                resendInvisibilityToOthers(sp);
                hideFromTabForOthers(sp);
                sendEmptyEquipmentToOthers(sp);
            }));
            AUTO_FIX_TICKS.put(sp.m_20148_(), 100);
        }
    }

    @SubscribeEvent
    public void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isVanished(sp)) {
            // Same steps as onRespawn, for the player's arrival in another dimension.
            sp.f_8924_.execute(() -> sp.f_8924_.execute(() -> {
                applyInvisibility(sp, true);
                ensureNoCollisionTeam(sp);
                resendInvisibilityToOthers(sp);
                hideFromTabForOthers(sp);
                sendEmptyEquipmentToOthers(sp);
            }));
            AUTO_FIX_TICKS.put(sp.m_20148_(), 100);
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (!(e.player instanceof ServerPlayer sp)) return;
        // Only the END phase counts, so each tick decrements the countdown once.
        if (e.phase != TickEvent.Phase.END) return;

        UUID id = sp.m_20148_();
        Integer left = AUTO_FIX_TICKS.get(id);
        // A missing or spent countdown means no work; only events and commands that put 100 into
        // the map restart it.
        if (left == null || left <= 0) return;

        // The countdown keeps falling even if the player stops being vanished meanwhile; only the
        // fix is skipped.
        if (isVanished(sp)) {
            sp.m_6842_(true);
            sp.m_20225_(true);
            ensureNoCollisionTeam(sp);
            resendInvisibilityToOthers(sp);
        }

        // Worked example: a fresh value of 100 reaches left = 1 on the hundredth tick, next
        // becomes 0 and the entry is removed.
        int next = left - 1;
        if (next <= 0) AUTO_FIX_TICKS.remove(id);
        else AUTO_FIX_TICKS.put(id, next);
    }

    // ===================== Threat avoidance =====================
    @SubscribeEvent public void onLivingAttack(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Cancels every attack whose victim is a vanished player, whatever its source.
        if (isVanished(sp)) e.setCanceled(true);
    }
    @SubscribeEvent public void onLivingChangeTarget(LivingChangeTargetEvent e) {
        // Cancels a mob's switch of target when the new target is a vanished player.
        if (!(e.getNewTarget() instanceof ServerPlayer sp)) return;
        if (isVanished(sp)) e.setCanceled(true);
    }

    // ===================== Commands =====================
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent e) {
        // The requires predicate passes 4 to m_6761_ on the source, and the five subcommands all
        // inherit this gate.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("adminvanish")
                .requires(src -> src.m_6761_(4))
                .then(Commands.m_82127_("on")
                        .executes(ctx -> {
                            // requireNonNull throws when m_230896_ returns null, so the command
                            // fails instead of acting.
                            ServerPlayer sp = Objects.requireNonNull(ctx.getSource().m_230896_());
                            if (isVanished(sp)) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("已經是隱身狀態"), false);
                                return 1;
                            }
                            // The command path is the one that announces a fake leave to the other
                            // players.
                            applyVanishRuntime(sp, true);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("隱身啟用：玩家隱形、靜音＋無碰撞；已偽裝離線並從他人 Tab/裝備外觀隱藏"), false);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("off")
                        .executes(ctx -> {
                            ServerPlayer sp = Objects.requireNonNull(ctx.getSource().m_230896_());
                            if (!isVanished(sp)) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("已經是顯示狀態"), false);
                                return 1;
                            }
                            // The flag stays set here; only the next login's forced-visible path
                            // clears it, so status still reports ON until then.
                            markForceVisibleNextJoin(sp.m_20148_());
                            // The message goes through the player's connection object f_8906_.
                            sp.f_8906_.m_9942_(Component.m_237113_("[AdminVanish] 已關閉隱身，請重新加入。"));
                            return 1;
                        })
                )
                .then(Commands.m_82127_("toggle")
                        .executes(ctx -> {
                            ServerPlayer sp = Objects.requireNonNull(ctx.getSource().m_230896_());
                            // The target state is computed once before the branch, so the reply
                            // reports what was requested.
                            boolean to = !isVanished(sp);
                            if (to) {
                                applyVanishRuntime(sp, true);
                            } else {
                                markForceVisibleNextJoin(sp.m_20148_());
                                sp.f_8906_.m_9942_(Component.m_237113_("[AdminVanish] 已關閉隱身，請重新加入。"));
                            }
                            // OFF is reported here while the stored flag remains set until the
                            // player logs in again.
                            ctx.getSource().m_288197_(() -> Component.m_237113_("隱身狀態：" + (to ? "ON" : "OFF")), false);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("fixinvis")
                        .executes(ctx -> {
                            ServerPlayer sp = Objects.requireNonNull(ctx.getSource().m_230896_());
                            // The command refuses when the player is not vanished, so it never
                            // makes a visible player invisible.
                            if (!isVanished(sp)) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("已經是顯示狀態"), false);
                                return 1;
                            }
                            sp.m_6842_(true);
                            sp.m_20225_(true);
                            ensureNoCollisionTeam(sp);
                            resendInvisibilityToOthers(sp);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[AdminVanish] 已強制補上隱形旗標（含無碰撞與防選取）"), false);
                            // Restarts the 100-tick repeat after the one-off fix above.
                            AUTO_FIX_TICKS.put(sp.m_20148_(), 100);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            ServerPlayer sp = Objects.requireNonNull(ctx.getSource().m_230896_());
                            // Reads only the stored flag, not the marks for the next join.
                            boolean v = isVanished(sp);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[AdminVanish] 目前狀態： " + (v ? "ON（已隱身）" : "OFF（顯示中）")), false);
                            return 1;
                        })
                );

        e.getDispatcher().register(root);
    }

    // ===================== Bus helpers =====================
    @Mod.EventBusSubscriber(modid = MOD_ID)
    public static class VanishEvents {
        /**
         * This static handler is registered on the Forge bus through the class annotation, not by
         * the constructor.
         */
        @SubscribeEvent
        public static void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer sp)) return;
            if (isVanished(sp)) {
                fixInvisibility(sp);
                // The countdown then repeats the fix once per tick for 100 ticks.
                AUTO_FIX_TICKS.put(sp.m_20148_(), 100);
            }
        }
    }

    public static void fixInvisibility(ServerPlayer sp){
        // Returns early for a null player, a null f_8924_ or a player who is not vanished, so
        // callers need no checks of their own.
        if (sp == null || sp.f_8924_ == null) return;
        if (!isVanished(sp)) return;
        sp.m_6842_(true);
        sp.m_20225_(true);
        ensureNoCollisionTeam(sp);
        resendInvisibilityToOthers(sp);
    }
}
