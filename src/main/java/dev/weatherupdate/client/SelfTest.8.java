package dev.weatherupdate.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.cloud.CloudWind;
import dev.weatherupdate.weather.StormSim;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A self-driving test of the weather renderer and its gameplay effects: it stages the player,
 * logs what the client and the integrated server see, and writes screenshots.
 */
public final class SelfTest {

    private final String script;

    /**
     * Logs the cloud and storm uniforms published to the shader this frame, and the nearest
     * sim cell for comparison.
     */
    private static void logStormUniform() {
        var mc = Minecraft.getInstance();
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        // Nothing is logged unless a world and player are loaded.
        if (client == null || mc.level == null || mc.player == null) return;

        WeatherUpdate.LOGGER.info("[selftest] cloud field: texture={} decks={} period={} cell={}",
                CloudUniforms.cloudTextureId(), CloudUniforms.deckCount(),
                CloudUniforms.period(), CloudUniforms.cellSize());
        // rgba = coverage of each deck in the cloud texture.
        {
            var c = WeatherUpdateClient.instance();
            if (c != null) {
                var t = c.clouds().shaderTexture();
                WeatherUpdate.LOGGER.info("[selftest] deck coverage in the texture: r={} g={} b={} a={}",
                        String.format("%.3f", t.coverageOf(0)),
                        String.format("%.3f", t.coverageOf(1)),
                        String.format("%.3f", t.coverageOf(2)),
                        String.format("%.3f", t.coverageOf(3)));
            }
        }

        int count = StormUniforms.stormCount();
        float[] storms = StormUniforms.storms();
        float[] shapes = StormUniforms.stormShapes();
        // Returning here keeps the reads below from running when nothing is published.
        if (count == 0) {
            WeatherUpdate.LOGGER.info("[selftest] no storms published to the shader");
            return;
        }
        // Each storm takes four packed floats and each shape four more, so indices 0 to 3 are
        // storm[0] and its matrix.
        float cx = storms[0];
        float cz = storms[1];
        float r = storms[2];
        float intensity = storms[3];
        float m00 = shapes[0];
        float m01 = shapes[1];
        float m10 = shapes[2];
        float m11 = shapes[3];
        // The columns of M's inverse are the ellipse's semi-axes.
        double detM = m00 * m11 - m01 * m10;
        // M's inverse is [[m11, -m01], [-m10, m00]] / det, so its column lengths are these hypots
        // over |det|. Example: M = diag(0.01, 0.02) gives det 0.0002, semiAlong 100, semiAcross 50
        // and ratio 2.00. A singular M yields NaN rather than dividing by zero, and the log shows
        // 0 and NaN.
        double semiAlong = detM == 0.0 ? Double.NaN : Math.hypot(m11, m10) / Math.abs(detM);
        double semiAcross = detM == 0.0 ? Double.NaN : Math.hypot(m01, m00) / Math.abs(detM);
        WeatherUpdate.LOGGER.info("[selftest] shader storm[0] of {}: offset={},{} r={} intensity={} M=({},{},{},{}) semiAxes={}x{} ratio={}",
                count,
                Math.round(cx), Math.round(cz),
                Math.round(r), String.format("%.3f", intensity),
                fmt(m00), fmt(m01), fmt(m10), fmt(m11),
                Math.round(semiAlong), Math.round(semiAcross),
                String.format("%.2f", semiAlong / semiAcross));

        // The nearest cell as the sim sees it, to compare with the shader's copy.
        client.sim().cells().stream()
                .min((a, b) -> Double.compare(
                        Math.hypot(a.x() - mc.player.getX(), a.z() - mc.player.getZ()),
                        Math.hypot(b.x() - mc.player.getX(), b.z() - mc.player.getZ())))
                .ifPresent(cell -> WeatherUpdate.LOGGER.info(
                        "[selftest] nearest sim cell: r={} aspect={} heading={} deg semiAxes={}x{}",
                        Math.round(cell.effectiveRadius()),
                        String.format("%.2f", cell.aspect()),
                        Math.round(Math.toDegrees(Math.atan2(cell.velocityZ(), cell.velocityX()))),
                        Math.round(cell.effectiveRadius() * cell.aspect()),
                        Math.round(cell.effectiveRadius() / cell.aspect())));
    }

