// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

/** The client's copy of a level. */
public class ClientLevel extends Level {
    private final DimensionSpecialEffects effects;

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, BiomeSource biomeSource) {
        super(true, dimension, dimensionType, biomeSource);
        this.effects = dimension.equals(Level.NETHER) ? new DimensionSpecialEffects.NetherEffects() : new DimensionSpecialEffects.OverworldEffects();
    }

    public DimensionSpecialEffects effects() { return effects; }
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    /** The sun's angle as a fraction of a turn: 0 at noon (day time 6000), 0.5 at midnight. */
    public float getTimeOfDay(float partialTick) {
        double d = getDayTime() / 24000.0 - 0.25;
        d -= Math.floor(d);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    /** The clouds' colour: white by day, dark at night, greyed by rain and thunder. */
    public Vec3 getCloudColor(float partialTick) {
        float day = Math.max(0.0F, Math.min(1.0F, (float) Math.cos(getTimeOfDay(partialTick) * Math.PI * 2.0) * 2.0F + 0.5F));
        Vec3 c = toGrey(new Vec3(1.0, 1.0, 1.0), getRainLevel(partialTick), 0.6F);
        c = new Vec3(c.x * (day * 0.9F + 0.1F), c.y * (day * 0.9F + 0.1F), c.z * (day * 0.85F + 0.15F));
        return toGrey(c, getThunderLevel(partialTick), 0.2F);
    }

    /** Moves a colour toward its own grey (its luminance times {@code darkness}) by 95% of {@code amount}. */
    private static Vec3 toGrey(Vec3 c, float amount, float darkness) {
        if (amount <= 0.0F) return c;
        double grey = (c.x * 0.3F + c.y * 0.59F + c.z * 0.11F) * darkness, keep = 1.0F - amount * 0.95F;
        return new Vec3(c.x * keep + grey * (1.0F - keep), c.y * keep + grey * (1.0F - keep), c.z * keep + grey * (1.0F - keep));
    }
}
