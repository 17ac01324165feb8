// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LightningBolt.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A bolt with the real lifetime (2 ticks, then 1 to 3 flashes that each may linger up to 10 ticks).
 * On its first server tick it strikes the lightning rod it stands on. It sets no fire and hurts no one.
 */
public class LightningBolt extends Entity {
    private static final Logger LOGGER = LoggerFactory.getLogger("LightningBolt");
    private int life = 2;
    private int flashes;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        flashes = random.nextInt(3) + 1;
    }

    /** The block the bolt strikes: the one just under its position. */
    public BlockPos getStrikePosition() { return BlockPos.containing(getX(), getY() - 1.0E-6, getZ()); }

    @Override
    public void tick() {
        super.tick();
        if (life == 2 && !level().isClientSide) {
            BlockPos pos = getStrikePosition();
            LOGGER.info("Lightning strikes {}", pos);
            BlockState state = level().getBlockState(pos);
            if (state.getBlock() instanceof LightningRodBlock rod) rod.onLightningStrike(state, level(), pos);
        }
        life--;
        if (life < 0) {
            if (flashes == 0) discard();
            else if (life < -random.nextInt(10)) {
                flashes--;
                life = 1;
            }
        }
    }
}
