/*
 * Keeps, for each MinecraftServer, the positions of AE2 grid node hosts grouped by dimension and
 * chunk. On a tick schedule it walks those positions to build one snapshot per distinct grid: node
 * count, channels, power, optional storage contents, crafting CPUs and requested crafts. Each scan
 * is compared with the previous one to post KubeJS events for grid creation and removal, state
 * changes, storage deltas, threshold crossings and crafting job transitions. Chunk load and unload
 * callbacks feed the host map, tick drives the scans, and the export and dump methods read the
 * snapshots kept from the last scan. Item and fluid keys are turned into small JSON strings for
 * map keys and parsed back when events are built.
 */
package com.elvitec.appliedkjs;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import com.google.common.collect.UnmodifiableIterator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.latvian.mods.kubejs.event.EventHandler;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.slf4j.Logger;

public class AppliedKJSServerState {
	/**
	 * Weak keys let a server's state be collected once nothing else references that server object.
	 */
	private static final Map<MinecraftServer, AppliedKJSServerState> INSTANCES = new WeakHashMap<MinecraftServer, AppliedKJSServerState>();
	private static final Gson GSON = new Gson();
	private static final Logger LOGGER = LogUtils.getLogger();

	private final MinecraftServer server;
	/**
	 * Counts calls to tick; the two scan-tick fields below store this counter at each kind's last
	 * scan, so intervals are measured in tick calls.
	 */
	private long tickCounter;
	private long lastNetworkScanTick;
	private long lastStorageScanTick;

	// Minimal tracked host list (dim -> chunkKey -> positions)
	private final Map<ResourceKey<Level>, Map<Long, Set<BlockPos>>> hostsByDimChunk = new HashMap<ResourceKey<Level>, Map<Long, Set<BlockPos>>>();
	/**
	 * Grid ID to the snapshot from the previous scan. It is replaced wholesale at the end of
	 * runScan, and insertion order makes exports follow scan order.
	 */
	private final Map<String, GridSnapshot> lastSnapshots = new LinkedHashMap<String, GridSnapshot>();
	/**
	 * Grid ID to crafting ID string to link. Filled by trackSubmittedCraftLink and read by
	 * cancelSubmittedCraft; exportStats reports how many grid groups exist.
	 */
	private final Map<String, Map<String, ICraftingLink>> submittedLinks = new HashMap<String, Map<String, ICraftingLink>>();
	/**
	 * Every watch is checked against each storage delta event that emitStorageDiff posts.
	 */
	private final List<ThresholdWatch> thresholdWatches = new ArrayList<ThresholdWatch>();

	/**
	 * Counters reported by exportStats; the LastScan ones are reset at the start of each runScan.
	 */
	private int scansRun;
	private int gridsSeenLastScan;
	private int gridsSeenTotal;
	private int deltaEventsLastScan;
	private int thresholdEventsLastScan;

	private AppliedKJSServerState(MinecraftServer server) {
		this.server = server;
	}

	/**
	 * Synchronized so concurrent first calls for one server still share a single instance, created
	 * lazily by computeIfAbsent.
	 */
	public static synchronized AppliedKJSServerState get(MinecraftServer server) {
		return INSTANCES.computeIfAbsent(server, AppliedKJSServerState::new);
	}

	/**
	 * The chunk's set is created before the cap check, so an empty entry can remain when the cap
	 * is already reached. The cap counts actual set sizes, so re-adding a known position uses none
	 * of it. Example: max 100 with 98 tracked and 5 new hosts offered adds only 2.
	 */
	public void onChunkAE2HostsLoaded(ResourceKey<Level> dim, long chunkKey, Set<BlockPos> hosts) {
		Map<Long, Set<BlockPos>> byChunk = this.hostsByDimChunk.computeIfAbsent(dim, d -> new HashMap<Long, Set<BlockPos>>());
		Set<BlockPos> set = byChunk.computeIfAbsent(chunkKey, c -> new HashSet<BlockPos>());
		int max = AppliedKJSConfig.SERVER.maxTrackedHosts.get();
		if (this.trackedHostCount() >= max) {
			return;
		}
		for (BlockPos p : hosts) {
			if (this.trackedHostCount() >= max) {
				break;
			}
			set.add(p.m_7949_());
		}
	}

	/**
	 * Drops all positions of the chunk, then the dimension entry once its last chunk is gone, so
	 * collectSnapshots skips that dimension.
	 */
	public void onChunkUnloaded(ResourceKey<Level> dim, long chunkKey) {
		Map<Long, Set<BlockPos>> byChunk = this.hostsByDimChunk.get(dim);
		if (byChunk != null) {
			byChunk.remove(chunkKey);
			if (byChunk.isEmpty()) {
				this.hostsByDimChunk.remove(dim);
			}
		}
	}

	/**
	 * Both schedules share one counter. If both intervals elapse on the same tick, runScan runs
	 * twice: first without storage, then with it. Example: intervals 20 and 100 give network scans
	 * at ticks 20, 40 and so on, and both kinds at tick 100.
	 */
	public void tick() {
		++this.tickCounter;
		if (AppliedKJSConfig.SERVER.enableNetworkEvents.get() && this.tickCounter - this.lastNetworkScanTick >= AppliedKJSConfig.SERVER.scanIntervalTicks.get()) {
			this.lastNetworkScanTick = this.tickCounter;
			this.runScan(false);
		}
		if (AppliedKJSConfig.SERVER.enableStorageEvents.get() && this.tickCounter - this.lastStorageScanTick >= AppliedKJSConfig.SERVER.storageScanIntervalTicks.get()) {
			this.lastStorageScanTick = this.tickCounter;
			this.runScan(true);
		}
	}

