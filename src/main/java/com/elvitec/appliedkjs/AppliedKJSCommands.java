/*
 * Builds the applied_kubejs command tree behind the requires check m_6761_(2). There are four
 * subcommands that read or drive mod state through AppliedKJSAPI: dump, stats, grids and scanNow.
 * dump and scanNow return 0 with an error message when no state is available. stats and grids
 * always return 1.
 */
package com.elvitec.appliedkjs;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class AppliedKJSCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("applied_kubejs")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("dump")
                                .executes(ctx -> {
                                    String path = AppliedKJSAPI.INSTANCE.debug.dumpSummaryToFile();
                                    // A null path from dumpSummaryToFile is treated as "no state
                                    // available", not as a write error.
                                    if (path == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("AppliedKJS state is unavailable."));
                                        return 0;
                                    }
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("AppliedKJS dump written to: " + path), true);
                                    return 1;
                                })
                        )
                        .then(Commands.m_82127_("stats")
                                .executes(ctx -> {
                                    Map<String, Object> stats = AppliedKJSAPI.INSTANCE.debug.stats();
                                    // The stats map is shown through its toString, so its layout
                                    // depends on the map implementation returned.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("AppliedKJS stats: " + stats), false);
                                    return 1;
                                })
                        )
                        .then(Commands.m_82127_("grids")
                                .executes(ctx -> {
                                    List<Map<String, Object>> grids = AppliedKJSAPI.INSTANCE.debug.grids();
                                    // Only the number of grid entries is reported, not their
                                    // contents.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("AppliedKJS grids: " + grids.size()), false);
                                    return 1;
                                })
                        )
                        .then(Commands.m_82127_("scanNow")
                                .executes(ctx -> {
                                    // Unlike the other subcommands, scanNow reads the state
                                    // directly instead of through the debug facade. It calls
                                    // forceScan while the command is executing.
                                    AppliedKJSServerState s = AppliedKJSAPI.state();
                                    if (s == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("AppliedKJS state is unavailable."));
                                        return 0;
                                    }
                                    s.forceScan();
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("AppliedKJS forced a scan pass."), true);
                                    return 1;
                                })
                        )
        );
    }
}
