// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import standin.game.Hooks;
import org.slf4j.LoggerFactory;

/**
 * The server: its levels by dimension, players, commands, game rules, tick rate and registries (the
 * damage types and biomes are data the game registers), and a task queue that {@link #tickServer} runs first.
 */
public abstract class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private final TickRateManager tickRateManager = new TickRateManager();
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(
            new MappedRegistry<DamageType>(Registries.DAMAGE_TYPE), new MappedRegistry<Biome>(Registries.BIOME)));
    private final Commands commands = new Commands();
    private final Map<String, String> gameRules = new HashMap<>();
    private int tickCount;

    protected MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public Path getServerDirectory() { return serverDirectory; }
    public PlayerList getPlayerList() { return playerList; }
    public TickRateManager tickRateManager() { return tickRateManager; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public Commands getCommands() { return commands; }
    /** Game rules by name, as text ("true", "false", numbers); a missing one has its default. */
    public Map<String, String> getGameRules() { return gameRules; }
    public int getTickCount() { return tickCount; }

    // --- Levels ---
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    // --- Tasks and ticking ---
    /** Queues a task for the server thread; it runs at the start of the next server tick. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
            }
        }
    }

    /** One server tick: queued tasks, then {@link #tickChildren}. */
    public void tickServer() {
        runAllTasks();
        tickCount++;
        tickRateManager.tick();
        tickChildren();
    }

    /** Ticks every level (where the real server also fires the loaders' level tick events). */
    protected void tickChildren() {
        for (ServerLevel level : levels.values()) {
            level.tick();
            Hooks.get().levelTickEnd(level);
        }
    }

    /** The server console as a command source (all permissions, at the overworld's spawn). */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        Vec3 at = level == null ? Vec3.ZERO : Vec3.atBottomCenterOf(level.getSharedSpawnPos());
        return new CommandSourceStack(message -> LOGGER.info("[Server] {}", message.getString()), at, level, 4, null, this);
    }
}