	/**
	 * Runs a storage scan outside the schedule and leaves lastStorageScanTick untouched.
	 */
	public void forceScan() {
		this.runScan(true);
	}

	/**
	 * Grids are matched to the last scan by grid ID. That ID includes the grid object's identity
	 * hash, so a rebuilt grid object shows up as one removal plus one creation.
	 */
	private void runScan(boolean includeStorage) {
		++this.scansRun;
		this.deltaEventsLastScan = 0;
		this.thresholdEventsLastScan = 0;

		Map<String, GridSnapshot> now = this.collectSnapshots(includeStorage);
		this.gridsSeenLastScan = now.size();
		this.gridsSeenTotal += now.size();
		boolean networkEvents = AppliedKJSConfig.SERVER.enableNetworkEvents.get();

		for (Map.Entry<String, GridSnapshot> e : now.entrySet()) {
			String id = e.getKey();
			GridSnapshot cur = e.getValue();
			GridSnapshot old = this.lastSnapshots.get(id);
			// A grid seen for the first time only gets a creation event; storage and crafting
			// diffs start from its second scan.
			if (old == null) {
				if (networkEvents) {
					this.emitGridLifecycle(AppliedKJSEvents.NETWORK_CREATED, cur);
				}
				continue;
			}
			// A snapshot taken without storage keeps the storage of the snapshot it follows, so the
			// next storage scan diffs against the last storage seen.
			if (cur.storage == null) {
				cur.storage = old.storage;
			}
			// Any of these five fields triggers a change event. The power event below checks a
			// subset of them, so a power or controller change posts both events.
			if (networkEvents && (old.nodeCount != cur.nodeCount || old.usedChannels != cur.usedChannels || old.powered != cur.powered || old.online != cur.online || !Objects.equals(old.controllerState, cur.controllerState))) {
				AppliedKJSEvents.GridChangedEventJS js = cur.toChangedEvent();
				js.changeReason = "snapshot_diff";
				js.oldNodeCount = old.nodeCount;
				js.newNodeCount = cur.nodeCount;
				js.oldUsedChannels = old.usedChannels;
				js.newUsedChannels = cur.usedChannels;
				AppliedKJSEvents.post(AppliedKJSEvents.NETWORK_CHANGED, js);
			}
			if (networkEvents && (old.powered != cur.powered || old.online != cur.online || !Objects.equals(old.controllerState, cur.controllerState))) {
				AppliedKJSEvents.GridPowerStateEventJS js = cur.toPowerEvent();
				js.oldPowered = old.powered;
				js.newPowered = cur.powered;
				js.oldOnline = old.online;
				js.newOnline = cur.online;
				js.oldControllerState = old.controllerState;
				js.newControllerState = cur.controllerState;
				AppliedKJSEvents.post(AppliedKJSEvents.NETWORK_POWER_STATE, js);
			}
			// Storage diffs run only on storage scans, while the crafting diff below runs on every
			// scan.
			if (includeStorage && AppliedKJSConfig.SERVER.enableStorageEvents.get()) {
				this.emitStorageDiff(old, cur);
			}
			if (AppliedKJSConfig.SERVER.enableCraftingEvents.get()) {
				this.emitCraftingDiff(old, cur);
			}
		}

		// Grids in the last scan but missing now are reported as removed. This includes grids left
		// out because collectSnapshots stopped at its grid cap.
		for (Map.Entry<String, GridSnapshot> e : this.lastSnapshots.entrySet()) {
			if (!networkEvents || now.containsKey(e.getKey())) {
				continue;
			}
			this.emitGridLifecycle(AppliedKJSEvents.NETWORK_REMOVED, e.getValue());
		}
		// The new map fully replaces the old one, so the next scan compares against this scan and
		// exports read it.
		this.lastSnapshots.clear();
		this.lastSnapshots.putAll(now);
	}

	private void emitGridLifecycle(EventHandler handler, GridSnapshot snapshot) {
		AppliedKJSEvents.post(handler, snapshot.toLifecycleEvent());
	}