    /**
     * Puts the player at {@code fraction} of the nearest cell's semi-axis from its centre, either
     * along its direction of travel (downwind) or across it (crosswind), facing the centre.
     */
    private static void teleportToStormEdge(double fraction, boolean alongWind) {
        var mc = Minecraft.getInstance();
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        // There is nothing to stage without a client and a player.
        if (client == null || mc.player == null) return;
        var cell = client.sim().nearest(mc.player.getX(), mc.player.getZ());
        if (cell == null) {
            WeatherUpdate.LOGGER.warn("[selftest] no storm to stage against");
            return;
        }
        double speed = Math.hypot(cell.velocityX(), cell.velocityZ());
        // A cell slower than 1e-6 has no usable heading, so staging falls back to +X instead of
        // dividing by zero.
        double cos = speed > 1e-6 ? cell.velocityX() / speed : 1;
        double sin = speed > 1e-6 ? cell.velocityZ() / speed : 0;
        // Crosswind is the heading turned 90 degrees, (-sin, cos). A heading of (1, 0) stages
        // along (0, 1).
        double dirX = alongWind ? cos : -sin;
        double dirZ = alongWind ? sin : cos;
        // The along-wind semi-axis is radius times aspect and the cross-wind one is radius over
        // aspect. For r=100 and aspect 2 these are 200 and 50 blocks.
        double semi = alongWind ? cell.effectiveRadius() * cell.aspect() : cell.effectiveRadius() / cell.aspect();

        double x = cell.x() + dirX * semi * fraction;
        double z = cell.z() + dirZ * semi * fraction;
        // Face the storm centre.
        double dx = cell.x() - x;
        double dz = cell.z() - z;
        // Minecraft yaw 0 faces +Z and 90 faces -X, which atan2(-dx, dz) reproduces. A centre due
        // +Z gives 0, and a centre due -X gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        WeatherUpdate.LOGGER.info(
                "[selftest] staging {} at {} blocks from the storm centre (semi={})",
                alongWind ? "downwind" : "crosswind", Math.round(semi * fraction), Math.round(semi));
        // The position is rounded to whole blocks at a fixed y=140. Pitch -25 tilts the view
        // upward toward the sky.
        teleport((int) Math.round(x), 140.0, (int) Math.round(z), yaw, -25);
    }

    private static String fmt(float v) {
        return String.format("%.6f", v);
    }

    private static void logSky() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        // There is nothing to log before the client and player exist.
        if (client == null || mc.player == null) return;
        WeatherUpdate.LOGGER.info("[selftest] seed={} tick={} storms={} fieldHash={} textureHash={} at {},{}",
                client.sim().seed(),
                client.sim().tick(),
                client.sim().cells().size(),
                Long.toHexString(client.clouds().fieldHash()),
                Long.toHexString(client.clouds().textureHash()),
                Math.round(mc.player.getX()), Math.round(mc.player.getZ()));
        // The layers may only scroll less than one 12-block cell, and the field must advance
        // exactly as the wind arithmetic says.
        WeatherUpdate.LOGGER.info("[selftest] layer scroll {} blocks (must stay under 12), field advanced {} cells",
                String.format("%.3f", CloudLayers.layerScrollBlocks()),
                CloudWind.cells(CloudWind.offsetBlocks(
                        client.sim().tick(), client.sim().tuning().cloudDrift, client.sim().tuning().timeScale)));
    }

    /** Builds a stone platform at y=150 with cauldrons, farmland and fire to watch the weather act on. */
    private static void buildRig(int originX) {
        // Load the chunks first, so the commands below land in loaded chunks.
        run(String.format("/forceload add %d -16 %d 16", originX - 16, originX + 16));
        // The platform spans x-3 to x+12. It carries the cauldrons, the fire at x+12, and the
        // farmland that replaces its block at x+10.
        run(String.format("/fill %d 150 -3 %d 150 3 minecraft:stone", originX - 3, originX + 12));
        // Empty cauldrons for rain to fill, farmland for it to moisten and a fire for it to put out.
        run(String.format("/fill %d 151 0 %d 151 0 minecraft:cauldron", originX + 2, originX + 8));
        run(String.format("/setblock %d 150 0 minecraft:dirt", originX + 10));
        run(String.format("/setblock %d 150 0 minecraft:farmland", originX + 10));
        run(String.format("/setblock %d 151 0 minecraft:fire", originX + 12));
    }

    /** Reads the rigs' gameplay outcomes on the server thread. */
    private static void logRig() {
        // Only a singleplayer game has an integrated server whose world can be read.
        var server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) {
            WeatherUpdate.LOGGER.warn("[selftest] no integrated server; cannot read gameplay state");
            return;
        }
        // Block state belongs to the server thread, so the reads are queued there. These lines
        // reach the log after this method returns.
        server.execute(() -> {
            var level = server.overworld();
            // These origins must match the ones the rigs were built at.
            for (int originX : new int[]{0, 3000}) {
                // Counted from the world itself.
                int filled = 0;
                // x+2 to x+8 covers the seven cauldrons buildRig places, hence the "/7" below.
                for (int x = originX + 2; x <= originX + 8; x++) {
                    BlockState s = level.getBlockState(new BlockPos(x, 151, 0));
                    if (s.getBlock() == net.minecraft.world.level.block.Blocks.WATER_CAULDRON) filled++;
                }
                BlockPos farmPos = new BlockPos(originX + 10, 150, 0);
                BlockPos firePos = new BlockPos(originX + 12, 151, 0);
                // An open-sky spot on the platform.
                BlockPos skyPos = new BlockPos(originX, 151, 0);
                BlockState farm = level.getBlockState(farmPos);
                // Precipitation is sampled at the top of the first cauldron's column, where rain
                // would land.
                var top = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                        new BlockPos(originX + 2, 151, 0));
                WeatherUpdate.LOGGER.info("[selftest] rig x={} precipAt(y={})={} ",
                        originX, top.getY(), level.getBiome(top).value().getPrecipitationAt(top));
                WeatherUpdate.LOGGER.info("[selftest] rig x={} isRainingAt={} cauldronsFilled={}/7 fire={} farmlandMoisture={}",
                        originX,
                        level.isRainingAt(skyPos),
                        filled,
                        name(level.getBlockState(firePos)),
                        farm.hasProperty(FarmBlock.MOISTURE) ? farm.getValue(FarmBlock.MOISTURE) : "n/a");
            }
        });
    }

    private static String name(BlockState state) {
        // This logs the registry id, such as minecraft:fire, or minecraft:air once the fire is
        // out.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /** Logs the camera height and the client's rain and thunder levels. */
    private static void logRain() {
        var mc = Minecraft.getInstance();
        var camera = mc.getCameraEntity();
        // The camera entity can be missing while no world is loaded.
        if (mc.level == null || camera == null) {
            return;
        }
        WeatherUpdate.LOGGER.info("[selftest] y={} rainLevel={} thunderLevel={}",
                String.format("%.1f", camera.getY()),
                String.format("%.4f", mc.level.getRainLevel(1.0F)),
                String.format("%.4f", mc.level.getThunderLevel(1.0F)));
    }

    /**
     * Logs the view, the rain level, the renderer's pending flips (which must be 0) and whether
     * the drawn cloud texture matches the weather field.
     */
    private static void logWalk() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        if (client == null || mc.player == null) return;
        // pendingFlips is read once so the number logged and the OK test see the same value.
        int pending = client.clouds().pendingFlips();
        WeatherUpdate.LOGGER.info("[selftest] yaw={} pitch={} rainLevel={}",
                String.format("%.0f", mc.player.getYRot()),
                String.format("%.0f", mc.player.getXRot()),
                mc.level == null ? "-" : String.format("%.5f", mc.level.getRainLevel(1.0F)));
        WeatherUpdate.LOGGER.info("[selftest] x={} z={} pendingFlips={} {} fieldHash={} textureHash={} {}",
                Math.round(mc.player.getX()), Math.round(mc.player.getZ()),
                pending,
                pending == 0 ? "OK" : "*** SKY IS REACTING TO THE CAMERA ***",
                Long.toHexString(client.clouds().fieldHash()),
                Long.toHexString(client.clouds().textureHash()),
                client.clouds().fieldHash() == client.clouds().textureHash()
                        ? "(drawn sky == weather)" : "(DRAWN SKY DIFFERS FROM WEATHER)");
    }

    /** Compares the drawn cloud scroll against the wind offset computed from the tick count. */
    private static void logWrap() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        if (client == null || mc.player == null) return;
        StormSim sim = client.sim();
        // The reference offset the drawn clouds must match.
        double windOffset = CloudWind.offsetBlocks(sim.tick(), sim.tuning().cloudDrift, sim.tuning().timeScale);
        var cell = sim.nearest(mc.player.getX(), mc.player.getZ());
        // This is the scroll within the current 12-block cell and should stay below 12.
        double tickExact = CloudLayers.layerScrollBlocks();
        // Scroll within the current cell plus the whole cells the built layers have drifted.
        double tickExact0 = tickExact + client.clouds().builtDriftCells(0) * 12.0F;
        WeatherUpdate.LOGGER.info("[selftest] EXACT tick={} windOffset={} apparentOffset={} error={} stormResidual={}",
                sim.tick(),
                String.format("%10.3f", windOffset),
                String.format("%10.3f", tickExact0),
                String.format("%8.5f", tickExact0 - windOffset),
                String.format("%7.3f", tickExact - client.clouds().stormField().drawOffset()));
        WeatherUpdate.LOGGER.info(
                "[selftest] tick={} translate={} builtDrift={} rawSubCell={} fieldCells={} textureHash={} storm={} cover={}",
                sim.tick(),
                String.format("%7.3f", CloudLayers.layerScrollBlocks()),
                client.clouds().builtDriftCells(0),
                String.format("%6.3f", CloudWind.subCellBlocks(windOffset)),
                CloudWind.cells(windOffset),
                Long.toHexString(client.clouds().textureHash()),
                cell == null ? "-" : Math.round(cell.x()) + "," + Math.round(cell.z()),
                String.format("%.3f", client.clouds().stormField()
                        .stormCloudCoverAtWorld(mc.player.getX(), mc.player.getZ())));
    }

    /**
     * Logs the rain state at the player, and how much of the ring around the nearest cell at the
     * player's distance each gate leaves without rain.
     */
    private static void logStormEdge() {
        var client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        if (client == null || mc.player == null || mc.level == null) return;
        {
            double x = mc.player.getX();
            double z = mc.player.getZ();
            var cell = client.sim().nearest(x, z);
            // The single-cell gate, logged beside the cover gate for comparison.
            boolean oldGate = client.clouds().stormField().stormCloudAtWorld(x, z);
            WeatherUpdate.LOGGER.info("[selftest] fps={} while rendering rain", mc.getFps());
            WeatherUpdate.LOGGER.info(
                    "[selftest] at {},{} distance={} intensity={} cover={} rainLevel={} thunder={}  [single-cell gate would have said: {}]",
                    Math.round(x), Math.round(z),
                    cell == null ? "-" : Math.round(Math.hypot(x - cell.x(), z - cell.z())),
                    String.format("%.3f", client.sim().sample(x, z).intensity()),
                    String.format("%.3f", client.clouds().stormField().stormCloudCoverAtWorld(x, z)),
                    String.format("%.4f", mc.level.getRainLevel(1.0F)),
                    String.format("%.4f", mc.level.getThunderLevel(1.0F)),
                    oldGate ? "rain" : "NO RAIN AT ALL");

            if (cell != null) {
                double d = Math.hypot(x - cell.x(), z - cell.z());
                // 180 samples put one test every 2 degrees around the ring at the player's
                // distance.
                int dryOld = 0, dryNew = 0, n = 180;
                for (int i = 0; i < n; i++) {
                    double a = Math.PI * 2 * i / n;
                    double sx = cell.x() + Math.cos(a) * d;
                    double sz = cell.z() + Math.sin(a) * d;
                    if (!client.clouds().stormField().stormCloudAtWorld(sx, sz)) dryOld++;
                    // A cover of zero or below counts as dry.
                    if (client.clouds().stormField().stormCloudCoverAtWorld(sx, sz) <= 0) dryNew++;
                }
                WeatherUpdate.LOGGER.info("[selftest]   all the way round at this distance: single-cell gate leaves {}% of positions with no rain, cover gate leaves {}%",
                        100 * dryOld / n, 100 * dryNew / n);
            }
        }
    }

    private static void run(String command) {
        var player = Minecraft.getInstance().player;
        if (player == null) return;
        // sendCommand takes the command without its slash, so a leading one is stripped and both
        // forms work.
        player.connection.sendCommand(command.startsWith("/") ? command.substring(1) : command);
    }

    private static void teleport(double x, double y, double z) {
        // Yaw and pitch 0 face +Z with a level view.
        teleport(x, y, z, 0, 0);
    }

    private static void teleport(double x, double y, double z, float yaw, float pitch) {
        run(String.format("/tp @s %.1f %.1f %.1f %.1f %.1f", x, y, z, yaw, pitch));
    }

    private void capture(String label) {
        var mc = Minecraft.getInstance();
        try {
            Path dir = mc.gameDirectory.toPath().resolve("screenshots");
            Files.createDirectories(dir);
            // The file name combines the script and label, so each step of a script gets its own
            // file.
            Path file = dir.resolve("selftest-" + script + "-" + label + ".png");
            // try-with-resources frees the image's native memory even when writing fails.
            try (NativeImage image = takeScreenshot(mc)) {
                image.writeToFile(file);
            }
            WeatherUpdate.LOGGER.info("[selftest] wrote {}", file);
        } catch (IOException | RuntimeException e) {
            WeatherUpdate.LOGGER.error("[selftest] could not write screenshot '{}'", label, e);
        }
    }

    /** Reads the main render target's colour buffer into an image, flipped upright. */
    private static NativeImage takeScreenshot(Minecraft mc) {
        var target = mc.getMainRenderTarget();
        // The image is sized to the main render target, so the capture covers the whole frame.
        var image = new NativeImage(target.width, target.height, false);
        RenderSystem.bindTexture(target.getColorTextureId());
        image.downloadTexture(0, true);
        // GL returns rows bottom-up, so the image is flipped to be upright.
        image.flipY();
        return image;
    }

}
