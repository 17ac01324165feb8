// Stand-in for NeoForge's net.neoforged.neoforge.event.AddPackFindersEvent.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod bus, once per pack type when its pack repository is built. */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    /** The packs added for this event's pack type; the launcher makes each from the folder {@code location.path} of mod {@code location.namespace}. */
    public final List<BuiltInPack> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    /** Like NeoForge, ignores a pack of another type than this event's. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (packType == this.packType) {
            packs.add(new BuiltInPack(packLocation, packNameDisplay, packSource, alwaysActive, packPosition));
        }
    }

    public record BuiltInPack(ResourceLocation location, Component name, PackSource source, boolean alwaysActive,
            Pack.Position position) {
    }
}
