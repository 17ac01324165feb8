/*
 * Builds two Brigadier client command trees, /weatherupdate for tuning and debugging and /weather
 * for players, and registers them through the Fabric client command event. Almost every action
 * goes through withClient, which reads the supplier stored by register on each run and refuses
 * with a message until both the client and the local player exist. Spawn, bring, tornado and clear
 * build a WeatherCommandPayload from the player's position, hand it to WeatherCommands.request and
 * echo the text it returns. Other replies come as strings or lists of strings from
 * WeatherCommands, PlayerWeatherCommands or ShaderCompat, and reply sends each one as separate
 * feedback.
 */
package dev.weatherupdate.fabric;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.weatherupdate.client.PlayerWeatherCommands;
import dev.weatherupdate.client.ShaderCompat;
import dev.weatherupdate.client.WeatherCommands;
import dev.weatherupdate.client.WeatherUpdateClient;
import dev.weatherupdate.net.WeatherCommandPayload;
import dev.weatherupdate.weather.Presets;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.TornadoScale;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2172;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * The client-side command trees: {@code /weatherupdate} (tuning the clouds and simulation) and
 * {@code /weather} (the player-facing weather controls).
 */
public final class WeatherUpdateFabricCommands {

    private WeatherUpdateFabricCommands() {}

    /**
     * These keys only feed tab completion for /weatherupdate set; the setting argument accepts any
     * word, so checking the key is left to WeatherCommands.set.
     */
    private static final String[] TUNING_KEYS = {"coverage", "cloudcover", "overhang", "core",
            "curve", "size", "transition", "drift", "speed", "elongation", "timescale", "layers"};

    /**
     * Suggests the storm type names in lower case, and spawnNamed matches ignoring case, so both
     * "blizzard" and "BLIZZARD" resolve.
     */
    private static final SuggestionProvider<FabricClientCommandSource> STORM_TYPES = (ctx, b) ->
            class_2172.method_9264(Arrays.stream(StormType.values()).map(t -> t.name().toLowerCase()), b);
    /**
     * Tornado scale names in lower case; tornado() also compares ignoring case, so a suggested
     * name always matches its constant.
     */
    private static final SuggestionProvider<FabricClientCommandSource> TORNADO_SCALES = (ctx, b) ->
            class_2172.method_9264(Arrays.stream(TornadoScale.values()).map(t -> t.name().toLowerCase()), b);
    private static final SuggestionProvider<FabricClientCommandSource> SETTINGS = (ctx, b) ->
            class_2172.method_9253(TUNING_KEYS, b);

    /** Resolves the live {@link WeatherUpdateClient} — null until the client exists. */
    private static Supplier<WeatherUpdateClient> clientSupplier = () -> null;

