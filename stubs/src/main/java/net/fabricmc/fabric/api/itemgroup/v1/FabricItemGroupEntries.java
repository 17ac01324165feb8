// Stand-in for Fabric API's net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ItemLike;

/** A creative tab's entries being built. */
public class FabricItemGroupEntries {
    /** What the listeners added to the tab, in order. */
    public final List<ItemLike> entries = new ArrayList<>();

    /** {@code CreativeModeTab.Output.accept(ItemLike)}. */
    public void method_45421(ItemLike item) {
        entries.add(item);
    }
}
