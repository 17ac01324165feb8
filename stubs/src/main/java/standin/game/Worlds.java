// Stand-in for Minecraft's world creation: the integrated server's levels (a flat overworld and nether),
// their biome layout, the data-driven registries (biomes, damage types) and tags, and the client's copy
// of a level.
package standin.game;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.class_3218;
import net.minecraft.class_638;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Worlds {
    private static final Logger LOGGER = LoggerFactory.getLogger("Worlds");
    /** Vanilla's overworld and nether build ranges. */
    private static final DimensionType OVERWORLD_TYPE = new DimensionType(true, false, -64, 384);
    private static final DimensionType NETHER_TYPE = new DimensionType(false, true, 0, 256);
    /** The overworld's grass top; spawn stands on it. */
    private static final int SURFACE = 63;
    /** The client's copy of the biome registry (the real client gets the server's through the network). */
    private static final Registry<Biome> CLIENT_BIOMES = registerBiomes(new MappedRegistry<>(Registries.BIOME));

    private Worlds() {
    }

    /**
     * A new single-player server: its data (damage types from {@code data/<ns>/damage_type/*.json} on the
     * thread's context class loader, plus the vanilla ones in code; biomes; tags), the overworld and the
     * nether as {@link class_3218}s, and the spawn at (0, SURFACE + 1, 0). The vanilla commands are
     * already in its dispatcher; the loader's command registration comes after.
     */
    public static IntegratedServer createServer(Path gameDir, long seed) {
        IntegratedServer server = new IntegratedServer(gameDir);
        loadDamageTypes(server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE));
        Registry<Biome> biomes = registerBiomes(server.registryAccess().registryOrThrow(Registries.BIOME));
        // #minecraft:crops as vanilla's tag lists it, for the crop blocks the stand-in has.
        for (String crop : List.of("wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem", "torchflower_crop", "pitcher_crop"))
            BuiltInRegistries.BLOCK.getHolder(ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(crop)))
                    .ifPresent(block -> block.bindTags(List.of(BlockTags.CROPS)));
        ServerLevel overworld = new class_3218(server, Level.OVERWORLD, OVERWORLD_TYPE, new FlatGenerator(biomeSource(biomes, Level.OVERWORLD),
                new Layer(SURFACE - 4, SURFACE - 4, Blocks.BEDROCK), new Layer(SURFACE - 3, SURFACE - 1, Blocks.DIRT), new Layer(SURFACE, SURFACE, Blocks.GRASS_BLOCK)), seed);
        ServerLevel nether = new class_3218(server, Level.NETHER, NETHER_TYPE, new FlatGenerator(biomeSource(biomes, Level.NETHER),
                new Layer(0, 0, Blocks.BEDROCK), new Layer(1, 31, Blocks.NETHERRACK), new Layer(127, 127, Blocks.BEDROCK)), seed);
        server.addLevel(overworld);
        server.addLevel(nether);
        overworld.setDefaultSpawnPos(new BlockPos(0, SURFACE + 1, 0));
        LOGGER.info("Created the world (seed {}) in {}", seed, gameDir);
        return server;
    }

    /** The client's copy of a dimension: its dimension type and the same biome layout. */
    public static ClientLevel clientLevel(ResourceKey<Level> dimension) {
        return new class_638(dimension, dimension == Level.NETHER ? NETHER_TYPE : OVERWORLD_TYPE, biomeSource(CLIENT_BIOMES, dimension));
    }

    // --- Biomes ---
    /** The biomes with their vanilla base temperature and precipitation; the ocean is in #minecraft:is_ocean. */
    private static Registry<Biome> registerBiomes(Registry<Biome> biomes) {
        biome(biomes, "plains", new Biome(true, 0.8F));
        biome(biomes, "ocean", new Biome(true, 0.5F)).bindTags(List.of(BiomeTags.IS_OCEAN));
        biome(biomes, "desert", new Biome(false, 2.0F));
        biome(biomes, "snowy_plains", new Biome(true, 0.0F));
        biome(biomes, "nether_wastes", new Biome(false, 2.0F));
        return biomes;
    }

    private static Holder.Reference<Biome> biome(Registry<Biome> biomes, String name, Biome biome) {
        return Registry.registerForHolder(biomes, ResourceLocation.withDefaultNamespace(name), biome);
    }

    private static Holder<Biome> biome(Registry<Biome> biomes, String name) {
        return biomes.getHolderOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)));
    }

    /**
     * The biome layout, the same at every height. The nether is nether wastes. The overworld lies in
     * bands around spawn: west of x = -2048 is ocean (a cyclone's 2400-block ocean fetch holds from
     * x = -4448 on); north of z = -2048 (and east of x = -2048) are snowy plains where x < 1024 and desert
     * where x >= 1024; the rest, with spawn and the ground east and south of it, is plains. So all four
     * occur within 2300 blocks of spawn.
     */
    private static BiomeSource biomeSource(Registry<Biome> biomes, ResourceKey<Level> dimension) {
        Holder<Biome> nether = biome(biomes, "nether_wastes"), plains = biome(biomes, "plains"), ocean = biome(biomes, "ocean"),
                desert = biome(biomes, "desert"), snowy = biome(biomes, "snowy_plains");
        boolean isNether = dimension == Level.NETHER;
        return new BiomeSource() {
            @Override
            public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
                int x = quartX << 2, z = quartZ << 2;
                return isNether ? nether : x < -2048 ? ocean : z >= -2048 ? plains : x < 1024 ? snowy : desert;
            }
        };
    }

    // --- The flat world ---
    /** Blocks from {@code fromY} to {@code toY} (inclusive) of one kind. */
    private record Layer(int fromY, int toY, Block block) {}

    /** The same column everywhere, made of layers; the rest is air. */
    private static final class FlatGenerator extends ChunkGenerator {
        private final Layer[] layers;

        FlatGenerator(BiomeSource biomeSource, Layer... layers) {
            super(biomeSource);
            this.layers = layers;
        }

        /** The first free Y above the top layer (every heightmap type counts these solid blocks). */
        @Override
        public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
            return layers[layers.length - 1].toY() + 1;
        }

        @Override
        public void fillChunk(LevelChunk chunk) {
            int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
            for (Layer layer : layers) {
                BlockState state = layer.block().defaultBlockState();
                for (int y = layer.fromY(); y <= layer.toY(); y++)
                    for (int x = 0; x < 16; x++)
                        for (int z = 0; z < 16; z++) chunk.setBlockState(new BlockPos(x0 + x, y, z0 + z), state);
            }
        }
    }

    // --- Data-driven registries ---
    /**
     * Every {@code data/<namespace>/damage_type/<name>.json} on the class path (directories and jars)
     * as {@code <namespace>:<name>}; then vanilla's damage types the mod and the game use, whose data
     * files are not available here, with vanilla's values (message id, exhaustion).
     */
    private static void loadDamageTypes(Registry<DamageType> registry) {
        dataFiles("damage_type").forEach((id, json) -> Registry.register(registry, id,
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        Map.of(DamageTypes.LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F),
                ResourceKey.<DamageType>create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("generic")), new DamageType("generic", 0.0F))
                .forEach((key, type) -> {
                    if (!registry.containsKey(key.location())) registry.register(key, type);
                });
    }

    /** The JSON files of a data-driven registry on the context class path, by id (the first found wins). */
    private static Map<ResourceLocation, JsonObject> dataFiles(String registry) {
        Map<ResourceLocation, JsonObject> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (!"jar".equals(uri.getScheme())) {
                    scan(Path.of(uri), registry, found);
                } else {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                        scan(jar.getPath("data"), registry, found);
                    } catch (FileSystemAlreadyExistsException e) {
                        scan(FileSystems.getFileSystem(uri).getPath("data"), registry, found);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't read the data files of " + registry, e);
        }
        return found;
    }

    private static void scan(Path data, String registry, Map<ResourceLocation, JsonObject> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path dir = namespace.resolve(registry);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : files.filter(f -> f.getFileName().toString().endsWith(".json")).toList()) {
                        String name = file.getFileName().toString();
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                name.substring(0, name.length() - 5));
                        try (Reader reader = Files.newBufferedReader(file)) {
                            found.putIfAbsent(id, new JsonParser().parse(reader).getAsJsonObject());
                        }
                    }
                }
            }
        }
    }
}
