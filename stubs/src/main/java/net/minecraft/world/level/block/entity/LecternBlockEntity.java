// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.LecternBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.state.BlockState;

/** Holds one book, open at page 0. */
public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.LECTERN, pos, state);
    }
    public ItemStack getBook() { return book; }
    public void setBook(ItemStack stack) {
        book = stack;
        setChanged();
    }
    /** Vanilla's page signal at page 0: 15 for a one-page book, else 1. */
    public int getRedstoneSignal() {
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        // Only written-book pages are counted here. 1.21.1 also counts a writable book's pages, so
        // a writable book with several pages gives 1 there but 15 here.
        int pages = content == null ? 1 : content.pages().size();
        return book.isEmpty() ? 0 : pages > 1 ? 1 : 15;
    }
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        book = tag.contains("Book") ? ItemStack.parse(registries, tag.getCompound("Book")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
    }
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (!book.isEmpty()) tag.put("Book", book.save(registries, new CompoundTag()));
    }
}