	/**
	 * Compares the union of keys, counting a missing key as 0. Example: old {iron:10} and new
	 * {iron:4, gold:2} post iron with delta -6 (extracted) and gold with delta +2 (inserted). The
	 * cap counter is reset only in runScan, so it is shared by all grids in one scan. Keys come
	 * from a HashSet, so which ones are dropped at the cap is not ordered.
	 */
	private void emitStorageDiff(GridSnapshot old, GridSnapshot cur) {
		// Network scans carry the previous storage forward, so this returns only until a grid's
		// first storage scan has been taken.
		if (old.storage == null || cur.storage == null) {
			return;
		}
		Set<String> keys = new HashSet<String>(old.storage.keySet());
		keys.addAll(cur.storage.keySet());
		int cap = AppliedKJSConfig.SERVER.maxStorageDeltaEventsPerScan.get();
		for (String encoded : keys) {
			if (this.deltaEventsLastScan >= cap) {
				break;
			}
			long a = old.storage.getOrDefault(encoded, 0L);
			long b = cur.storage.getOrDefault(encoded, 0L);
			if (a == b) {
				continue;
			}
			ParsedEncodedKey parsed = ParsedEncodedKey.parse(encoded);
			AppliedKJSEvents.StorageDeltaEventJS js = new AppliedKJSEvents.StorageDeltaEventJS();
			js.gridId = cur.gridId;
			js.dimension = cur.dimension;
			js.keyType = parsed.type;
			js.keyId = parsed.id;
			js.keyJson = encoded;
			js.oldAmount = a;
			js.newAmount = b;
			js.delta = b - a;
			js.inserted = b > a;
			js.extracted = b < a;
			js.timestamp = System.currentTimeMillis();
			AppliedKJSEvents.post(AppliedKJSEvents.STORAGE_DELTA, js);
			++this.deltaEventsLastScan;

			// Only keys that produced a delta event are checked here, so the delta cap also limits
			// threshold events. An event fires when a watch's crossState differs between old and
			// new amounts. Example: threshold 64 with "below" gives 70 to 50 as false to true,
			// which fires.
			for (ThresholdWatch watch : this.thresholdWatches) {
				if (!watch.matches(cur.gridId, parsed.type, parsed.id)) {
					continue;
				}
				boolean before = watch.crossState(a);
				boolean after = watch.crossState(b);
				if (before == after) {
					continue;
				}
				AppliedKJSEvents.StorageThresholdEventJS tj = new AppliedKJSEvents.StorageThresholdEventJS();
				tj.gridId = cur.gridId;
				tj.dimension = cur.dimension;
				tj.keyType = parsed.type;
				tj.keyId = parsed.id;
				tj.keyJson = encoded;
				tj.oldAmount = a;
				tj.newAmount = b;
				tj.delta = b - a;
				tj.inserted = b > a;
				tj.extracted = b < a;
				tj.threshold = watch.threshold;
				tj.direction = watch.direction;
				tj.watchName = watch.watchName;
				tj.timestamp = js.timestamp;
				AppliedKJSEvents.post(AppliedKJSEvents.STORAGE_THRESHOLD, tj);
				++this.thresholdEventsLastScan;
			}
		}
	}

	/**
	 * Requested amounts are diffed per key, with absent meaning 0. Example: a key going from
	 * unrequested to 32 posts delta 32, and back to unrequested posts delta -32.
	 */
	private void emitCraftingDiff(GridSnapshot old, GridSnapshot cur) {
		Map<String, Long> oldReq = old.requestedJobs == null ? Map.of() : old.requestedJobs;
		Map<String, Long> curReq = cur.requestedJobs == null ? Map.of() : cur.requestedJobs;
		Set<String> requestKeys = new HashSet<String>(oldReq.keySet());
		requestKeys.addAll(curReq.keySet());
		for (String k : requestKeys) {
			long a = oldReq.getOrDefault(k, 0L);
			long b = curReq.getOrDefault(k, 0L);
			if (a == b) {
				continue;
			}
			ParsedEncodedKey parsed = ParsedEncodedKey.parse(k);
			AppliedKJSEvents.CraftingRequestedEventJS js = new AppliedKJSEvents.CraftingRequestedEventJS();
			js.gridId = cur.gridId;
			js.dimension = cur.dimension;
			js.keyType = parsed.type;
			js.keyId = parsed.id;
			js.oldRequested = a;
			js.newRequested = b;
			js.delta = b - a;
			js.timestamp = System.currentTimeMillis();
			AppliedKJSEvents.post(AppliedKJSEvents.CRAFTING_REQUESTED, js);
		}

		// CPU IDs are iteration indexes from snapshotCpus, so a CPU is matched across scans only
		// by its position in the service's CPU list.
		Map<Integer, CpuSnapshot> oldCpus = old.cpus == null ? Map.of() : old.cpus;
		Map<Integer, CpuSnapshot> curCpus = cur.cpus == null ? Map.of() : cur.cpus;
		Set<Integer> ids = new HashSet<Integer>(oldCpus.keySet());
		ids.addAll(curCpus.keySet());
		for (Integer cpuId : ids) {
			CpuSnapshot a = oldCpus.get(cpuId);
			CpuSnapshot b = curCpus.get(cpuId);
			// A CPU that first appears already busy counts as a started job; one that first
			// appears idle posts nothing.
			if (a == null && b != null && b.busy) {
				this.emitCpuEvent(AppliedKJSEvents.CRAFTING_JOB_STARTED, cur, b, "started");
				continue;
			}
			// A vanished CPU posts a stop only if it was busy, and reports the old grid and CPU
			// data because no new data exists.
			if (a != null && b == null) {
				if (!a.busy) continue;
				this.emitCpuEvent(AppliedKJSEvents.CRAFTING_JOB_STOPPED, old, a, "removed_busy_cpu");
				continue;
			}
			if (a == null || b == null) continue;
			if (!a.busy && b.busy) {
				b.unchangedBusyScans = 0;
				this.emitCpuEvent(AppliedKJSEvents.CRAFTING_JOB_STARTED, cur, b, "started");
				continue;
			}
			// A completion is reported with the new, idle snapshot, so its job fields hold
			// whatever the idle status supplies.
			if (a.busy && !b.busy) {
				this.emitCpuEvent(AppliedKJSEvents.CRAFTING_JOB_COMPLETED, cur, b, "ended");
				continue;
			}
			if (!a.busy || !b.busy) continue;
			// Identical progress, total and job key while busy increments the counter carried from
			// the old snapshot. Once it reaches the configured count, stuck is posted on that scan
			// and on every later unchanged scan. Example: a setting of 3 posts at counts 3, 4 and
			// so on.
			if (a.jobProgress == b.jobProgress && a.jobTotal == b.jobTotal && Objects.equals(a.jobKeyEncoded, b.jobKeyEncoded)) {
				b.unchangedBusyScans = a.unchangedBusyScans + 1;
				if (b.unchangedBusyScans < AppliedKJSConfig.SERVER.stuckCraftingDetectScans.get()) continue;
				this.emitCpuEvent(AppliedKJSEvents.CRAFTING_JOB_STUCK, cur, b, "stuck");
				continue;
			}
			// Any progress keeps the CPU busy but resets the stall count; a fresh snapshot starts
			// it at 0.
			b.unchangedBusyScans = 0;
		}
	}

