// Stand-in for Minecraft's network connection between the client and the integrated server: each custom
// payload is written with its registered codec to bytes and read back on the other side; chunks and block
// changes reach the client's copy of the level.
package standin.game;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Connection {
    private static final Logger LOGGER = LoggerFactory.getLogger("Connection");

    private Connection() {
    }

    /** Sends a payload from the server to a player's client; only the local player has one (and a connection). */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection == null) return;
        Hooks.get().payloadToClient(Minecraft.getInstance(), transfer(payload, true, player));
    }

    /** Sends a payload from the client to the server, as the local player. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer player = Game.serverPlayer();
        if (player == null) throw new IllegalStateException("Not connected to a server");
        Hooks.get().payloadToServer(player, transfer(payload, false, player));
    }

    /** The payload as the other side reads it: its id and its codec's bytes, decoded again. */
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toClient, ServerPlayer player) {
        ResourceLocation id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) Hooks.get().payloadCodec(id, toClient);
        if (codec == null) throw new IllegalStateException("Unregistered " + (toClient ? "clientbound" : "serverbound") + " payload " + id);
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(player.level().registryAccess());
        out.writeResourceLocation(id);
        codec.encode(out, payload);
        byte[] bytes = out.toByteArray();
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(bytes, player.level().registryAccess());
        ResourceLocation read = in.readResourceLocation();
        CustomPacketPayload decoded = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) Hooks.get().payloadCodec(read, toClient)).decode(in);
        if (in.readableBytes() > 0) throw new IllegalStateException(in.readableBytes() + " bytes left after reading " + id);
        LOGGER.debug("{} {} ({} bytes)", toClient ? "to client:" : "to server:", id, bytes.length);
        return decoded;
    }

    // --- The client's copy of the level: chunks and block changes, as the chunk and block packets carry them ---

    /** Sends a server chunk to the client level: its blocks, then its block entities with their update tags. */
    public static void sendChunk(LevelChunk from, ClientLevel to) {
        LevelChunk copy = to.getChunk(from.getPos().x, from.getPos().z);
        from.forEachBlock(copy::setBlockState);
        for (BlockPos pos : from.getBlockEntitiesPos()) {
            BlockEntity entity = from.getBlockEntity(pos);
            receiveBlockEntity(to, pos, entity.getUpdateTag(from.getLevel().registryAccess()));
        }
    }

    /** A block changed on a server level: the client level of that dimension takes it, with the block entity's update packet. */
    public static void blockChanged(Level level, BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel client = minecraft == null ? null : minecraft.level;
        if (client == null || !client.dimension().equals(level.dimension()) || !client.hasChunkAt(pos)) return;
        client.setBlock(pos, level.getBlockState(pos), 0);
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity != null) receiveBlockEntity(client, pos, entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet ? packet.getTag() : null);
    }

    /** The client's block entity at pos (made for its block if missing) loads the tag the server sent. */
    private static void receiveBlockEntity(ClientLevel level, BlockPos pos, CompoundTag tag) {
        BlockEntity mine = level.getBlockEntity(pos);
        BlockState state = level.getBlockState(pos);
        if (mine == null && state.getBlock() instanceof EntityBlock block && (mine = block.newBlockEntity(pos, state)) != null)
            level.setBlockEntity(mine);
        if (mine != null && tag != null) mine.loadWithComponents(tag, level.registryAccess());
    }

    /** A command typed into chat, tried on the loader's client command tree; false if it doesn't know it. */
    public static boolean clientCommand(String command) {
        try {
            return Hooks.get().clientCommand(command);
        } catch (CommandSyntaxException e) {
            Console.chat(Component.literal(e.getMessage()));
            return true;
        }
    }
}
