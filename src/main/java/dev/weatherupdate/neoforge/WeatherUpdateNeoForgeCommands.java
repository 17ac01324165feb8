/*
 * Registers two client-side command trees, `/weatherupdate` and `/weather`, whose handlers act on
 * the weather client held by the NeoForge client class. The client arrives through a supplier set
 * by bind. withClient reads that supplier on each run, and if the client or the local player is
 * missing it replies with a notice and returns 0. The spawn, tornado, bring and clear handlers
 * build a WeatherCommandPayload, using the player's x and z where a position is needed, and reply
 * with what WeatherCommands.request returns. The other handlers reply with the strings returned by
 * the PlayerWeatherCommands or WeatherCommands helpers, each as a gray chat line.
 */
package dev.weatherupdate.neoforge;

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

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/** Client-side `/weatherupdate` and `/weather` commands. See {@link WeatherCommands}. */
@EventBusSubscriber(modid = "weatherupdate", value = Dist.CLIENT)
public final class WeatherUpdateNeoForgeCommands {

    /**
     * Completions for `/weatherupdate set`; the argument is a free word, so a key outside this
     * list still reaches WeatherCommands.set.
     */
    private static final String[] TUNING_KEYS = {
        "coverage", "cloudcover", "overhang", "core", "curve", "size",
        "transition", "drift", "speed", "elongation", "timescale", "layers"
    };

