// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: inventory (the main hand is the selected hotbar slot), abilities, game mode, open menu and
 * permission level. Players are moved by their client: only the client's player travels; a flying one has no gravity.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int permissionLevel;
    private boolean creative, spectator;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }
    /** A standing player's eye height in the real game. */
    @Override public float getEyeHeight() { return 1.62F; }
    public Abilities getAbilities() { return abilities; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }
    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    /** Throws a stack from the eyes the way the player looks (server side adds it to the level); null if empty. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.pickupDelay = 40;
        double yaw = Math.toRadians(getYRot()), pitch = Math.toRadians(getXRot());
        item.setDeltaMovement(-Math.sin(yaw) * Math.cos(pitch) * 0.3, -Math.sin(pitch) * 0.3 + 0.1, Math.cos(yaw) * Math.cos(pitch) * 0.3);
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    // --- Game mode and permissions ---
    public boolean isCreative() { return creative; }
    @Override public boolean isSpectator() { return spectator; }
    /** Sets the game mode as two flags (survival and adventure: both false) with the abilities the real modes give. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        abilities.instabuild = creative;
        abilities.mayfly = abilities.invulnerable = creative || spectator;
        abilities.flying = spectator || creative && abilities.flying;
    }
    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    // --- Menus, damage, movement ---
    public void closeContainer() { containerMenu = inventoryMenu; }
    @Override
    public boolean hurt(DamageSource source, float amount) { return !abilities.invulnerable && super.hurt(source, amount); }
    @Override protected void travel() { if (level().isClientSide) super.travel(); }
    @Override protected double getDefaultGravity() { return abilities.flying ? 0.0 : super.getDefaultGravity(); }
    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }
}
