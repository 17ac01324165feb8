// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.Brain.
package net.minecraft.world.entity.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    public void eraseMemory(MemoryModuleType<?> type) {}
}
