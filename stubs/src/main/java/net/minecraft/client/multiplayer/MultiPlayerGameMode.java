// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.MultiPlayerGameMode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/** The player's clicks, carried out by the server, whose answer comes back. */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) { this.connection = connection; }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) { return connection.server().interact(target, hand); }
    /**
     * The block's use is first carried out on the client's level with the client's copy of the held item,
     * as the game predicts it (item uses are left to the server); then the server carries it out.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        ItemInteractionResult used = state.useItemOn(player.getItemInHand(hand), player.level(), player, hand, hit);
        if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND)
            state.useWithoutItem(player.level(), player, hit);
        return connection.server().useItemOn(hand, hit);
    }
}
