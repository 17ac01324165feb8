package dev.weatherupdate.client;

/**
 * The cloud-field uniforms, gathered in one place.
 */
public final class CloudUniforms {

    private CloudUniforms() {}

    private static CloudController clouds() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        return client == null ? null : client.clouds();
    }

    /** The cloud shader texture's GL id, or 0 when there is none yet. */
    public static int cloudTextureId() {
        CloudController clouds = clouds();
        return clouds == null ? 0 : clouds.shaderTexture().glId();
    }

    /** Set when a shader pack had no free sampler slot for the cloud field. */
    private static volatile boolean samplerUnavailable;

    /** Number of active storm decks, 0 when there are no clouds or the sampler was unavailable. */
    public static int deckCount() {
        // An unavailable sampler forces 0 whatever the controller reports.
        if (samplerUnavailable) return 0;
        CloudController clouds = clouds();
        return clouds == null ? 0 : clouds.activeLayerCount();
    }

    /** Marks the sampler as unavailable, logging it the first time. */
    public static void reportSamplerUnavailable(String reason) {
        if (samplerUnavailable) return;
        samplerUnavailable = true;
        dev.weatherupdate.WeatherUpdate.LOGGER.warn(
                "No texture unit left for the cloud field ({}), so this pack keeps its own clouds."
                        + " Storms still drive them through rain strength.",
                reason);
    }

    /** Forgets that the sampler was unavailable. */
    public static void resetSamplerAvailability() {
        samplerUnavailable = false;
    }

    /** Each deck's altitude: the level's cloud height, or 192 without one, plus the deck's offset. */
    public static float[] deckAltitudes() {
        // Always four entries, whatever the active deck count; layer clamps each index.
        float[] out = new float[4];
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        float base = 192.0f;
        if (mc.level != null) {
            float height = mc.level.effects().getCloudHeight();
            // A NaN cloud height keeps the 192 default instead of spreading NaN into every deck.
            if (!Float.isNaN(height)) base = height;
        }
        for (int i = 0; i < 4; i++) {
            out[i] = base + (float) CloudLayers.layer(i).heightOffset();
        }
        return out;
    }

    /** World-space size of one cloud cell, in blocks. */
    public static float cellSize() {
        return dev.weatherupdate.cloud.CloudMask.CELL_SIZE_IN_BLOCKS;
    }

    /** Storm cloud cover at the camera entity's position, 0 without a client or camera entity. */
    public static float coverHere() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (client == null || mc.getCameraEntity() == null) return 0;
        net.minecraft.world.entity.Entity entity = mc.getCameraEntity();
        return (float) client.clouds().stormField()
                .stormCloudCoverAtWorld(entity.getX(), entity.getZ());
    }

    /** Per-deck scroll in blocks, from {@link CloudLayers#layerScrollBlocks(int)}, in one array. */
    public static float[] cloudScroll() {
        float[] out = new float[4];
        // Always four entries, one per profile deck, whether or not that deck is drawn.
        for (int i = 0; i < 4; i++) out[i] = (float) CloudLayers.layerScrollBlocks(i);
        return out;
    }

    /** One period of the shader texture in blocks. */
    public static float period() {
        CloudController clouds = clouds();
        // Without a controller 256 is assumed, giving a period of 3072 blocks.
        int size = clouds == null ? dev.weatherupdate.cloud.CloudMask.DEFAULT_SIZE : clouds.textureSize();
        return size * dev.weatherupdate.cloud.CloudMask.CELL_SIZE_IN_BLOCKS;
    }
}