	/**
	 * Job key fields are set only when the CPU has an encoded job key; otherwise the event keeps
	 * its defaults.
	 */
	private void emitCpuEvent(EventHandler handler, GridSnapshot grid, CpuSnapshot cpu, String status) {
		AppliedKJSEvents.CraftingCpuEventJS js = new AppliedKJSEvents.CraftingCpuEventJS();
		js.gridId = grid.gridId;
		js.dimension = grid.dimension;
		js.cpuName = cpu.name;
		js.cpuSerial = cpu.serial;
		js.busy = cpu.busy;
		js.storageBytes = cpu.storageBytes;
		js.coProcessors = cpu.coProcessors;
		js.status = status;
		js.unchangedBusyScans = cpu.unchangedBusyScans;
		if (cpu.jobKeyEncoded != null) {
			ParsedEncodedKey key = ParsedEncodedKey.parse(cpu.jobKeyEncoded);
			js.jobKeyType = key.type;
			js.jobKeyId = key.id;
		}
		js.jobAmount = cpu.jobAmount;
		js.jobProgress = cpu.jobProgress;
		js.jobTotal = cpu.jobTotal;
		js.elapsedTimeNanos = cpu.elapsedNanos;
		js.timestamp = System.currentTimeMillis();
		AppliedKJSEvents.post(handler, js);
	}

	/**
	 * Many hosts, and many sides of one host, share a grid, so grids are deduplicated by object
	 * identity before snapshotting. The host maps are HashMaps, so which grids fall inside the cap
	 * varies between scans.
	 */
	private Map<String, GridSnapshot> collectSnapshots(boolean includeStorage) {
		Map<String, GridSnapshot> result = new LinkedHashMap<>();
		Set<IGrid> seenGrids = Collections.newSetFromMap(new IdentityHashMap<>());
		int cap = AppliedKJSConfig.SERVER.maxGridsScannedPerTick.get();
		for (ServerLevel level : this.server.m_129785_()) {
			if (!this.dimensionAllowed(level)) {
				continue;
			}
				Map<Long, Set<BlockPos>> byChunk = this.hostsByDimChunk.get(level.m_46472_());
				if (byChunk == null) {
					continue;
				}

				for (Set<BlockPos> positions : byChunk.values()) {
					for (BlockPos pos : positions) {
						BlockEntity be = level.m_7702_(pos);
						// Positions whose block entity is gone or is not a node host are skipped
						// but stay tracked until their chunk unloads.
						if (!(be instanceof IInWorldGridNodeHost host)) {
							continue;
						}

						// Each side is asked for its node because a host can expose nodes per
						// direction; repeats of one grid are dropped by seenGrids.
						for (Direction dir : Direction.values()) {
							IGridNode node = host.getGridNode(dir);
							if (node == null) {
								continue;
							}
							IGrid grid = node.getGrid();
							if (grid == null || !seenGrids.add(grid)) {
								continue;
							}
							GridSnapshot snap = this.snapshotGrid(level, grid, includeStorage);
							result.put(snap.gridId, snap);
							// The cap is checked after inserting, so at least one grid is always
							// returned when one exists. Example: a cap of 1, or of 0, returns
							// right after the first snapshot.
							if (result.size() < cap) {
								continue;
							}
							return result;
						}
					}
				}
		}
		return result;
	}

