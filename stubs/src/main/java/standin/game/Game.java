// Stand-in for Minecraft's client main and game loop: the client, the integrated server with the one
// player, the tick loop, and the console that stands in for the player at the keyboard.
package standin.game;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_746;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Game {
    private static final Logger LOGGER = LoggerFactory.getLogger("Game");
    /** The world seed; fixed, so every run has the same weather. */
    private static final long SEED = 20241021L;

    private final Path gameDir;
    private final class_310 minecraft;
    private IntegratedServer server;
    private ServerPlayer serverPlayer;
    /** The server's ticks owed by the time passed, at its tick rate. */
    private double serverTicksDue;

    private final MultiPackResourceManager resources;

    private Game(Path gameDir, class_310 minecraft, MultiPackResourceManager resources) {
        this.gameDir = gameDir;
        this.minecraft = minecraft;
        this.resources = resources;
    }

    /**
     * Runs the game until it stops, the console says quit or its input ends. Options: {@code --gameDir DIR}
     * (default {@code run}), {@code --nonop} (the player is not an operator), {@code --no-world} (stay
     * at the title screen), {@code --script FILE} (console lines from a file instead of standard input).
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(option(args, "--gameDir", "run")).toAbsolutePath();
        Files.createDirectories(gameDir);
        MultiPackResourceManager resources = new MultiPackResourceManager(PackType.CLIENT_RESOURCES,
                Thread.currentThread().getContextClassLoader());
        Hooks.get().builtinClientPacks().forEach(resources::addPack);
        Game game = new Game(gameDir, new class_310(gameDir.toFile(), resources), resources);
        current = game;
        LOGGER.info("Reloading resources: {}", resources.listPacks());
        Hooks.get().clientResourcesReloaded(resources);
        Hooks.get().clientJoined(game.minecraft);
        if (!flag(args, "--no-world")) game.startWorld(flag(args, "--nonop"));
        String script = option(args, "--script", null);
        try (BufferedReader in = script == null ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(script))) {
            for (String line; game.minecraft.isRunning() && (line = in.readLine()) != null && game.type(line.strip()); ) { }
        }
        game.stop();
    }

    private static boolean flag(String[] args, String name) {
        return java.util.Arrays.asList(args).contains(name);
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals(name)) return args[i + 1];
        return fallback;
    }

    /** The single-player world: the server with its levels, and the player joining it. */
    private void startWorld(boolean nonOperator) {
        server = Worlds.createServer(gameDir, SEED);
        minecraft.setSingleplayerServer(server);
        Hooks.get().serverStarted(server);
        ServerLevel overworld = server.overworld();
        class_3222 player = new class_3222(server, overworld);
        player.setPermissionLevel(nonOperator ? 0 : 4);
        class_3244 connection = new class_3244(server, player);
        connection.setLink(packet -> {
            if (packet instanceof ClientboundSystemChatPacket chat) Console.chat(chat.content());
            if (packet instanceof ClientboundSetEntityMotionPacket motion && minecraft.player != null)
                minecraft.player.connection.handleSetEntityMotion(motion);
            if (packet instanceof ClientboundMapItemDataPacket map && minecraft.level != null) updateClientMap(map);
        });
        server.getPlayerList().placeNewPlayer(player);
        serverPlayer = player;
        enterLevel();
        syncClient();
        Hooks.get().playerJoined(player);
        LOGGER.info("{} joined the world at {}", player, overworld.getSharedSpawnPos());
    }

    /**
     * The client takes in the player's level (at join, after a change of dimension, on respawn): a new local
     * player, in a new client level if the dimension is another.
     */
    private void enterLevel() {
        ClientLevel level = minecraft.level;
        if (level == null || level.dimension() != serverPlayer.level().dimension()) {
            if (level != null) Hooks.get().levelUnloaded(level);
            level = Worlds.clientLevel(serverPlayer.level().dimension());
            minecraft.level = level;
        }
        if (minecraft.player != null) minecraft.player.discard();
        ClientPacketListener listener = new ClientPacketListener(new ServerEnd());
        class_746 local = new class_746(minecraft, level, listener);
        local.setId(serverPlayer.getId());
        level.addFreshEntity(local);
        minecraft.player = local;
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, listener);
        minecraft.setCameraEntity(local);
    }

    /** The dead player clicks Respawn. */
    private void respawn() {
        if (serverPlayer.isAlive()) {
            System.out.println("Only a dead player can respawn");
            return;
        }
        serverPlayer = server.getPlayerList().respawn(serverPlayer, false);
        enterLevel();
    }

    /** The client's copy of a map: made when first heard of, then patched. */
    private void updateClientMap(ClientboundMapItemDataPacket packet) {
        MapItemSavedData data = minecraft.level.getMapData(packet.mapId());
        if (data == null) minecraft.level.setMapData(packet.mapId(), data = MapItemSavedData.createForClient(packet.scale(), packet.locked(), minecraft.level.dimension()));
        packet.applyToMap(data);
        LOGGER.info("Map #{} update on the client: {} x {} colours", packet.mapId().id(), packet.colorPatch().width(), packet.colorPatch().height());
    }

    /** One typed line; false to quit. */
    private boolean type(String line) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "quit" -> {
                return false;
            }
            case "tick" -> {
                int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < n && minecraft.isRunning(); i++) tick();
            }
            case "use" -> {
                if (words.length == 4) useOn(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                else useInAir();
            }
            case "interact" -> interact(words[1]);
            case "put" -> putInMenu(Integer.parseInt(words[1]));
            case "take" -> takeFromMenu(Integer.parseInt(words[1]));
            case "status" -> {
                if (words.length == 4) blockStatus(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                else status(words[1]);
            }
            case "screenshot" -> screenshot(words[1]);
            case "reload" -> reloadResources();
            case "debug" -> debugScreen();
            case "respawn" -> respawn();
            case "clouds" -> java.util.Arrays.stream(CloudStatus.values()).filter(c -> c.name().equalsIgnoreCase(words[words.length - 1])).findFirst()
                    .ifPresentOrElse(minecraft.options.cloudStatus()::set, () -> System.out.println("Clouds: fancy, fast or off"));
            default -> {
                if (!line.startsWith("/")) {
                    System.out.println("Unknown input: " + line);
                } else if (minecraft.player != null) {
                    minecraft.player.connection.sendCommand(line.substring(1));
                } else if (!Connection.clientCommand(line.substring(1))) {
                    System.out.println("Commands need a world");
                }
            }
        }
        if (server != null) syncClient();
        return true;
    }

    /**
     * One game tick, a twentieth of a second: the server's ticks due in it (one at its normal rate, more
     * or fewer at another, every tick of a sprint), the client's tick, then a frame.
     */
    private void tick() {
        if (server != null) {
            TickRateManager rate = server.tickRateManager();
            if (rate.isSprinting()) {
                while (rate.isSprinting()) server.tickServer();
            } else {
                for (serverTicksDue += rate.tickrate() / 20.0; serverTicksDue >= 1.0; serverTicksDue--) server.tickServer();
            }
            syncClient();
        }
        minecraft.runTick(true);
    }

    /**
     * What the vanilla packets keep up to date on the client: the player's level, the time, the tick state,
     * the player's position, look, inventory and game mode, the level's entities, and the chunks within the
     * render distance of the player (each sent once to a client level).
     */
    private void syncClient() {
        if (minecraft.level == null) return;
        if (minecraft.level.dimension() != serverPlayer.level().dimension()) enterLevel();
        ServerLevel level = server.getLevel(minecraft.level.dimension());
        minecraft.level.setGameTime(level.getGameTime());
        minecraft.level.setDayTime(level.getDayTime());
        minecraft.level.tickRateManager().setTickRate(level.tickRateManager().tickrate());
        minecraft.level.tickRateManager().setFrozen(level.tickRateManager().isFrozen());
        minecraft.player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        minecraft.player.setGameMode(serverPlayer.isCreative(), serverPlayer.isSpectator());
        minecraft.player.setYRot(serverPlayer.getYRot());
        minecraft.player.setXRot(serverPlayer.getXRot());
        Inventory from = serverPlayer.getInventory(), to = minecraft.player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            if (!ItemStack.matches(from.getItem(slot), to.getItem(slot))) to.setItem(slot, from.getItem(slot).copy());
        }
        if (minecraft.level != mirrored) {
            mirrored = minecraft.level;
            sentChunks.clear();
        }
        int radius = minecraft.options.getEffectiveRenderDistance(), x = serverPlayer.getBlockX() >> 4, z = serverPlayer.getBlockZ() >> 4;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                if (sentChunks.add(ChunkPos.asLong(x + dx, z + dz))) Connection.sendChunk(level.getChunk(x + dx, z + dz), mirrored);
        syncEntities(level);
    }

    /**
     * The client's copies of the server's entities in the player's level, players aside: added, moved and
     * removed as vanilla's entity packets do, a frame with its item (and its map's data). The copies do not tick.
     */
    private void syncEntities(ServerLevel level) {
        Map<Integer, Entity> copies = new HashMap<>();
        for (Entity copy : minecraft.level.getAllEntities()) if (!(copy instanceof Player)) copies.put(copy.getId(), copy);
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Player) continue;
            Entity copy = copies.remove(entity.getId());
            if (copy == null) {
                copy = entity instanceof ItemFrame frame ? new ItemFrame(minecraft.level, frame.getPos(), frame.getDirection())
                        : entity.getType().create(minecraft.level);
                if (copy == null) continue;
                copy.setId(entity.getId());
                minecraft.level.addFreshEntity(copy);
            }
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            if (entity instanceof ItemFrame frame && copy instanceof ItemFrame shown && !ItemStack.matches(frame.getItem(), shown.getItem())) {
                shown.setItem(frame.getItem().copy(), false);
            }
            // A map in a frame in view is carried by the player: its changes are sent.
            if (entity instanceof ItemFrame frame && MapItem.getSavedData(frame.getItem(), level) instanceof MapItemSavedData data) {
                data.tickCarriedBy(serverPlayer, frame.getItem());
                Packet<?> update = data.getUpdatePacket(frame.getItem().get(DataComponents.MAP_ID), serverPlayer);
                if (update != null) serverPlayer.connection.send(update);
            }
        }
        copies.values().forEach(Entity::discard);
    }

    /** The client level the chunks in {@link #sentChunks} went to. */
    private ClientLevel mirrored;
    private final Set<Long> sentChunks = new HashSet<>();

    /** Reloads the client's resources: the loader's reload listeners run again. */
    private void reloadResources() {
        LOGGER.info("Reloading resources: {}", resources.listPacks());
        Hooks.get().clientResourcesReloaded(resources);
    }

    private void stop() {
        if (minecraft.level != null) Hooks.get().levelUnloaded(minecraft.level);
        if (server != null) {
            LOGGER.info("Stopping server");
            for (ServerLevel level : server.getAllLevels()) Hooks.get().levelUnloaded(level);
            Hooks.get().serverStopped(server);
        }
        LOGGER.info("Stopping!");
        System.out.flush();
    }

    // --- The player at the keyboard ---

    /** The held item used on the top face of the block at {@code pos}. */
    private void useOn(BlockPos pos) {
        Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        String held = serverPlayer.getMainHandItem().toString();
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, serverPlayer.getMainHandItem().copy());
        InteractionResult result = minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(at, Direction.UP, pos, false));
        LOGGER.info("Used {} on {}: {}; now holding {}", held, pos, result, serverPlayer.getMainHandItem());
    }

    /** The held item used in the air. */
    private void useInAir() {
        ItemStack stack = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        String held = stack.toString();
        InteractionResultHolder<ItemStack> result = stack.use(serverPlayer.level(), serverPlayer, InteractionHand.MAIN_HAND);
        if (result.getObject() != stack) serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        LOGGER.info("Used {}: {}", held, result.getResult());
    }

    /** The held item used on the nearest entity of a type, e.g. {@code allay} or {@code minecraft:allay}. */
    private void interact(String type) {
        ResourceLocation id = ResourceLocation.parse(type);
        Entity target = serverPlayer.level().getEntities(serverPlayer, serverPlayer.getBoundingBox().inflate(64),
                        e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(id)).stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(serverPlayer))).orElse(null);
        if (target == null) {
            System.out.println("No " + id + " nearby");
            return;
        }
        InteractionResult result = minecraft.gameMode.interact(minecraft.player, target, InteractionHand.MAIN_HAND);
        LOGGER.info("Interacted with {}: {}", target, result);
    }

    /** The held stack moved into a slot of the open menu (a click with it on the slot). */
    private void putInMenu(int index) {
        Slot slot = menuSlot(index);
        if (slot == null) return;
        ItemStack held = serverPlayer.getMainHandItem();
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, slot.getItem());
        slot.set(held);
        LOGGER.info("Put {} in slot {} of {}", held, index, serverPlayer.containerMenu.getClass().getSimpleName());
    }

    /** A slot of the open menu, or null (and a note) if it has none of that number. */
    private Slot menuSlot(int index) {
        if (index >= 0 && index < serverPlayer.containerMenu.slots.size()) return serverPlayer.containerMenu.getSlot(index);
        System.out.println("The open menu (" + serverPlayer.containerMenu.getClass().getSimpleName() + ") has no slot " + index);
        return null;
    }

    /** The stack in a slot of the open menu taken into the inventory (a shift-click on it). */
    private void takeFromMenu(int index) {
        Slot slot = menuSlot(index);
        if (slot == null) return;
        ItemStack taken = slot.getItem();
        if (taken.isEmpty()) {
            System.out.println("Slot " + index + " is empty");
            return;
        }
        slot.set(ItemStack.EMPTY);
        slot.onTake(serverPlayer, taken);
        LOGGER.info("Took {} from slot {} of {}", taken, index, serverPlayer.containerMenu.getClass().getSimpleName());
        serverPlayer.getInventory().add(taken);
    }

    /** Position, motion and health of the player ({@code @s}) or of every entity of a type in its level, nearest first. */
    private void status(String type) {
        ResourceLocation id = type.equals("@s") ? null : ResourceLocation.parse(type);
        List<Entity> found = new java.util.ArrayList<>();
        for (Entity e : serverPlayer.level().getAllEntities())
            if (id == null ? e == serverPlayer : BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(id)) found.add(e);
        found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(serverPlayer)));
        if (found.isEmpty()) System.out.println("No " + type + " in the level");
        for (Entity e : found) {
            Vec3 v = e.getDeltaMovement();
            System.out.println(String.format(java.util.Locale.ROOT, "Status %s at %.2f %.2f %.2f motion %.3f %.3f %.3f%s", e, e.getX(), e.getY(), e.getZ(),
                    v.x, v.y, v.z, e instanceof LivingEntity living ? String.format(java.util.Locale.ROOT, " health %.2f", living.getHealth()) : ""));
        }
    }

    /** The block at a position of the player's level. */
    private void blockStatus(BlockPos pos) {
        System.out.println("Status block " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + serverPlayer.level().getBlockState(pos));
    }

    /** The debug screen's (F3) left lines, once: the game's own, then what the loader adds. */
    private void debugScreen() {
        java.util.ArrayList<String> left = new java.util.ArrayList<>(List.of("Minecraft 1.21.1"));
        Entity camera = minecraft.getCameraEntity();
        if (camera != null) {
            left.add(String.format(java.util.Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", camera.getX(), camera.getY(), camera.getZ()));
            left.add(String.valueOf(minecraft.level.dimension().location()));
        }
        Hooks.get().debugText(left);
        for (String line : left) System.out.println("[F3] " + line);
    }

    /** The last frame, as {@code screenshots/NAME.png} in the game directory. */
    private void screenshot(String name) {
        RenderTarget target = minecraft.getMainRenderTarget();
        try (NativeImage image = new NativeImage(target.width, target.height, false)) {
            RenderSystem.bindTexture(target.getColorTextureId());
            image.downloadTexture(0, true);
            image.flipY();
            Path file = gameDir.resolve("screenshots").resolve(name + ".png");
            Files.createDirectories(file.getParent());
            image.writeToFile(file);
            System.out.println("Saved screenshot as " + file.getFileName());
        } catch (IOException e) {
            LOGGER.error("Couldn't save screenshot", e);
        }
    }

    /** The server's side of the player's connection: what each serverbound packet does. */
    private final class ServerEnd implements ClientPacketListener.ServerEnd {
        @Override
        public void command(String command) {
            server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
        }

        @Override
        public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
            ServerLevel level = serverPlayer.serverLevel();
            ItemStack stack = serverPlayer.getItemInHand(hand);
            BlockState state = level.getBlockState(hit.getBlockPos());
            ItemInteractionResult used = state.useItemOn(stack, level, serverPlayer, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, serverPlayer, hit);
                if (result.consumesAction()) return result;
            }
            return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(serverPlayer, hand, hit));
        }

        @Override
        public InteractionResult interact(Entity target, InteractionHand hand) {
            for (Entity entity : serverPlayer.serverLevel().getAllEntities()) {
                if (entity.getId() == target.getId()) return entity.interact(serverPlayer, hand);
            }
            return InteractionResult.PASS;
        }

        @Override
        public void closeContainer() {
            serverPlayer.closeContainer();
        }

        @Override
        public void setCarriedItem(int slot) {
            serverPlayer.getInventory().selected = slot;
        }

        @Override
        public void movePlayer(Vec3 position, Vec3 motion, boolean onGround) {
            serverPlayer.setPos(position.x, position.y, position.z);
            serverPlayer.setDeltaMovement(motion);
            serverPlayer.setOnGround(onGround);
        }
    }

    /** The running game's local player on the server, or null before it joins. */
    static ServerPlayer serverPlayer() {
        return current == null ? null : current.serverPlayer;
    }

    private static Game current;
}
