/*
 * Records one-time player milestones on the server and announces each new one to scripts. The
 * login and crafting handlers, both gated by a server config flag, call grantMilestone. It sets
 * the milestone under ROOT and posts a PLAYER_MILESTONE event only the first time. hasMilestone
 * and listMilestones read the same tag, and all access goes through getRoot, which creates the
 * containers on demand.
 */
package com.elvitec.appliedkjs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Milestones live under ROOT in Forge's persisted sub-tag of the player's persistent data, so they
 * are kept on respawn, one boolean per milestone id.
 */
public class AppliedKJSProgressionHooks {
    private static final String ROOT = "applied_kubejs_progression";

    public static void onPlayerLogin(ServerPlayer player) {
        if (!AppliedKJSConfig.SERVER.enableProgressionHooks.get()) {
            return;
        }

        grantMilestone(player, "player.login", "login");
    }

    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!AppliedKJSConfig.SERVER.enableProgressionHooks.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getCrafting();
        if (stack.m_41619_()) {
            return;
        }

        // An item with no registry key gives an empty id, which matches none of the checks below,
        // so no milestone is granted.
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) == null ? "" : ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // The checks are independent. Crafting ae2:controller first grants both ae2.crafted_any
        // and ae2.controller_crafted and posts two events. ae2.crafted_any keeps, as its detail,
        // the id of whichever ae2 item was crafted first.
        if (id.startsWith("ae2:")) {
            grantMilestone(player, "ae2.crafted_any", id);
        }
        if (id.equals("ae2:controller")) {
            grantMilestone(player, "ae2.controller_crafted", id);
        }
        if (id.equals("ae2:energy_acceptor")) {
            grantMilestone(player, "ae2.energy_acceptor_crafted", id);
        }
        if (id.equals("ae2:crafting_terminal")) {
            grantMilestone(player, "ae2.crafting_terminal_crafted", id);
        }
        if (id.equals("ae2:molecular_assembler")) {
            grantMilestone(player, "ae2.molecular_assembler_crafted", id);
        }
        if (id.equals("ae2:wireless_terminal")) {
            grantMilestone(player, "ae2.wireless_terminal_crafted", id);
        }
    }

    public static boolean hasMilestone(ServerPlayer player, String milestoneId) {
        return getRoot(player).m_128471_(milestoneId);
    }

    public static boolean grantMilestone(ServerPlayer player, String milestoneId, String detail) {
        CompoundTag root = getRoot(player);
        // A milestone already granted returns false without posting, so repeated crafts or logins
        // fire the script event once per player.
        if (root.m_128471_(milestoneId)) {
            return false;
        }

        root.m_128379_(milestoneId, true);

        AppliedKJSEvents.PlayerMilestoneEventJS js = new AppliedKJSEvents.PlayerMilestoneEventJS();
        js.player = player;
        js.milestoneId = milestoneId;
        js.detail = detail;
        js.dimension = player.m_9236_().m_46472_().m_135782_().toString();
        js.timestamp = System.currentTimeMillis();
        AppliedKJSEvents.post(AppliedKJSEvents.PLAYER_MILESTONE, js);
        return true;
    }

    public static List<String> listMilestones(ServerPlayer player) {
        CompoundTag root = getRoot(player);
        List<String> list = new ArrayList<>();
        // Only keys whose flag is set are listed, sorted in natural string order.
        for (String k : root.m_128431_()) {
            if (root.m_128471_(k)) {
                list.add(k);
            }
        }
        list.sort(String::compareTo);
        return list;
    }

    private static CompoundTag getRoot(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData().m_128469_(ServerPlayer.PERSISTED_NBT_TAG);
        // The fetched tag is put back so that a newly created persisted tag becomes part of the
        // player's data and flags written into it are stored.
        player.getPersistentData().m_128365_(ServerPlayer.PERSISTED_NBT_TAG, persistent);
        if (!persistent.m_128441_(ROOT)) {
            persistent.m_128365_(ROOT, new CompoundTag());
        }
        return persistent.m_128469_(ROOT);
    }
}