	/**
	 * A null or empty allowlist admits every dimension; otherwise the dimension ID string must
	 * equal an entry exactly.
	 */
	private boolean dimensionAllowed(ServerLevel level) {
		List<? extends String> allow = AppliedKJSConfig.SERVER.dimensionAllowlist.get();
		if (allow == null || allow.isEmpty()) {
			return true;
		}
		String dim = level.m_46472_().m_135782_().toString();
		for (String s : allow) {
			if (dim.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the pivot node's level when it has one, so the dimension and grid ID follow the pivot
	 * rather than the level being scanned. pivotPos stays "unknown" unless the pivot's owner is a
	 * block entity.
	 */
	private GridSnapshot snapshotGrid(ServerLevel fallbackLevel, IGrid grid, boolean includeStorage) {
		IGridNode pivot = grid.getPivot();
		ServerLevel level = fallbackLevel;
		String pivotPos = "unknown";
		if (pivot != null) {
			if (pivot.getLevel() != null) {
				level = (ServerLevel)pivot.getLevel();
			}
			Object owner = pivot.getOwner();
			if (owner instanceof BlockEntity be) {
				pivotPos = be.m_58899_().m_123344_();
			}
		}
		GridSnapshot s = new GridSnapshot();
		s.gridObject = grid;
		s.gridId = this.buildGridId(level, grid);
		s.dimension = level.m_46472_().m_135782_().toString();
		s.pivotPos = pivotPos;
		s.nodeCount = grid.size();
		s.timestamp = System.currentTimeMillis();

		IPathingService pathing = null;
		IEnergyService energy = null;
		// A failing service lookup leaves it null, and the fields below then fall back to
		// "unknown", 0 or false.
		try {
			pathing = grid.getPathingService();
		}
		catch (Throwable t) {
			// empty catch block
		}
		try {
			energy = grid.getEnergyService();
		}
		catch (Throwable t) {
			// empty catch block
		}
		s.controllerState = pathing != null && pathing.getControllerState() != null ? pathing.getControllerState().name() : "unknown";
		s.channelMode = pathing != null && pathing.getChannelMode() != null ? pathing.getChannelMode().name() : "unknown";
		s.usedChannels = pathing == null ? 0 : pathing.getUsedChannels();
		// Online needs a pathing service that is not booting, plus power when an energy service
		// exists. Powered needs an energy service.
		s.online = pathing != null && !pathing.isNetworkBooting() && (energy == null || energy.isNetworkPowered());
		s.powered = energy != null && energy.isNetworkPowered();
		s.storedPower = energy == null ? 0.0 : energy.getStoredPower();
		s.maxStoredPower = energy == null ? 0.0 : energy.getMaxStoredPower();

		// Storage stays null on network scans; runScan then carries the previous storage forward.
		if (includeStorage) {
			s.storage = this.snapshotStorage(grid);
		}
		s.cpus = this.snapshotCpus(grid);
		s.requestedJobs = this.snapshotRequestedJobs(grid);
		return s;
	}

	/**
	 * Builds dimension|pivot|identity hash, where the pivot part comes from the pivot owner's
	 * position or "unknown". The ID lasts only as long as this IGrid object, and changes if the
	 * pivot moves to another owner.
	 */
	private String buildGridId(ServerLevel level, IGrid grid) {
		String dim = level.m_46472_().m_135782_().toString();
		String pivot = "unknown";
		try {
			IGridNode p = grid.getPivot();
			if (p != null && p.getOwner() instanceof BlockEntity be) {
				pivot = "" + be.m_58899_().m_121878_();
			}
		}
		catch (Throwable t) {
			// empty catch block
		}
		return dim + '|' + pivot + '|' + System.identityHashCode(grid);
	}

	/**
	 * Copies every available stack into a map keyed by encodeKey. Any failure returns an empty
	 * map, so the next diff sees every stored key fall to 0.
	 */
	private Map<String, Long> snapshotStorage(IGrid grid) {
		try {
			IStorageService storageService = grid.getStorageService();
			if (storageService == null || storageService.getInventory() == null) {
				return Map.of();
			}
			KeyCounter counter = new KeyCounter();
			storageService.getInventory().getAvailableStacks(counter);
			Map<String, Long> out = new LinkedHashMap<>();
			for (Object2LongMap.Entry<AEKey> entry : counter) {
				out.put(AppliedKJSServerState.encodeKey(entry.getKey()), entry.getLongValue());
			}
			return out;
		}
		catch (Throwable t) {
			return Map.of();
		}
	}

	/**
	 * Serials are assigned 0, 1, 2 in iteration order and used as map keys. A failure returns an
	 * empty map, which the next diff treats as every CPU vanishing.
	 */
	private Map<Integer, CpuSnapshot> snapshotCpus(IGrid grid) {
		try {
			ICraftingService cs = grid.getCraftingService();
			if (cs == null) {
				return Map.of();
			}
			Map<Integer, CpuSnapshot> out = new LinkedHashMap<>();
			int cpuIndex = 0;
			UnmodifiableIterator<ICraftingCPU> iterator = cs.getCpus().iterator();
			while (iterator.hasNext()) {
				ICraftingCPU cpu = iterator.next();
				CpuSnapshot c = new CpuSnapshot();
				c.name = String.valueOf(cpu.getName());
				c.serial = cpuIndex++;
				c.busy = cpu.isBusy();
				c.storageBytes = cpu.getAvailableStorage();
				c.coProcessors = cpu.getCoProcessors();
				CraftingJobStatus status = cpu.getJobStatus();
				// Job fields are filled only when the status has a crafting stack; otherwise they
				// stay 0 or null.
				if (status != null && status.crafting() != null) {
					c.jobKeyEncoded = AppliedKJSServerState.encodeKey(status.crafting().what());
					c.jobAmount = status.crafting().amount();
					c.jobProgress = status.progress();
					c.jobTotal = status.totalItems();
					c.elapsedNanos = status.elapsedTimeNanos();
				}
				out.put(c.serial, c);
			}
			return out;
		}
		catch (Throwable t) {
			return Map.of();
		}
	}

	/**
	 * Only keys the grid can craft are checked. The accept-all filter returns every craftable, and
	 * non-positive amounts are skipped.
	 */
	private Map<String, Long> snapshotRequestedJobs(IGrid grid) {
		try {
			ICraftingService cs = grid.getCraftingService();
			if (cs == null || !cs.isRequestingAny()) {
				return Map.of();
			}
			Map<String, Long> out = new LinkedHashMap<>();
			for (AEKey key : cs.getCraftables((AEKey k) -> true)) {
				if (key == null || !cs.isRequesting(key)) {
					continue;
				}
				long amount = cs.getRequestedAmount(key);
				if (amount <= 0L) {
					continue;
				}
				out.put(AppliedKJSServerState.encodeKey(key), amount);
			}
			return out;
		}
		catch (Throwable t) {
			return Map.of();
		}
	}

	/**
	 * Produces the string used as a key in storage, request and CPU job maps, so one key always
	 * encodes the same way. Example: an item with ID minecraft:iron_ingot becomes
	 * {"type":"item","id":"minecraft:iron_ingot"}. ParsedEncodedKey reverses it.
	 */
	private static String encodeKey(AEKey key) {
		String type = "key";
		if (key instanceof AEItemKey) {
			type = "item";
		} else if (key instanceof AEFluidKey) {
			type = "fluid";
		}
		return '{' + "\"type\":\"" + type + "\",\"id\":\"" + String.valueOf(key.getId()) + "\"}";
	}

	/**
	 * Type and ID are derived the same way encodeKey derives them, so matches compares like with
	 * like. A blank grid ID becomes null and matches any grid, and a null direction becomes
	 * "either". Duplicate watches are kept and fire separately. The key must be non-null, and the
	 * result is always true.
	 */
	public boolean addThresholdWatch(String watchName, String gridId, AEKey key, long threshold, String direction) {
		this.thresholdWatches.add(new ThresholdWatch(watchName == null ? "" : watchName, gridId == null || gridId.isBlank() ? null : gridId, key.getId().toString(), key instanceof AEItemKey ? "item" : (key instanceof AEFluidKey ? "fluid" : "key"), threshold, direction == null ? "either" : direction.toLowerCase(Locale.ROOT)));
		return true;
	}

	/**
	 * Returns the number of watches removed.
	 */
	public int clearThresholdWatches() {
		int n = this.thresholdWatches.size();
		this.thresholdWatches.clear();
		return n;
	}

	public List<Map<String, Object>> exportThresholdWatches() {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (ThresholdWatch w : this.thresholdWatches) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("watchName", w.watchName);
			m.put("gridId", w.gridId);
			m.put("keyType", w.keyType);
			m.put("keyId", w.keyId);
			m.put("threshold", w.threshold);
			m.put("direction", w.direction);
			list.add(m);
		}
		return list;
	}

	public List<Map<String, Object>> exportGridSummaries() {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (GridSnapshot s : this.lastSnapshots.values()) {
			list.add(s.toMap());
		}
		return list;
	}

	/**
	 * An unknown grid ID yields an empty immutable map.
	 */
	public Map<String, Object> exportGridSummary(String gridId) {
		GridSnapshot s = this.lastSnapshots.get(gridId);
		return s == null ? Map.of() : s.toMap();
	}

	/**
	 * If the grid was not in the last scan, a live snapshot with storage is taken but not stored.
	 * An empty map is returned when the pivot has no level or the snapshot throws.
	 */
	public Map<String, Object> exportGridSummaryByObject(IGrid grid) {
		for (GridSnapshot s : this.lastSnapshots.values()) {
			if (s.gridObject != grid) continue;
			return s.toMap();
		}
		GridSnapshot live = null;
		try {
			if (grid.getPivot() != null && grid.getPivot().getLevel() != null) {
				live = this.snapshotGrid((ServerLevel)grid.getPivot().getLevel(), grid, true);
			}
		}
		catch (Throwable t) {
			// empty catch block
		}
		return live == null ? Map.of() : live.toMap();
	}

	/**
	 * One row per CPU across all grids from the last scan, using serials as assigned in that scan.
	 */
	public List<Map<String, Object>> exportCraftingCpus() {
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (GridSnapshot s : this.lastSnapshots.values()) {
			if (s.cpus == null) {
				continue;
			}
			for (CpuSnapshot c : s.cpus.values()) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("gridId", s.gridId);
				row.put("dimension", s.dimension);
				row.put("cpuName", c.name);
				row.put("cpuSerial", c.serial);
				row.put("busy", c.busy);
				row.put("storageBytes", c.storageBytes);
				row.put("coProcessors", c.coProcessors);
				row.put("jobKey", c.jobKeyEncoded);
				row.put("jobAmount", c.jobAmount);
				row.put("jobProgress", c.jobProgress);
				row.put("jobTotal", c.jobTotal);
				row.put("elapsedTimeNanos", c.elapsedNanos);
				row.put("unchangedBusyScans", c.unchangedBusyScans);
				rows.add(row);
			}
		}
		return rows;
	}

	public Map<String, Object> exportStats() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("tickCounter", this.tickCounter);
		m.put("scansRun", this.scansRun);
		m.put("gridsSeenLastScan", this.gridsSeenLastScan);
		m.put("gridsSeenTotal", this.gridsSeenTotal);
		m.put("trackedHostCount", this.trackedHostCount());
		m.put("deltaEventsLastScan", this.deltaEventsLastScan);
		m.put("thresholdEventsLastScan", this.thresholdEventsLastScan);
		m.put("thresholdWatchCount", this.thresholdWatches.size());
		m.put("submittedCraftLinkGroups", this.submittedLinks.size());
		return m;
	}

