// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.memory.MemoryModuleType.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

/** A kind of memory, named by its vanilla id. */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<?> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<?> LOOK_TARGET = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<UUID> LIKED_PLAYER = new MemoryModuleType<>("liked_player");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override public String toString() { return "minecraft:" + name; }
}