    /** All storm types, offered by `/weatherupdate spawn` tab completion. */
    private static final SuggestionProvider<CommandSourceStack> STORM_TYPES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(StormType.values())
                            .map(t -> t.name().toLowerCase()),
                    builder);

    /** All tornado scales, offered by `/weatherupdate tornado` tab completion. */
    private static final SuggestionProvider<CommandSourceStack> TORNADO_SCALES =
            (context, builder) -> SharedSuggestionProvider.suggest(
                    Arrays.stream(TornadoScale.values())
                            .map(t -> t.name().toLowerCase()),
                    builder);

    /** The tunable knobs, offered as tab completion for `/weatherupdate set`. */
    private static final SuggestionProvider<CommandSourceStack> SETTINGS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(TUNING_KEYS, builder);

    /**
     * Starts as a supplier of null, so commands run before bind get the not-active reply instead
     * of failing.
     */
    private static Supplier<WeatherUpdateClient> clientSupplier = () -> null;

    /**
     * No instances; all members are static and reached through the event subscription and bind.
     */
    private WeatherUpdateNeoForgeCommands() {}

    /**
     * Called from the client class's constructor with a supplier over its static field; the value
     * is read on every command run, not captured here.
     */
    static void bind(Supplier<WeatherUpdateClient> supplier) {
        clientSupplier = supplier;
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Both trees go to the dispatcher of the client command event, so they run in the local
        // client.
        event.getDispatcher().register(root("weatherupdate"));
        event.getDispatcher().register(weather());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> root(String root) {
        // A bare `/weatherupdate` runs info; `hurricane` and `cyclone` are separate literals that
        // both spawn a CYCLONE.
        return Commands.literal(root)
                .executes(c -> info(c.getSource()))
                .then(Commands.literal("storms").executes(c -> withClient(c.getSource(), client -> {
                    // Storms are listed relative to the player's current position, and each
                    // returned string becomes its own chat line.
                    for (String line : WeatherCommands.listStorms(client.sim(), position())) {
                        reply(c.getSource(), line);
                    }
                    return 1;
                })))
                .then(
                        Commands.literal("bring")
                                .executes(
                                        c ->
                                                withClient(
                                                        c.getSource(),
                                                        client -> {
                                                            // Only x and z are sent; the player's height is not
                                                            // part of the bring request.
                                                            Vec3 pos = position();
                                                            reply(
                                                                    c.getSource(),
                                                                    WeatherCommands.request(
                                                                            WeatherCommandPayload
                                                                                    .bring(
                                                                                            pos
                                                                                                    .x,
                                                                                            pos
                                                                                                    .z)));
                                                            return 1;
                                                        })))
                // Hands cloud rendering back to the mod's own layer (see ShaderCompat).
                .then(
                        Commands.literal("shaderoverride")
                                .executes(
                                        c ->
                                                withClient(
                                                        c.getSource(),
                                                        client -> {
                                                            // Runs inside withClient even though the client is
                                                            // unused, so the switch is refused until a world is
                                                            // loaded.
                                                            reply(
                                                                    c.getSource(),
                                                                    ShaderCompat.useOurClouds());
                                                            return 1;
                                                        })))
                .then(
                        Commands.literal("clear")
                                .executes(
                                        c ->
                                                withClient(
                                                        c.getSource(),
                                                        client -> {
                                                            // Clear carries no position, unlike spawn, tornado
                                                            // and bring.
                                                            reply(
                                                                    c.getSource(),
                                                                    WeatherCommands.request(
                                                                            WeatherCommandPayload
                                                                                    .clear()));
                                                            return 1;
                                                        })))
                // `/weatherupdate spawn [type]`; a bare `spawn` picks a thunderstorm.
                .then(
                        Commands.literal("spawn")
                                .executes(
                                        c -> spawn(c.getSource(), StormType.THUNDERSTORM))
                                .then(
                                        Commands.argument("type", StringArgumentType.word())
                                                .suggests(STORM_TYPES)
                                                .executes(
                                                        c -> spawnNamed(
                                                                c.getSource(),
                                                                StringArgumentType.getString(c, "type")))))
                // A bare `/weatherupdate tornado` picks EF3.
                .then(
                        Commands.literal("tornado")
                                .executes(c -> tornado(c.getSource(), "ef3"))
                                .then(
                                        Commands.argument("scale", StringArgumentType.word())
                                                .suggests(TORNADO_SCALES)
                                                .executes(
                                                        c -> tornado(
                                                                c.getSource(),
                                                                StringArgumentType.getString(c, "scale")))))
                .then(
                        Commands.literal("blizzard")
                                .executes(c -> spawn(c.getSource(), StormType.BLIZZARD)))
                .then(
                        Commands.literal("sandstorm")
                                .executes(c -> spawn(c.getSource(), StormType.SANDSTORM)))
                .then(
                        Commands.literal("hurricane")
                                .executes(c -> spawn(c.getSource(), StormType.CYCLONE)))
                .then(
                        Commands.literal("cyclone")
                                .executes(c -> spawn(c.getSource(), StormType.CYCLONE)))
                .then(
                        Commands.literal("squall")
                                .executes(c -> spawn(c.getSource(), StormType.SQUALL_SEGMENT)))
                .then(
                        Commands.literal("reset")
                                .executes(
                                        c ->
                                                withClient(
                                                        c.getSource(),
                                                        client -> {
                                                            // Replies with whatever WeatherCommands.reset
                                                            // returns; the client itself is not passed in.
                                                            reply(
                                                                    c.getSource(),
                                                                    WeatherCommands.reset());
                                                            return 1;
                                                        })))
                .then(
                        Commands.literal("set")
                                .executes(c -> info(c.getSource()))
                                .then(
                                        Commands.argument("setting", StringArgumentType.word())
                                                .suggests(SETTINGS)
                                                .then(
                                                        Commands.argument(
                                                                        "value",
                                                                        DoubleArgumentType.doubleArg())
                                                                .executes(
                                                                        c -> set(
                                                                                c.getSource(),
                                                                                StringArgumentType.getString(c, "setting"),
                                                                                DoubleArgumentType.getDouble(c, "value"))))));
    }

    /** Bedrock-phrased `/weather` commands. */
    private static LiteralArgumentBuilder<CommandSourceStack> weather() {
        // A bare `/weather` runs PlayerWeatherCommands.here for the player's position and replies
        // line by line.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("weather")
                        .executes(c -> lines(c.getSource(), client -> PlayerWeatherCommands.here(
                                client.sim(), position())))
                        .then(Commands.literal("help").executes(c -> {
                            // Help does not go through withClient, so it answers even before a
                            // world is loaded.
                            for (String l : PlayerWeatherCommands.help()) {
                                reply(c.getSource(), l);
                            }
                            return 1;
                        }))
                        .then(Commands.literal("forecast").executes(c -> lines(c.getSource(),
                                client -> PlayerWeatherCommands.forecast(
                                        client.sim(), position(), Minecraft.getInstance().level.getGameTime()))))
                        .then(Commands.literal("nearby").executes(c -> lines(c.getSource(),
                                client -> PlayerWeatherCommands.nearby(client.sim(), position()))))
                        .then(Commands.literal("default").executes(c -> withClient(c.getSource(),
                                client -> {
                                    // `/weather default` performs the same reset as
                                    // `/weatherupdate reset`.
                                    reply(c.getSource(), WeatherCommands.reset());
                                    return 1;
                                })))
                        .then(Commands.literal("clear")
                                .executes(c -> clearAll(c.getSource()))
                                .then(Commands.argument("duration", IntegerArgumentType.integer(0))
                                        .executes(c -> durationIgnored(c.getSource(),
                                                clearAll(c.getSource())))))
                        .then(Commands.literal("rain")
                                .executes(c -> spawn(c.getSource(), StormType.SHOWER))
                                .then(Commands.argument("duration", IntegerArgumentType.integer(0))
                                        .executes(c -> durationIgnored(c.getSource(),
                                                spawn(c.getSource(), StormType.SHOWER)))))
                        .then(Commands.literal("thunder")
                                .executes(c -> spawn(c.getSource(), StormType.THUNDERSTORM))
                                .then(Commands.argument("duration", IntegerArgumentType.integer(0))
                                        .executes(c -> durationIgnored(c.getSource(),
                                                spawn(c.getSource(), StormType.THUNDERSTORM)))));

        // One `set` branch per preset setting, accepting its words, `default`, or a raw value.
        LiteralArgumentBuilder<CommandSourceStack> set =
                Commands.literal("set").executes(c -> lines(c.getSource(),
                        client -> PlayerWeatherCommands.listSettings(client.sim())));
        // One literal per preset setting. Its children are the setting's words, then `default`,
        // then a free word argument. Brigadier prefers a matching literal over an argument, so
        // typing a listed word takes that word's own branch.
        for (Presets.Setting setting : Presets.settings()) {
            LiteralArgumentBuilder<CommandSourceStack> node =
                    Commands.literal(setting.name()).executes(c -> lines(c.getSource(),
                            client -> PlayerWeatherCommands.describeSetting(client.sim(), setting)));
            // Each lambda captures its own setting and word, so apply receives the exact text of
            // the literal that was chosen.
            for (String word : setting.words()) {
                node = node.then(Commands.literal(word).executes(c -> withClient(c.getSource(),
                        client -> {
                            reply(c.getSource(), PlayerWeatherCommands.apply(setting, word));
                            return 1;
                        })));
            }
            // `default` is passed to apply as a plain string, the same way the setting's words
            // are.
            node = node.then(Commands.literal("default").executes(c -> withClient(c.getSource(),
                    client -> {
                        reply(c.getSource(), PlayerWeatherCommands.apply(setting, "default"));
                        return 1;
                    })));
            // The free argument accepts any single word, numbers included; whether the value is
            // valid is left to apply, and its reply is shown either way.
            node = node.then(Commands.argument("value", StringArgumentType.word())
                    .executes(c -> withClient(c.getSource(), client -> {
                        reply(c.getSource(),
                                PlayerWeatherCommands.apply(setting, StringArgumentType.getString(c, "value")));
                        return 1;
                    })));
            set = set.then(node);
        }
        return root.then(set);
    }

    /** Run a client-state command and reply with each line it returns. */
    private static int lines(
            CommandSourceStack source, Function<WeatherUpdateClient, List<String>> body) {
        // Returns 1 once the client exists, even when body returns an empty list, in which case no
        // line is sent.
        return withClient(source, client -> {
            for (String l : body.apply(client)) {
                reply(source, l);
            }
            return 1;
        });
    }

    /** A duration was supplied; it is ignored and the player is told so. */
    private static int durationIgnored(CommandSourceStack source, int result) {
        // Callers evaluate spawn or clearAll as the argument, so the command has already run and
        // replied before the note is sent. For example, `/weather rain 600` shows the spawn
        // request's text, then the duration note, and returns spawn's result.
        reply(source, PlayerWeatherCommands.durationNote());
        return result;
    }

    private static int clearAll(CommandSourceStack source) {
        // Shared by `/weather clear` with and without a duration; it sends the same payload as
        // `/weatherupdate clear`.
        return withClient(source, client -> {
            reply(source, WeatherCommands.request(WeatherCommandPayload.clear()));
            return 1;
        });
    }

    private static int info(CommandSourceStack source) {
        return withClient(source, client -> {
            // The first line joins the count of the simulation's cells with the cloud backend's
            // name, as in "3 storms | backend " followed by that name; the second line is the
            // tuning's own description.
            reply(
                    source,
                    client.sim().cells().size() + " storms | backend " + client.clouds().backendName());
            reply(source, client.sim().tuning().describe());
            return 1;
        });
    }

    private static int spawn(CommandSourceStack source, StormType type) {
        return withClient(source, client -> {
            // The storm type is sent as its ordinal, so the receiving side has to read it against
            // the same StormType order; the first constant is sent as 0.
            Vec3 pos = position();
            reply(
                    source,
                    WeatherCommands.request(
                            WeatherCommandPayload.spawn(type.ordinal(), pos.x, pos.z)));
            return 1;
        });
    }

    /** Spawns the storm type whose name matches, ignoring case, or reports an unknown type. */
    private static int spawnNamed(CommandSourceStack source, String name) {
        // The match ignores case, so `Blizzard` and `blizzard` resolve alike; a name with no match
        // replies and returns 0.
        for (StormType type : StormType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return spawn(source, type);
            }
        }
        // Reached without withClient, so an unknown name is reported even when no world is loaded.
        reply(source, "Unknown storm type '" + name + "'.");
        return 0;
    }

    /** Requests a tornado of the named scale at the player, or reports an unknown scale. */
    private static int tornado(CommandSourceStack source, String name) {
        // Same case-insensitive lookup as spawnNamed; the bare command passes "ef3", which
        // resolves only if a TornadoScale constant has that name.
        for (TornadoScale scale : TornadoScale.values()) {
            if (scale.name().equalsIgnoreCase(name)) {
                // The scale goes out as its ordinal together with the player's x and z, in the
                // same way that spawn sends a storm type.
                return withClient(source, client -> {
                    Vec3 pos = position();
                    reply(
                            source,
                            WeatherCommands.request(
                                    WeatherCommandPayload.tornado(scale.ordinal(), pos.x, pos.z)));
                    return 1;
                });
            }
        }
        // The hint text is fixed and is not built from TornadoScale.values().
        reply(source, "Unknown tornado scale '" + name + "'. Try ef0 through ef5.");
        return 0;
    }

    /**
     * Key and value reach WeatherCommands.set unchecked here; DoubleArgumentType has already
     * rejected non-numeric input before this runs.
     */
    private static int set(CommandSourceStack source, String key, double value) {
        return withClient(
                source,
                client -> {
                    reply(source, WeatherCommands.set(key, value));
                    return 1;
                });
    }

    /**
     * Assumes a local player exists; every caller reaches this only inside withClient, which has
     * already checked the player for null.
     */
    private static Vec3 position() {
        return Minecraft.getInstance().player.position();
    }

    private static int withClient(
            CommandSourceStack source, ToIntFunction<WeatherUpdateClient> action) {
        WeatherUpdateClient client = clientSupplier.get();
        // Both checks are needed, because the client is created on resource reload rather than on
        // world join, so it can exist while there is no player.
        if (client == null || Minecraft.getInstance().player == null) {
            reply(source, "The Weather Update is not active yet — load a world first.");
            return 0;
        }
        // The action's int becomes the command result; each action here returns 1 when it runs.
        return action.applyAsInt(client);
    }

    private static void reply(CommandSourceStack source, String message) {
        // Passing false keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(message).withStyle(ChatFormatting.GRAY), false);
    }
}