	/**
	 * Writes stats, grid summaries and watches as JSON into a dump folder under the server
	 * directory, naming the file by current milliseconds. Returns the file path, or null after
	 * logging an IO failure.
	 */
	public String dumpSummaryToFile() {
		Path dir = this.resolveServerDir().resolve("AppliedKJSbridge-dumps");
		try {
			Files.createDirectories(dir);
			Path file = dir.resolve("appliedkjs_dump_" + System.currentTimeMillis() + ".json");
			Map<String, Object> root = new LinkedHashMap<>();
			root.put("stats", this.exportStats());
			root.put("grids", this.exportGridSummaries());
			root.put("thresholdWatches", this.exportThresholdWatches());
			Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
			return file.toString();
		}
		catch (IOException e) {
			LOGGER.error("AppliedKJS failed to write dump", e);
			return null;
		}
	}

	/**
	 * Prefers the grid ID from the last scan. Otherwise it builds one with the same formula and
	 * pivot level as snapshotGrid, so it matches the next scan's ID. If no ID can be formed the
	 * link is dropped, and a repeated crafting ID replaces the earlier link.
	 */
	public void trackSubmittedCraftLink(IGrid grid, ICraftingLink link) {
		if (grid == null || link == null) {
			return;
		}
		String gridId = null;
		for (GridSnapshot s : this.lastSnapshots.values()) {
			if (s.gridObject != grid) continue;
			gridId = s.gridId;
			break;
		}
		try {
			if (gridId == null && grid.getPivot() != null && grid.getPivot().getLevel() != null) {
				gridId = this.buildGridId((ServerLevel)grid.getPivot().getLevel(), grid);
			}
		}
		catch (Throwable t) {
			// empty catch block
		}
		if (gridId == null) {
			return;
		}
		this.submittedLinks.computeIfAbsent(gridId, k -> new HashMap<String, ICraftingLink>()).put(link.getCraftingID().toString(), link);
	}