    /** Called once from the client initializer, before the client is created. */
    static void register(Supplier<WeatherUpdateClient> supplier) {
        // Stored before the commands can run, and read afresh on every execution, so a client that
        // appears after registration is picked up without re-registering anything.
        clientSupplier = supplier;
        // Both trees are added to whatever dispatcher the event supplies, each time the event
        // fires.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
            dispatcher.register(root("weatherupdate"));
            dispatcher.register(weather());
        });
    }

    // /weatherupdate — tune the clouds and simulation.

    private static LiteralArgumentBuilder<FabricClientCommandSource> root(String name) {
        // Bare /weatherupdate and /weatherupdate set without arguments both show info; hurricane
        // and cyclone both spawn CYCLONE, squall spawns SQUALL_SEGMENT, and tornado with no scale
        // falls back to "ef3".
        return ClientCommandManager.literal(name)
                .executes(c -> info(c.getSource()))
                .then(ClientCommandManager.literal("storms")
                        .executes(c -> withClient(c.getSource(), client -> {
                            // listStorms gets the simulation and the player's position and returns
                            // lines, each sent as its own feedback message.
                            for (String line : WeatherCommands.listStorms(client.sim(), position()))
                                reply(c.getSource(), line);
                            return 1;
                        })))
                .then(ClientCommandManager.literal("bring")
                        .executes(c -> withClient(c.getSource(), client -> {
                            // Only two of the position's three components, field_1352 and
                            // field_1350, go into the payload; the third is dropped.
                            class_243 pos = position();
                            reply(c.getSource(), WeatherCommands.request(
                                    WeatherCommandPayload.bring(pos.field_1352, pos.field_1350)));
                            return 1;
                        })))
                .then(ClientCommandManager.literal("shaderoverride")
                        .executes(c -> withClient(c.getSource(), client -> {
                            // The client object is unused here, but going through withClient still
                            // blocks the command until a world is loaded.
                            reply(c.getSource(), ShaderCompat.useOurClouds());
                            return 1;
                        })))
                .then(ClientCommandManager.literal("clear")
                        .executes(c -> withClient(c.getSource(), client -> {
                            reply(c.getSource(), WeatherCommands.request(WeatherCommandPayload.clear()));
                            return 1;
                        })))
                .then(ClientCommandManager.literal("spawn")
                        .executes(c -> spawn(c.getSource(), StormType.THUNDERSTORM))
                        .then(ClientCommandManager.argument("type", StringArgumentType.word())
                                .suggests(STORM_TYPES)
                                .executes(c -> spawnNamed(c.getSource(), StringArgumentType.getString(c, "type")))))
                .then(ClientCommandManager.literal("blizzard").executes(
                        c -> spawn(c.getSource(), StormType.BLIZZARD)))
                .then(ClientCommandManager.literal("sandstorm").executes(
                        c -> spawn(c.getSource(), StormType.SANDSTORM)))
                .then(ClientCommandManager.literal("hurricane").executes(
                        c -> spawn(c.getSource(), StormType.CYCLONE)))
                .then(ClientCommandManager.literal("cyclone").executes(
                        c -> spawn(c.getSource(), StormType.CYCLONE)))
                .then(ClientCommandManager.literal("squall").executes(
                        c -> spawn(c.getSource(), StormType.SQUALL_SEGMENT)))
                // Tornadoes default to EF3.
                .then(ClientCommandManager.literal("tornado")
                        .executes(c -> tornado(c.getSource(), "ef3"))
                        .then(ClientCommandManager.argument("scale", StringArgumentType.word())
                                .suggests(TORNADO_SCALES)
                                .executes(c -> tornado(c.getSource(),
                                        StringArgumentType.getString(c, "scale")))))
                .then(ClientCommandManager.literal("reset")
                        .executes(c -> withClient(c.getSource(), client -> {
                            // Reset ignores the client instance too; withClient only serves as the
                            // world-loaded check.
                            reply(c.getSource(), WeatherCommands.reset());
                            return 1;
                        })))
                .then(ClientCommandManager.literal("set")
                        .executes(c -> info(c.getSource()))
                        .then(ClientCommandManager.argument("setting", StringArgumentType.word())
                                .suggests(SETTINGS)
                                .then(ClientCommandManager.argument("value", DoubleArgumentType.doubleArg())
                                        .executes(c -> set(c.getSource(),
                                                StringArgumentType.getString(c, "setting"),
                                                DoubleArgumentType.getDouble(c, "value")))))
                );
    }

    // /weather — the player-facing commands, shaped like vanilla's /weather.

    private static LiteralArgumentBuilder<FabricClientCommandSource> weather() {
        // Bare /weather reports conditions at the player. The clear, rain and thunder forms accept
        // an optional integer duration of at least 0, and that form runs the same action as the
        // plain one. Forecast also passes a time value read from the client world through
        // method_8510.
        LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommandManager.literal("weather")
                .executes(c -> lines(c.getSource(), client ->
                        PlayerWeatherCommands.here(client.sim(), position())))
                .then(ClientCommandManager.literal("help").executes(c -> {
                    // Help does not go through withClient, so it works even before a world is
                    // loaded.
                    for (String line : PlayerWeatherCommands.help())
                        reply(c.getSource(), line);
                    return 1;
                }))
                .then(ClientCommandManager.literal("forecast").executes(c -> lines(c.getSource(), client ->
                        PlayerWeatherCommands.forecast(
                                client.sim(), position(), class_310.method_1551().field_1687.method_8510()))))
                .then(ClientCommandManager.literal("nearby").executes(c -> lines(c.getSource(), client ->
                        PlayerWeatherCommands.nearby(client.sim(), position()))))
                .then(ClientCommandManager.literal("default").executes(c -> withClient(c.getSource(), client -> {
                    // Same effect as /weatherupdate reset.
                    reply(c.getSource(), WeatherCommands.reset());
                    return 1;
                })))
                .then(ClientCommandManager.literal("clear")
                        .executes(c -> clearAll(c.getSource()))
                        .then(ClientCommandManager.argument("duration", IntegerArgumentType.integer(0))
                                .executes(c -> durationIgnored(c.getSource(), clearAll(c.getSource())))))
                .then(ClientCommandManager.literal("rain")
                        .executes(c -> spawn(c.getSource(), StormType.SHOWER))
                        .then(ClientCommandManager.argument("duration", IntegerArgumentType.integer(0))
                                .executes(c -> durationIgnored(c.getSource(),
                                        spawn(c.getSource(), StormType.SHOWER)))))
                .then(ClientCommandManager.literal("thunder")
                        .executes(c -> spawn(c.getSource(), StormType.THUNDERSTORM))
                        .then(ClientCommandManager.argument("duration", IntegerArgumentType.integer(0))
                                .executes(c -> durationIgnored(c.getSource(),
                                        spawn(c.getSource(), StormType.THUNDERSTORM)))));

        // Builds the set subtree from Presets.settings(). Each setting gets a literal node, and
        // under it one literal per listed word, a "default" literal and a free single-word value
        // argument. Brigadier prefers a matching literal over an argument, so a listed word
        // resolves to its literal and any other word falls through to the value argument; both
        // routes call apply(setting, word) with the typed string.
        var set = ClientCommandManager.literal("set")
                .executes(c -> lines(c.getSource(), client ->
                        PlayerWeatherCommands.listSettings(client.sim())));
        // The loop variable is a fresh, effectively final binding on each iteration, so every
        // lambda built here captures its own setting.
        for (var setting : Presets.settings()) {
            var node = ClientCommandManager.literal(setting.name())
                    .executes(c -> lines(c.getSource(), client ->
                            PlayerWeatherCommands.describeSetting(client.sim(), setting)));
            for (String word : setting.words()) {
                node = node.then(ClientCommandManager.literal(word).executes(c -> withClient(c.getSource(), client -> {
                    reply(c.getSource(),
                            PlayerWeatherCommands.apply(setting, word));
                    return 1;
                })));
            }
            node = node.then(ClientCommandManager.literal("default").executes(c -> withClient(c.getSource(), client -> {
                reply(c.getSource(), PlayerWeatherCommands.apply(setting, "default"));
                return 1;
            })));
            // Catches any word not offered as a literal; deciding whether it is valid is up to
            // PlayerWeatherCommands.apply, whose reply is echoed back.
            node = node.then(ClientCommandManager.argument("value", StringArgumentType.word())
                    .executes(c -> withClient(c.getSource(), client -> {
                        reply(c.getSource(), PlayerWeatherCommands.apply(
                                setting, StringArgumentType.getString(c, "value")));
                        return 1;
                    })));
            set = set.then(node);
        }
        // The set subtree is attached last, after all the fixed literals, as one more child of the
        // /weather root.
        return root.then(set);
    }

    /** Replies with each line the body produces. */
    private static int lines(FabricClientCommandSource source,
                             Function<WeatherUpdateClient, List<String>> body) {
        // The body runs only once withClient finds a client. The command returns 1 even when the
        // list is empty, in which case nothing is sent.
        return withClient(source, client -> {
            for (String line : body.apply(client)) reply(source, line);
            return 1;
        });
    }

    /** The duration argument is accepted but ignored; a note tells the player so. */
    private static int durationIgnored(FabricClientCommandSource source, int result) {
        // The argument is evaluated before this method is called, so the action's own reply
        // appears first, then the duration note. The action's result passes through unchanged, so
        // a refused action still returns 0.
        reply(source, PlayerWeatherCommands.durationNote());
        return result;
    }

    /** Requests that all storms be cleared. */
    private static int clearAll(FabricClientCommandSource source) {
        // Shared by /weather clear and its duration form; /weatherupdate clear builds the same
        // payload inline.
        return withClient(source, client -> {
            reply(source, WeatherCommands.request(WeatherCommandPayload.clear()));
            return 1;
        });
    }

    // /weatherupdate actions

    private static int info(FabricClientCommandSource source) {
        return withClient(source, client -> {
            // Sends two lines: the number of entries in sim().cells() with the cloud backend's
            // name, then the tuning description.
            reply(source, client.sim().cells().size() + " storms | backend " + client.clouds().backendName());
            reply(source, client.sim().tuning().describe());
            return 1;
        });
    }

    /** Requests a tornado of the named scale at the player's position. */
    private static int tornado(FabricClientCommandSource source, String scaleName) {
        // Linear, case-insensitive scan of the enum. The payload carries scale.ordinal(), so the
        // number sent depends on declaration order: if EF3 were declared fourth, "ef3" would send
        // 3. An unknown name is reported before withClient runs, so that error appears even with
        // no world loaded.
        for (TornadoScale scale : TornadoScale.values()) {
            if (scale.name().equalsIgnoreCase(scaleName)) {
                return withClient(source, client -> {
                    class_243 pos = position();
                    reply(source, WeatherCommands.request(WeatherCommandPayload.tornado(
                            scale.ordinal(), pos.field_1352, pos.field_1350)));
                    return 1;
                });
            }
        }
        reply(source, "Unknown tornado scale '" + scaleName + "'. Try ef0 through ef5.");
        return 0;
    }

    /**
     * Same lookup pattern as tornado(): the first enum constant whose name matches ignoring case
     * is spawned, and a miss replies with the error and returns 0.
     */
    private static int spawnNamed(FabricClientCommandSource source, String typeName) {
        for (StormType type : StormType.values()) {
            if (type.name().equalsIgnoreCase(typeName)) return spawn(source, type);
        }
        reply(source, "Unknown storm type '" + typeName + "'.");
        return 0;
    }

    /** Requests a storm of the given type at the player's position. */
    private static int spawn(FabricClientCommandSource source, StormType type) {
        return withClient(source, client -> {
            class_243 pos = position();
            // The storm type also travels as its ordinal, so reordering StormType changes what an
            // existing code means.
            reply(source, WeatherCommands.request(
                    WeatherCommandPayload.spawn(type.ordinal(), pos.field_1352, pos.field_1350)));
            return 1;
        });
    }

    /**
     * The key and value are forwarded unchecked; WeatherCommands.set decides what to do with them
     * and produces the reply text.
     */
    private static int set(FabricClientCommandSource source, String key, double value) {
        return withClient(source, client -> {
            reply(source, WeatherCommands.set(key, value));
            return 1;
        });
    }

    // Shared plumbing

    /** The local player's position. */
    private static class_243 position() {
        // field_1724 can be null outside a world; the callers that use this run inside withClient
        // actions, which have already checked it.
        return class_310.method_1551().field_1724.method_19538();
    }

    /** Runs {@code action} with the live client, or explains why it isn't available yet. */
    private static int withClient(FabricClientCommandSource source,
                                  ToIntFunction<WeatherUpdateClient> action) {
        WeatherUpdateClient client = clientSupplier.get();
        // Both conditions are needed: the client exists after the first resource reload, but the
        // player only exists inside a world. Returning 0 reports the command as failed without
        // throwing.
        if (client == null || class_310.method_1551().field_1724 == null) {
            reply(source, "The Weather Update is not active yet — load a world first.");
            return 0;
        }
        return action.applyAsInt(client);
    }

    private static void reply(FabricClientCommandSource source, String message) {
        // Every reply gets the same single formatting, so all of this tree's output is styled
        // alike.
        source.sendFeedback(class_2561.method_43470(message).method_27692(class_124.field_1080));
    }
}
