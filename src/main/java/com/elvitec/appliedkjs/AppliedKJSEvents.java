/*
 * Declares the KubeJS event group AE2Events, its server-side handlers, and the plain event classes
 * whose public fields scripts read. A producer fills an event object's fields and passes it to
 * post, which always dispatches with ScriptType.SERVER. Several handlers share one event class.
 * For example, networkCreated and networkRemoved both use GridLifecycleEventJS, and the four
 * craftingJob handlers share CraftingCpuEventJS. Scripts therefore tell those events apart by
 * which handler they subscribed to.
 */
package com.elvitec.appliedkjs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.script.ScriptType;

import net.minecraft.server.level.ServerPlayer;

public class AppliedKJSEvents {

    /**
     * The group name is the global that scripts use, for example AE2Events.terminalOpened(event =>
     * ...).
     */
    public static final EventGroup GROUP = EventGroup.of("AE2Events");

    /**
     * Each GROUP.server call registers a named server handler. The supplier gives KubeJS the event
     * class used to type script access.
     */
    public static final EventHandler NETWORK_CREATED =
            GROUP.server("networkCreated", () -> GridLifecycleEventJS.class);
    public static final EventHandler NETWORK_REMOVED =
            GROUP.server("networkRemoved", () -> GridLifecycleEventJS.class);
    public static final EventHandler NETWORK_CHANGED =
            GROUP.server("networkChanged", () -> GridChangedEventJS.class);
    public static final EventHandler NETWORK_POWER_STATE =
            GROUP.server("networkPowerState", () -> GridPowerStateEventJS.class);

    public static final EventHandler STORAGE_DELTA =
            GROUP.server("storageDelta", () -> StorageDeltaEventJS.class);
    public static final EventHandler STORAGE_THRESHOLD =
            GROUP.server("storageThreshold", () -> StorageThresholdEventJS.class);

    public static final EventHandler CRAFTING_REQUESTED =
            GROUP.server("craftingRequested", () -> CraftingRequestedEventJS.class);
    public static final EventHandler CRAFTING_JOB_STARTED =
            GROUP.server("craftingJobStarted", () -> CraftingCpuEventJS.class);
    public static final EventHandler CRAFTING_JOB_COMPLETED =
            GROUP.server("craftingJobCompleted", () -> CraftingCpuEventJS.class);
    public static final EventHandler CRAFTING_JOB_STOPPED =
            GROUP.server("craftingJobStopped", () -> CraftingCpuEventJS.class);
    public static final EventHandler CRAFTING_JOB_STUCK =
            GROUP.server("craftingJobStuck", () -> CraftingCpuEventJS.class);

    public static final EventHandler TERMINAL_OPENED =
            GROUP.server("terminalOpened", () -> TerminalOpenedEventJS.class);

    public static final EventHandler PLAYER_MILESTONE =
            GROUP.server("playerMilestone", () -> PlayerMilestoneEventJS.class);

    /**
     * Fields must be set before calling post, because listeners read this same object. Each post
     * goes only to server scripts.
     */
    public static void post(EventHandler handler, EventJS event) {
        handler.post(ScriptType.SERVER, event);
    }

    /**
     * The event classes have no constructors or logic, so any field a producer leaves unset keeps
     * its Java default of null, 0 or false.
     */
    public static class GridLifecycleEventJS extends EventJS {
        public String gridId;
        public String dimension;
        public String pivotPos;
        public int nodeCount;
        public String controllerState;
        public boolean powered;
        public boolean online;
        public int usedChannels;
        public String channelMode;
        public double storedPower;
        public double maxStoredPower;
        public long timestamp;
    }

    /**
     * Inherits every lifecycle snapshot field and adds before and after counts. A listener can
     * derive a change itself, for example newNodeCount minus oldNodeCount.
     */
    public static class GridChangedEventJS extends GridLifecycleEventJS {
        public String changeReason;
        public int oldNodeCount;
        public int newNodeCount;
        public int oldUsedChannels;
        public int newUsedChannels;
    }

    /**
     * Carries before and after values for the powered, online and controller state fields,
     * alongside the inherited snapshot.
     */
    public static class GridPowerStateEventJS extends GridLifecycleEventJS {
        public boolean oldPowered;
        public boolean newPowered;
        public boolean oldOnline;
        public boolean newOnline;
        public String oldControllerState;
        public String newControllerState;
    }

    /**
     * inserted and extracted are separate booleans filled by the producer. Nothing in this class
     * ties them to the sign of delta.
     */
    public static class StorageDeltaEventJS extends EventJS {
        public String gridId;
        public String dimension;
        public String keyType;
        public String keyId;
        public String keyJson;
        public long oldAmount;
        public long newAmount;
        public long delta;
        public boolean inserted;
        public boolean extracted;
        public long timestamp;
    }

    /**
     * Extends the delta event, so a threshold event carries the same key and amount fields plus
     * threshold, direction and watchName.
     */
    public static class StorageThresholdEventJS extends StorageDeltaEventJS {
        public long threshold;
        public String direction;
        public String watchName;
    }

    public static class CraftingRequestedEventJS extends EventJS {
        public String gridId;
        public String dimension;
        public String keyType;
        public String keyId;
        public long oldRequested;
        public long newRequested;
        public long delta;
        public long timestamp;
    }

    /**
     * One field layout serves the started, completed, stopped and stuck handlers alike.
     */
    public static class CraftingCpuEventJS extends EventJS {
        public String gridId;
        public String dimension;
        public String cpuName;
        public int cpuSerial;
        public boolean busy;
        public long storageBytes;
        public int coProcessors;
        public String jobKeyType;
        public String jobKeyId;
        public long jobAmount;
        public long jobProgress;
        public long jobTotal;
        public long elapsedTimeNanos;
        public int unchangedBusyScans;
        public String status;
        public long timestamp;
    }

    /**
     * Holds the live ServerPlayer reference that the producer assigns, so scripts act on the
     * actual player object.
     */
    public static class TerminalOpenedEventJS extends EventJS {
        public ServerPlayer player;
        public String menuClass;
        public String dimension;
    }

    /**
     * Like the terminal event, this holds a ServerPlayer reference. Its other fields are filled by
     * whatever code posts playerMilestone.
     */
    public static class PlayerMilestoneEventJS extends EventJS {
        public ServerPlayer player;
        public String milestoneId;
        public String detail;
        public String dimension;
        public long timestamp;
    }
}
