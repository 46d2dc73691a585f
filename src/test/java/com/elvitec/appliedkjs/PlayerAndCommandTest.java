/*
 * Runs the mod on a server started by the harness. Each test passes config text to start, then
 * posts Forge player and menu events or runs commands. It then reads the KubeJS events recorded in
 * fired, or the AE2Debug and AE2Progression bindings. The tests cover operator-only commands,
 * terminalOpened firing for TerminalMenu only, once-per-player milestones that survive
 * restoreFrom, and the config switches that silence all three.
 */
package com.elvitec.appliedkjs;

import appeng.menu.implementations.DriveMenu;
import appeng.menu.me.common.TerminalMenu;

import com.elvitec.appliedkjs.AppliedKJSEvents.PlayerMilestoneEventJS;
import com.elvitec.appliedkjs.AppliedKJSEvents.TerminalOpenedEventJS;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 6, 7 and 8: terminal menus, player milestones and the operator commands. */
class PlayerAndCommandTest extends HostHarness {
    @Test
    void debugCommandsAnswerOperators() throws Exception {
        start("");
        loadChunk();
        tick(40);
        // Every subcommand accepts level 2, and a level-1 source is refused at the end of this
        // test.
        CommandSourceStack op = new CommandSourceStack(2);
        assertEquals(1, world.server().runCommand("applied_kubejs stats", op));
        // The default scan interval is 40 ticks, so after 40 ticks exactly one pass has run and
        // stats reads tickCounter=40 and scansRun=1.
        assertTrue(op.messages.get(0).startsWith("AppliedKJS stats: {tickCounter=40, scansRun=1,"), op.messages.get(0));
        world.server().runCommand("applied_kubejs grids", op);
        // One grid is tracked after scanning the loaded chunk.
        assertEquals("AppliedKJS grids: 1", op.messages.get(1));
        world.server().runCommand("applied_kubejs scanNow", op);
        assertEquals("AppliedKJS forced a scan pass.", op.messages.get(2));
        // scanNow runs a pass at once, which lifts scansRun from 1 to 2 as read back through
        // AE2Debug.
        assertEquals(2, ((AppliedKJSAPI.Debug) binding("AE2Debug")).stats().get("scansRun"));
        world.server().runCommand("applied_kubejs dump", op);
        // The reply ends in a file path, and stripping the fixed prefix leaves that path, which
        // must exist.
        assertTrue(Files.exists(Path.of(op.messages.get(3).substring("AppliedKJS dump written to: ".length()))));

        // Level 1 is below what the command needs, so dispatch throws instead of returning a
        // result.
        assertThrows(CommandSyntaxException.class, () -> world.server().runCommand("applied_kubejs stats", new CommandSourceStack(1)));
    }

    @Test
    void terminalOpenedFiresForAe2TerminalMenusOnly() throws Exception {
        start("");
        ServerPlayer player = player();
        post(new PlayerContainerEvent.Open(player, new TerminalMenu()));
        TerminalOpenedEventJS opened = once("terminalOpened");
        assertSame(player, opened.player);
        // The event carries the menu's full class name and the player's dimension id.
        assertEquals("appeng.menu.me.common.TerminalMenu", opened.menuClass);
        assertEquals("minecraft:overworld", opened.dimension);

        post(new PlayerContainerEvent.Open(player, new AbstractContainerMenu()));
        post(new PlayerContainerEvent.Open(player, new DriveMenu()));
        // Neither a plain container menu nor a drive menu adds a terminalOpened event.
        assertTrue(fired("terminalOpened").isEmpty());
    }

    @Test
    void milestonesAreGrantedOnce() throws Exception {
        start("");
        ServerPlayer player = player();
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Logging in twice still grants player.login only once.
        assertEquals("player.login", this.<PlayerMilestoneEventJS>once("playerMilestone").milestoneId);

        post(new PlayerEvent.ItemCraftedEvent(player, stack("minecraft:stick")));
        // A vanilla item grants nothing, not even crafted_any.
        assertTrue(fired("playerMilestone").isEmpty());
        post(new PlayerEvent.ItemCraftedEvent(player, stack("ae2:controller")));
        List<PlayerMilestoneEventJS> crafted = fired("playerMilestone");
        // The controller grants crafted_any first and controller_crafted second, and the second
        // carries the item id as its detail.
        assertEquals(List.of("ae2.crafted_any", "ae2.controller_crafted"), crafted.stream().map(e -> e.milestoneId).toList());
        assertEquals("ae2:controller", crafted.get(1).detail);
        // Empties the record so later checks see only new events.
        fired.clear();

        AppliedKJSAPI.Progression progression = binding("AE2Progression");
        // The list is alphabetical, not in grant order: player.login came first but is listed
        // last.
        assertEquals(List.of("ae2.controller_crafted", "ae2.crafted_any", "player.login"), progression.milestones(player));
        assertTrue(progression.hasMilestone(player, "player.login"));
        // Granting a held milestone returns false, while a new one returns true and fires
        // playerMilestone with the given detail.
        assertFalse(progression.grantMilestone(player, "ae2.crafted_any", "again"));
        assertFalse(progression.hasMilestone(player, "quest.done"));
        assertTrue(progression.grantMilestone(player, "quest.done", "by script"));
        assertEquals("by script", this.<PlayerMilestoneEventJS>once("playerMilestone").detail);

        ServerPlayer respawned = player();
        respawned.restoreFrom(player);
        // restoreFrom carries the milestones to the new player object, so its login grants nothing
        // again.
        assertEquals(progression.milestones(player), progression.milestones(respawned));
        post(new PlayerEvent.PlayerLoggedInEvent(respawned));
        assertTrue(fired("playerMilestone").isEmpty());
    }

    @Test
    void configSwitchesHoldCommandsTerminalEventsAndMilestonesBack() throws Exception {
        start("enableDebugCommands = false\nenableTerminalEvents = false\nenableProgressionHooks = false\n");
        // With enableDebugCommands off no command root exists, and the other two switches leave
        // menu, login and craft without events or stored milestones.
        assertTrue(world.server().commands.roots.isEmpty());
        ServerPlayer player = player();
        post(new PlayerContainerEvent.Open(player, new TerminalMenu()));
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        post(new PlayerEvent.ItemCraftedEvent(player, stack("ae2:controller")));
        assertTrue(fired.isEmpty());
        assertEquals(List.of(), ((AppliedKJSAPI.Progression) binding("AE2Progression")).milestones(player));
    }

    private static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), 1);
    }
}
