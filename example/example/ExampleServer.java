// The example: does a dedicated server's part for AppliedKJS on the stand-in host in stubs/, and no more.
package example;

import appeng.api.networking.pathing.ControllerState;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.crafting.Pattern;
import appeng.me.Grid;
import appeng.me.cells.BasicCellInventory;
import appeng.me.service.CraftingCpu;

import com.elvitec.appliedkjs.AppliedKJS;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.latvian.mods.kubejs.KubeJSPlugins;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Builds a one-chunk overworld holding a single AE2 grid of three block entities, fills its
 * storage, pattern and CPU, and then fires the server start and command registration events. start
 * returns the pieces as a World, and HostHarness builds each test's host from it; main instead
 * ticks the host and then runs console commands. The chunk is created but not loaded, so callers
 * post ChunkEvent.Load before expecting scans to see the grid.
 */
public final class ExampleServer {
    /** The started server and the parts of its AE2 network. */
    public record World(MinecraftServer server, ServerLevel overworld, LevelChunk chunk, Grid grid,
                        ControllerBlockEntity controller, DriveBlockEntity drive, InterfaceBlockEntity machine, CraftingCpu cpu) {
    }

    /** Forge constructs the mod, KubeJS loads its plugins, the server builds its world, starts and registers commands. */
    public static World start(File directory) throws Exception {
        // isAe2Loaded and isKubeJsLoaded read this list at call time: removing "ae2" after start
        // makes isAe2Loaded return false.
        ModList.get().loaded.addAll(List.of("minecraft", "forge", "kubejs", "ae2", AppliedKJS.MOD_ID));
        new AppliedKJS();
        // Plugins load after the mod object exists; the bindings and the AE2Events group are
        // looked up only after start returns.
        KubeJSPlugins.load();
        // Only ids registered here resolve through item() and the key parsers, so
        // KeysCompatUtilsTest sees item:minecraft:diamond rejected because it is absent.
        for (String id : List.of("minecraft:air", "minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:redstone", "minecraft:stick",
                "ae2:certus_quartz_crystal", "ae2:fluix_crystal", "ae2:controller", "ae2:drive")) {
            ForgeRegistries.ITEMS.register(new ResourceLocation(id), new Item());
        }
        // Blocks have their own registry: isAe2Block accepts ae2:drive but rejects
        // ae2:fluix_crystal, which is only an item.
        for (String id : List.of("minecraft:air", "minecraft:stone", "minecraft:ice", "ae2:controller", "ae2:drive")) {
            ForgeRegistries.BLOCKS.register(new ResourceLocation(id), new Block());
        }
        for (String id : List.of("minecraft:empty", "minecraft:water", "minecraft:lava")) {
            ForgeRegistries.FLUIDS.register(new ResourceLocation(id), new Fluid());
        }

        MinecraftServer server = new MinecraftServer(directory);
        // The nether holds no grid; GridScanTest allowlists only the nether and then expects no
        // networkCreated for this overworld grid.
        ServerLevel overworld = new ServerLevel(server, "minecraft:overworld");
        new ServerLevel(server, "minecraft:the_nether");
        Grid grid = new Grid();
        // These values come back unchanged in networkCreated: powered, CONTROLLER_ONLINE, 2 used
        // channels, 1600.0 of 8000.0 power.
        grid.powered = true;
        grid.controllerState = ControllerState.CONTROLLER_ONLINE;
        grid.usedChannels = 2;
        grid.storedPower = 1600;
        grid.maxStoredPower = 8000;
        // The three entities share one grid, which is why nodeCount is 3; the controller's
        // position 0, 64, 0 is reported as pivotPos. Submitting through the machine at 2, 64, 0
        // succeeds, while the controller is refused as not being an IActionHost.
        ControllerBlockEntity controller = new ControllerBlockEntity(overworld, new BlockPos(0, 64, 0), grid);
        DriveBlockEntity drive = new DriveBlockEntity(overworld, new BlockPos(1, 64, 0), grid);
        InterfaceBlockEntity machine = new InterfaceBlockEntity(overworld, new BlockPos(2, 64, 0), grid);
        // Only slot 0 holds a cell. Its 64 iron and 10 gold give inspect two kinds and 64 + 10 =
        // 74 in total; the other slots report present false.
        drive.cells[0] = new BasicCellInventory();
        drive.cells[0].stored.add(item("minecraft:iron_ingot"), 64);
        drive.cells[0].stored.add(item("minecraft:gold_ingot"), 10);
        // No redstone is stored, so a fluix craft lacks redstone until a test adds some.
        grid.storage.stored.add(item("minecraft:iron_ingot"), 64);
        grid.storage.stored.add(item("minecraft:gold_ingot"), 10);
        grid.storage.stored.add(item("ae2:certus_quartz_crystal"), 32);
        grid.storage.stored.add(AEFluidKey.of(ForgeRegistries.FLUIDS.getValue(new ResourceLocation("minecraft:water"))), 4000);
        // The only CPU; while it runs one job, a second submit reports NO_CPU_FOUND.
        CraftingCpu cpu = new CraftingCpu("Crafting CPU", 65536, 1);
        grid.crafting.cpus.add(cpu);
        AEItemKey fluix = item("ae2:fluix_crystal");
        // One run makes 2 fluix from 1 certus and 1 redstone. For 4 fluix: 4 / 2 = 2 runs, using 2
        // certus and needing 2 redstone.
        grid.crafting.patterns.put(fluix, new Pattern(new GenericStack(fluix, 2),
                List.of(new GenericStack(item("ae2:certus_quartz_crystal"), 1), new GenericStack(item("minecraft:redstone"), 1))));

        ServerLifecycleHooks.handleServerAboutToStart(server);
        // Commands must be registered here, before main passes console lines to runCommand.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
        return new World(server, overworld, new LevelChunk(overworld, new ChunkPos(0, 0)), grid, controller, drive, machine, cpu);
    }