	/**
	 * Returns false for an unknown grid or crafting ID, a link already done or canceled, or a
	 * cancel that throws. The entry stays in the map in every case.
	 */
	public boolean cancelSubmittedCraft(String gridId, String craftingId) {
		Map<String, ICraftingLink> byId = this.submittedLinks.get(gridId);
		if (byId == null) {
			return false;
		}
		ICraftingLink link = byId.get(craftingId);
		if (link == null) {
			return false;
		}
		try {
			if (link.isDone() || link.isCanceled()) {
				return false;
			}
			link.cancel();
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Tries getServerDirectory through reflection, accepting a File or a Path result. It then
	 * tries getWorldPath with LevelResource.ROOT, and finally falls back to the working directory.
	 */
	private Path resolveServerDir() {
		try {
			Method m = this.server.getClass().getMethod("getServerDirectory");
			Object v = m.invoke(this.server);
			if (v instanceof File f) {
				return f.toPath();
			}
			if (v instanceof Path path) {
				return path;
			}
		}
		catch (Throwable t) {
			// empty catch block
		}
		try {
			Class<?> lrClass = Class.forName("net.minecraft.world.level.storage.LevelResource");
			Field rootField = lrClass.getField("ROOT");
			Object root = rootField.get(null);
			Method m = this.server.getClass().getMethod("getWorldPath", lrClass);
			Object p = m.invoke(this.server, root);
			if (p instanceof Path path) {
				return path;
			}
		}
		catch (Throwable t) {
			// empty catch block
		}
		return Path.of(".");
	}

	/**
	 * Walks every tracked set, so each call costs time proportional to the number of tracked
	 * chunks.
	 */
	private int trackedHostCount() {
		int n = 0;
		for (Map<Long, Set<BlockPos>> byChunk : this.hostsByDimChunk.values()) {
			for (Set<BlockPos> set : byChunk.values()) {
				n += set.size();
			}
		}
		return n;
	}

	private static class ParsedEncodedKey {
		final String type;
		final String id;

		private ParsedEncodedKey(String type, String id) {
			this.type = type;
			this.id = id;
		}

		/**
		 * Strings not starting with "{", or failing to parse, come back with type "key" and the
		 * whole string as the ID.
		 */
		static ParsedEncodedKey parse(String encoded) {
			String type = "key";
			String id = encoded;
			try {
				if (encoded != null && encoded.startsWith("{")) {
					JsonObject jo = JsonParser.parseString(encoded).getAsJsonObject();
					if (jo.has("type")) {
						type = jo.get("type").getAsString();
					}
					if (jo.has("id")) {
						id = jo.get("id").getAsString();
					}
				}
			}
			catch (Throwable t) {
				// empty catch block
			}
			return new ParsedEncodedKey(type, id);
		}
	}

	private static class ThresholdWatch {
		final String watchName;
		final String gridId;
		final String keyId;
		final String keyType;
		final long threshold;
		final String direction;

		ThresholdWatch(String watchName, String gridId, String keyId, String keyType, long threshold, String direction) {
			this.watchName = watchName;
			this.gridId = gridId;
			this.keyId = keyId;
			this.keyType = keyType;
			this.threshold = threshold;
			this.direction = direction;
		}

		/**
		 * A null watch grid ID matches any grid; type and ID must match exactly.
		 */
		boolean matches(String gridId, String keyType, String keyId) {
			if (this.gridId != null && !Objects.equals(this.gridId, gridId)) {
				return false;
			}
			return Objects.equals(this.keyType, keyType) && Objects.equals(this.keyId, keyId);
		}

		/**
		 * "below" is true under the threshold and "above" is true over it. Any other direction
		 * uses at-or-over, so a flip in either direction fires. Example: threshold 100 with
		 * "above" makes 100 to 101 go false to true.
		 */
		boolean crossState(long amount) {
			if ("below".equals(this.direction)) {
				return amount < this.threshold;
			}
			if ("above".equals(this.direction)) {
				return amount > this.threshold;
			}
			return amount >= this.threshold;
		}
	}

	private static class CpuSnapshot {
		String name;
		int serial;
		boolean busy;
		long storageBytes;
		int coProcessors;
		String jobKeyEncoded;
		long jobAmount;
		long jobProgress;
		long jobTotal;
		long elapsedNanos;
		/**
		 * Only emitCraftingDiff sets this, carrying it from the previous scan's snapshot of the
		 * same serial.
		 */
		int unchangedBusyScans;
	}

	private static class GridSnapshot {
		/**
		 * Held so exportGridSummaryByObject and trackSubmittedCraftLink can find a snapshot by
		 * object identity.
		 */
		IGrid gridObject;
		String gridId;
		String dimension;
		String pivotPos;
		int nodeCount;
		String controllerState;
		boolean powered;
		boolean online;
		int usedChannels;
		String channelMode;
		double storedPower;
		double maxStoredPower;
		Map<String, Long> storage;
		Map<Integer, CpuSnapshot> cpus;
		Map<String, Long> requestedJobs;
		long timestamp;

		AppliedKJSEvents.GridLifecycleEventJS toLifecycleEvent() {
			AppliedKJSEvents.GridLifecycleEventJS js = new AppliedKJSEvents.GridLifecycleEventJS();
			js.gridId = this.gridId;
			js.dimension = this.dimension;
			js.pivotPos = this.pivotPos;
			js.nodeCount = this.nodeCount;
			js.controllerState = this.controllerState;
			js.powered = this.powered;
			js.online = this.online;
			js.usedChannels = this.usedChannels;
			js.channelMode = this.channelMode;
			js.storedPower = this.storedPower;
			js.maxStoredPower = this.maxStoredPower;
			js.timestamp = this.timestamp;
			return js;
		}

		AppliedKJSEvents.GridChangedEventJS toChangedEvent() {
			AppliedKJSEvents.GridChangedEventJS js = new AppliedKJSEvents.GridChangedEventJS();
			js.gridId = this.gridId;
			js.dimension = this.dimension;
			js.pivotPos = this.pivotPos;
			js.nodeCount = this.nodeCount;
			js.controllerState = this.controllerState;
			js.powered = this.powered;
			js.online = this.online;
			js.usedChannels = this.usedChannels;
			js.channelMode = this.channelMode;
			js.storedPower = this.storedPower;
			js.maxStoredPower = this.maxStoredPower;
			js.timestamp = this.timestamp;
			return js;
		}

		AppliedKJSEvents.GridPowerStateEventJS toPowerEvent() {
			AppliedKJSEvents.GridPowerStateEventJS js = new AppliedKJSEvents.GridPowerStateEventJS();
			js.gridId = this.gridId;
			js.dimension = this.dimension;
			js.pivotPos = this.pivotPos;
			js.nodeCount = this.nodeCount;
			js.controllerState = this.controllerState;
			js.powered = this.powered;
			js.online = this.online;
			js.usedChannels = this.usedChannels;
			js.channelMode = this.channelMode;
			js.storedPower = this.storedPower;
			js.maxStoredPower = this.maxStoredPower;
			js.timestamp = this.timestamp;
			return js;
		}

		/**
		 * Storage is summarised as the number of distinct keys and the sum of their amounts, both
		 * 0 when storage was never taken.
		 */
		Map<String, Object> toMap() {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("gridId", this.gridId);
			m.put("dimension", this.dimension);
			m.put("pivotPos", this.pivotPos);
			m.put("nodeCount", this.nodeCount);
			m.put("controllerState", this.controllerState);
			m.put("powered", this.powered);
			m.put("online", this.online);
			m.put("usedChannels", this.usedChannels);
			m.put("channelMode", this.channelMode);
			m.put("storedPower", this.storedPower);
			m.put("maxStoredPower", this.maxStoredPower);
			m.put("storageKinds", this.storage == null ? 0 : this.storage.size());
			long storageTotal = 0L;
			if (this.storage != null) {
				for (Long v : this.storage.values()) {
					storageTotal += v;
				}
			}
			m.put("storageTotalAmount", storageTotal);
			m.put("cpuCount", this.cpus == null ? 0 : this.cpus.size());
			m.put("requestedCount", this.requestedJobs == null ? 0 : this.requestedJobs.size());
			m.put("timestamp", this.timestamp);
			return m;
		}
	}
}
