// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.memory.MemoryModuleType.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<?> WALK_TARGET = null;
    public static final MemoryModuleType<?> LOOK_TARGET = null;
    public static final MemoryModuleType<UUID> LIKED_PLAYER = null;
}