    public static AEItemKey item(String id) {
        return AEItemKey.of(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    /** Usage: ExampleServer [server directory]; console commands on standard input, one a line. */
    public static void main(String[] args) throws Exception {
        // With no argument, the current directory is used; HostHarness writes the server config to
        // world/serverconfig/kjsae2bridge-server.toml under the directory it passes.
        World world = start(new File(args.length > 0 ? args[0] : "."));
        for (EventHandler handler : EventGroup.REGISTERED.get("AE2Events").handlers.values()) {
            // Each AE2Events handler prints its name and the public fields of every event it
            // fires.
            handler.listen(event -> System.out.println("[script] " + handler.name + " " + fields(event)));
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(world.overworld(), world.chunk()));
        for (int tick = 1; tick <= 320; tick++) {
            // tick % 100 == 50 holds at ticks 50, 150 and 250, so iron rises 64 → 80 → 96 → 112
            // and each rise can produce a storage delta.
            if (tick % 100 == 50) world.grid().storage.stored.add(item("minecraft:iron_ingot"), 16);
            world.server().tick();
        }

        CommandSourceStack console = new CommandSourceStack(4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input. A syntax error is printed rather than thrown, so one bad line
        // does not end the loop.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            try {
                world.server().runCommand(line.trim(), console);
            } catch (CommandSyntaxException e) {
                System.out.println("[console] " + e.getMessage());
            }
            // Twenty ticks follow every line, failed ones too, so events a command causes can fire
            // before the next line is read.
            for (int tick = 0; tick < 20; tick++) world.server().tick();
        }
        ServerLifecycleHooks.handleServerStopped(world.server());
    }

    /**
     * Collects only public fields, inherited ones included, through getFields. The LinkedHashMap
     * keeps the order reflection returns them in, and IllegalAccessException is rethrown
     * unchecked.
     */
    private static Map<String, Object> fields(Object event) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Field f : event.getClass().getFields()) {
            try {
                out.put(f.getName(), f.get(event));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
