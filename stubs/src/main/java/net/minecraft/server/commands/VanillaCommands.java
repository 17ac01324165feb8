// Stand-in for Minecraft 1.21.1's vanilla commands (net.minecraft.server.commands): the ones the game and
// the mod's self-test use, plainly, with vanilla's feedback texts.
package net.minecraft.server.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * /time, /gamerule, /gamemode, /tp (also as /execute in DIMENSION run tp), /tick, /setblock, /fill, /give,
 * /item replace, /summon, /kill, /clear, /effect and /forceload, each for operators (permission level 2). Arguments are single words
 * parsed here: ids ({@code minecraft:stone}, a block with {@code [facing=north]}), coordinates
 * ({@code 12}, {@code 12.5}, {@code ~}, {@code ~-3}) and entity selectors ({@code @s @p @a @r @e} with
 * {@code type}, {@code limit} and {@code sort}).
 */
public final class VanillaCommands {
    /** Any word; the command parses it. */
    private static final ArgumentType<String> WORD = word -> word;
    /** Vanilla's defaults of the game rules in use; a rule that is not set has its default. */
    private static final Map<String, String> RULE_DEFAULTS = Map.of("doDaylightCycle", "true", "doWeatherCycle", "true",
            "doMobLoot", "true", "randomTickSpeed", "3", "sendCommandFeedback", "true");

    private VanillaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(literal("time")
                .then(literal("set")
                        .then(literal("day").executes(op(c -> setTime(c, 1000))))
                        .then(literal("noon").executes(op(c -> setTime(c, 6000))))
                        .then(literal("night").executes(op(c -> setTime(c, 13000))))
                        .then(literal("midnight").executes(op(c -> setTime(c, 18000))))
                        .then(word("time").executes(op(c -> setTime(c, ticks(c, "time"))))))
                .then(literal("add").then(word("time").executes(op(c -> addTime(c, ticks(c, "time"))))))
                .then(literal("query")
                        .then(literal("daytime").executes(op(c -> queryTime(c, c.getSource().getLevel().getDayTime() % 24000L))))
                        .then(literal("gametime").executes(op(c -> queryTime(c, c.getSource().getLevel().getGameTime() % Integer.MAX_VALUE))))
                        .then(literal("day").executes(op(c -> queryTime(c, c.getSource().getLevel().getDayTime() / 24000L % Integer.MAX_VALUE))))));

        dispatcher.register(literal("gamerule").then(word("rule").executes(op(VanillaCommands::gameRule))
                .then(word("value").executes(op(VanillaCommands::gameRule)))));

        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode");
        for (String mode : List.of("survival", "creative", "adventure", "spectator")) {
            gamemode.then(literal(mode).executes(op(c -> gameMode(c, mode))).then(word("target").executes(op(c -> gameMode(c, mode)))));
        }
        dispatcher.register(gamemode);

        // /tp <destination entity>, <targets> <destination entity>, <x y z>, <targets> <x y z> [<yaw> <pitch>];
        // /execute in <dimension> run tp ... (the same, in that dimension)
        LiteralArgumentBuilder<CommandSourceStack> run = literal("run");
        for (String name : List.of("tp", "teleport")) {
            dispatcher.register(teleport(name));
            run.then(teleport(name));
        }
        dispatcher.register(literal("execute").then(literal("in").then(word("dimension").then(run))));

        // Every /tick branch goes through op and so needs level 2 here; vanilla's /tick asks for
        // level 3.
        dispatcher.register(literal("tick")
                .then(literal("query").executes(op(VanillaCommands::tickQuery)))
                .then(literal("rate").then(Commands.argument("rate", DoubleArgumentType.doubleArg(1.0, 10000.0)).executes(op(c -> {
                    float rate = (float) DoubleArgumentType.getDouble(c, "rate");
                    tickRate(c).setTickRate(rate);
                    return ok(c, String.format(Locale.ROOT, "Set the target tick rate to %.1f per second", rate), (int) rate);
                }))))
                .then(literal("freeze").executes(op(c -> freeze(c, true))))
                .then(literal("unfreeze").executes(op(c -> freeze(c, false))))
                .then(literal("step").executes(op(c -> step(c, 1))).then(word("time").executes(op(c -> step(c, ticks(c, "time"))))))
                .then(literal("sprint")
                        .then(literal("stop").executes(op(c -> {
                            if (!tickRate(c).isSprinting()) throw fail("No tick sprint in progress");
                            tickRate(c).requestGameToSprint(0);
                            return ok(c, "Interrupted the current tick sprint", 1);
                        })))
                        .then(word("time").executes(op(c -> {
                            tickRate(c).requestGameToSprint(ticks(c, "time"));
                            return ok(c, "The game is sprinting", 1);
                        })))));

        dispatcher.register(literal("setblock").then(word("x").then(word("y").then(word("z").then(word("block").executes(op(VanillaCommands::setBlock)))))));
        dispatcher.register(literal("fill").then(word("x1").then(word("y1").then(word("z1").then(word("x2").then(word("y2").then(word("z2")
                .then(word("block").executes(op(VanillaCommands::fill))))))))));

        dispatcher.register(literal("give").then(word("targets").then(word("item").executes(op(VanillaCommands::give))
                .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(op(VanillaCommands::give))))));

        LiteralArgumentBuilder<CommandSourceStack> with = literal("with").then(word("item").executes(op(VanillaCommands::replaceWith))
                .then(Commands.argument("count", IntegerArgumentType.integer(1, 99)).executes(op(VanillaCommands::replaceWith))));
        LiteralArgumentBuilder<CommandSourceStack> from = literal("from")
                .then(literal("entity").then(word("source").then(word("sourceSlot").executes(op(VanillaCommands::replaceFrom)))))
                .then(literal("block").then(word("sx").then(word("sy").then(word("sz").then(word("sourceSlot").executes(op(VanillaCommands::replaceFrom)))))));
        dispatcher.register(literal("item").then(literal("replace")
                .then(literal("entity").then(word("targets").then(word("slot").then(with).then(from))))
                .then(literal("block").then(word("x").then(word("y").then(word("z").then(word("slot").then(with).then(from))))))));

        // Entity data ({NoAI:1b,...}) is taken but not applied: the stand-in's mobs have no AI, never despawn and are silent.
        Command<CommandSourceStack> summon = op(VanillaCommands::summon);
        dispatcher.register(literal("summon").then(word("entity").executes(summon)
                .then(word("x").then(word("y").then(word("z").executes(summon).then(word("nbt").executes(summon)))))));

        dispatcher.register(literal("kill").executes(op(VanillaCommands::kill)).then(word("targets").executes(op(VanillaCommands::kill))));
        dispatcher.register(literal("clear").executes(op(VanillaCommands::clear))
                .then(word("targets").executes(op(VanillaCommands::clear)).then(word("item").executes(op(VanillaCommands::clear)))));

        dispatcher.register(literal("effect")
                .then(literal("give").then(word("targets").then(word("effect").executes(op(c -> giveEffect(c, false)))
                        .then(literal("infinite").executes(op(c -> giveEffect(c, true))).then(effectStrength(c -> giveEffect(c, true))))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000)).executes(op(c -> giveEffect(c, false)))
                                .then(effectStrength(c -> giveEffect(c, false)))))))
                .then(literal("clear").executes(op(VanillaCommands::clearEffects))
                        .then(word("targets").executes(op(VanillaCommands::clearEffects)).then(word("effect").executes(op(VanillaCommands::clearEffects))))));

        dispatcher.register(literal("forceload").then(literal("add").then(word("x").then(word("z").executes(op(VanillaCommands::forceload))
                .then(word("x2").then(word("z2").executes(op(VanillaCommands::forceload))))))));
    }

    // --- Tree and argument helpers ---
    private static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return Commands.literal(name); }
    private static RequiredArgumentBuilder<CommandSourceStack, String> word(String name) { return Commands.argument(name, WORD); }

    /** The body of a command, run for sources of permission level 2 or more; to others it is unknown, as in vanilla. */
    private static Command<CommandSourceStack> op(Command<CommandSourceStack> body) {
        return c -> {
            if (!c.getSource().hasPermission(2)) throw fail("Unknown or incomplete command, see below for error");
            return body.run(c);
        };
    }

    /** The argument's value, or null where the command was typed without it. */
    private static <V> V arg(CommandContext<CommandSourceStack> c, String name, Class<V> type) {
        try {
            return c.getArgument(name, type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    private static String arg(CommandContext<CommandSourceStack> c, String name) { return arg(c, name, String.class); }

    private static CommandSyntaxException fail(String message) { return new CommandSyntaxException(message); }

    private static int ok(CommandContext<CommandSourceStack> c, String message, int result) {
        c.getSource().sendSuccess(() -> Component.literal(message), true);
        return result;
    }

    /** A time: a number of ticks, or of days ({@code d}), seconds ({@code s}) or ticks ({@code t}), as vanilla's time argument. */
    private static int ticks(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        Matcher m = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([dst]?)").matcher(arg(c, name));
        if (!m.matches()) throw fail("Invalid time '" + arg(c, name) + "'");
        int unit = switch (m.group(2)) { case "d" -> 24000; case "s" -> 20; default -> 1; };
        return Math.round(Float.parseFloat(m.group(1)) * unit);
    }

    private static ResourceLocation id(String word) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.tryParse(word);
        if (id == null) throw fail("Invalid ID '" + word + "'");
        return id;
    }

    /** A coordinate: absolute, or {@code ~} relative to {@code base}; a whole number is centred in its block where asked, as vanilla's. */
    private static double coordinate(String word, double base, boolean center) throws CommandSyntaxException {
        try {
            // Only absolute and ~ forms parse; vanilla's ^ local coordinates fail here as invalid.
            if (word.startsWith("~")) return base + (word.length() == 1 ? 0.0 : Double.parseDouble(word.substring(1)));
            return center && !word.contains(".") ? Integer.parseInt(word) + 0.5 : Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw fail("Invalid coordinate '" + word + "'");
        }
    }

    private static Vec3 position(CommandContext<CommandSourceStack> c, String x, String y, String z) throws CommandSyntaxException {
        Vec3 at = c.getSource().getPosition();
        return new Vec3(coordinate(arg(c, x), at.x, true), coordinate(arg(c, y), at.y, false), coordinate(arg(c, z), at.z, true));
    }

    /** A block position inside the build height of the source's level. */
    private static BlockPos blockPos(CommandContext<CommandSourceStack> c, String x, String y, String z) throws CommandSyntaxException {
        Vec3 at = c.getSource().getPosition();
        BlockPos pos = BlockPos.containing(coordinate(arg(c, x), at.x, false), coordinate(arg(c, y), at.y, false), coordinate(arg(c, z), at.z, false));
        // Only the build height is checked; vanilla also fails on an unloaded position and on one
        // beyond the horizontal world bounds of 30 million blocks.
        if (c.getSource().getLevel().isOutsideBuildHeight(pos)) throw fail("That position is out of this world!");
        return pos;
    }

    private static String format(double d) { return String.format(Locale.ROOT, "%f", d); }

    /** A name as the client shows it: the language's text for the key, else the id's path in title case. */
    private static String text(String key, ResourceLocation id) {
        StringBuilder title = new StringBuilder();
        for (String part : id.getPath().split("[_/]")) {
            if (!part.isEmpty()) title.append(title.isEmpty() ? "" : " ").append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return Language.getInstance().getOrDefault(key, title.toString());
    }
    private static String name(Entity entity) {
        ResourceLocation id = EntityType.getKey(entity.getType());
        // Any player is named just Player here; vanilla's feedback shows the player's display
        // name.
        return entity instanceof Player ? "Player" : text("entity." + id.getNamespace() + "." + id.getPath(), id);
    }
    private static String name(ItemStack stack) {
        return "[" + text(stack.getDescriptionId(), BuiltInRegistries.ITEM.getKey(stack.getItem())) + "]";
    }
    private static String name(Holder<MobEffect> effect) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        return id == null ? effect.toString() : text("effect." + id.getNamespace() + "." + id.getPath(), id);
    }

    // --- Entity selectors ---
    /** The entities a selector or the source ({@code @s}) names; none found fails. */
    private static List<Entity> entities(CommandContext<CommandSourceStack> c, String selector) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        // Only @ selectors are read, with just the type, limit and sort options; vanilla also
        // takes a player name or UUID and many more options.
        Matcher m = Pattern.compile("@([spare])(?:\\[(.*)])?").matcher(selector);
        if (!m.matches()) throw fail("Unknown player or selector '" + selector + "'");
        char kind = m.group(1).charAt(0);
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case 's' -> { if (source.getEntity() != null) found.add(source.getEntity()); }
            case 'e' -> { for (ServerLevel level : source.getServer().getAllLevels()) level.getAllEntities().forEach(found::add); }
            default -> found.addAll(source.getServer().getPlayerList().getPlayers());
        }
        found.removeIf(e -> !e.isAlive() && kind == 'e');
        String sort = kind == 'p' ? "nearest" : kind == 'r' ? "random" : "arbitrary";
        int limit = kind == 'p' || kind == 'r' ? 1 : Integer.MAX_VALUE;
        for (String option : m.group(2) == null || m.group(2).isEmpty() ? new String[0] : m.group(2).split(",")) {
            String[] pair = option.split("=", 2);
            String value = pair.length == 2 ? pair[1].strip() : "";
            switch (pair[0].strip()) {
                case "type" -> {
                    boolean not = value.startsWith("!");
                    ResourceLocation type = id(not ? value.substring(1) : value);
                    if (!BuiltInRegistries.ENTITY_TYPE.containsKey(type)) throw fail("Unknown entity type '" + type + "'");
                    found.removeIf(e -> EntityType.getKey(e.getType()).equals(type) == not);
                }
                case "limit" -> {
                    try {
                        limit = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        throw fail("Invalid integer '" + value + "'");
                    }
                    if (limit < 1) throw fail("Limit must be at least 1");
                }
                case "sort" -> sort = value;
                default -> throw fail("Unknown option '" + pair[0] + "'");
            }
        }
        Vec3 at = source.getPosition();
        Comparator<Entity> nearest = Comparator.comparingDouble(e -> e.level() == source.getLevel() ? e.distanceToSqr(at.x, at.y, at.z) : Double.MAX_VALUE);
        switch (sort) {
            case "nearest" -> found.sort(nearest);
            case "furthest" -> found.sort(nearest.reversed());
            case "random" -> Collections.shuffle(found);
            case "arbitrary" -> { }
            default -> throw fail("Invalid or unknown sort type '" + sort + "'");
        }
        if (found.isEmpty()) throw fail(kind == 'e' || kind == 's' ? "No entity was found" : "No player was found");
        return found.subList(0, Math.min(limit, found.size()));
    }

    private static List<ServerPlayer> players(CommandContext<CommandSourceStack> c, String selector) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities(c, selector == null ? "@s" : selector)) {
            if (!(entity instanceof ServerPlayer player)) throw fail("Only players may be affected by this command, but the provided selector includes entities");
            players.add(player);
        }
        return players;
    }

    private static Entity single(List<? extends Entity> entities) throws CommandSyntaxException {
        // Counts the entities actually found, so @e matching one entity passes; vanilla rejects
        // any selector that could select more than one, whatever it finds.
        if (entities.size() > 1) throw fail("Only one entity is allowed, but the provided selector allows more than one");
        return entities.get(0);
    }

    // --- /time, /gamerule, /gamemode, /tick ---
    /** Sets the day time of every level (the game time runs on), as vanilla. */
    private static int setTime(CommandContext<CommandSourceStack> c, int time) {
        for (ServerLevel level : c.getSource().getServer().getAllLevels()) level.setDayTime(time);
        return ok(c, "Set the time to " + time, (int) (c.getSource().getLevel().getDayTime() % 24000L));
    }

    /** Adds to the day time of every level; the game time is untouched, as vanilla. */
    private static int addTime(CommandContext<CommandSourceStack> c, int ticks) {
        for (ServerLevel level : c.getSource().getServer().getAllLevels()) level.setDayTime(level.getDayTime() + ticks);
        int time = (int) (c.getSource().getLevel().getDayTime() % 24000L);
        return ok(c, "Set the time to " + time, time);
    }

    private static int queryTime(CommandContext<CommandSourceStack> c, long time) {
        c.getSource().sendSuccess(() -> Component.literal("The time is " + time), false);
        return (int) time;
    }

    private static int gameRule(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Map<String, String> rules = c.getSource().getServer().getGameRules();
        String rule = arg(c, "rule"), value = arg(c, "value"), fallback = RULE_DEFAULTS.get(rule);
        if (value == null) {
            String current = rules.getOrDefault(rule, fallback);
            if (current == null) throw fail("Unknown game rule '" + rule + "'");
            c.getSource().sendSuccess(() -> Component.literal("Gamerule " + rule + " is currently set to: " + current), false);
            return current.equals("true") ? 1 : current.equals("false") ? 0 : Integer.parseInt(current);
        }
        boolean isBoolean = value.equals("true") || value.equals("false"), isInteger = value.matches("-?\\d+");
        // A rule missing from RULE_DEFAULTS is accepted and stored, typed by its value (an integer
        // makes it an integer rule, anything else must be true or false); vanilla knows a fixed
        // set of rules and rejects other names.
        boolean wantsBoolean = fallback == null ? !isInteger : fallback.equals("true") || fallback.equals("false");
        if (wantsBoolean ? !isBoolean : !isInteger)
            throw fail(wantsBoolean ? "Invalid boolean, expected 'true' or 'false' but found '" + value + "'" : "Invalid integer '" + value + "'");
        rules.put(rule, value);
        return ok(c, "Gamerule " + rule + " is now set to: " + value, isInteger ? Integer.parseInt(value) : value.equals("true") ? 1 : 0);
    }

    private static int gameMode(CommandContext<CommandSourceStack> c, String mode) throws CommandSyntaxException {
        List<ServerPlayer> players = players(c, arg(c, "target"));
        String title = Character.toUpperCase(mode.charAt(0)) + mode.substring(1) + " Mode";
        for (ServerPlayer player : players) {
            // Every target is set, reported and counted even if already in that mode; vanilla
            // skips those, and also messages each other player whose mode changed.
            player.setGameMode(mode.equals("creative"), mode.equals("spectator"));
            ok(c, player == c.getSource().getEntity() ? "Set own game mode to " + title : "Set " + name(player) + "'s game mode to " + title, 1);
        }
        return players.size();
    }

    private static TickRateManager tickRate(CommandContext<CommandSourceStack> c) { return c.getSource().getServer().tickRateManager(); }

    private static int freeze(CommandContext<CommandSourceStack> c, boolean frozen) {
        if (frozen) {
            tickRate(c).requestGameToSprint(0);
            tickRate(c).stepGameIfPaused(0);
        }
        tickRate(c).setFrozen(frozen);
        return ok(c, frozen ? "The game is frozen" : "The game is running normally", 1);
    }

    private static int step(CommandContext<CommandSourceStack> c, int steps) throws CommandSyntaxException {
        if (steps < 1 || steps > 10000) throw fail("Tick count must be between 1 and 10000, found " + steps);
        if (!tickRate(c).stepGameIfPaused(steps)) throw fail("Unable to step the game - the game must be frozen first");
        return ok(c, "Stepping " + steps + " tick(s)", 1);
    }

    private static int tickQuery(CommandContext<CommandSourceStack> c) {
        TickRateManager t = tickRate(c);
        String status = t.isSprinting() ? "The game is sprinting" : t.isFrozen() ? "The game is frozen" : "The game is running normally";
        c.getSource().sendSuccess(() -> Component.literal(status + String.format(Locale.ROOT, ". Target tick rate: %.1f per second", t.tickrate())), false);
        return (int) t.tickrate();
    }

    // --- /tp ---
    private static LiteralArgumentBuilder<CommandSourceStack> teleport(String name) {
        Command<CommandSourceStack> tp = op(VanillaCommands::teleport);
        return literal(name).then(word("a1").executes(tp).then(word("a2").executes(tp).then(word("a3").executes(tp)
                .then(word("a4").executes(tp).then(word("a5").then(word("a6").executes(tp)))))));
    }

    /** The level the command runs in: the source's, or the one {@code /execute in} names. */
    private static ServerLevel level(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        if (arg(c, "dimension") == null) return c.getSource().getLevel();
        ResourceLocation id = id(arg(c, "dimension"));
        ServerLevel level = c.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) throw fail("Unknown dimension '" + id + "'");
        return level;
    }

    private static int teleport(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        int words = 0;
        while (words < 6 && arg(c, "a" + (words + 1)) != null) words++;
        Entity self = c.getSource().getEntity();
        List<? extends Entity> targets = words == 1 || words == 3 ? (self == null ? List.of() : List.of(self)) : entities(c, arg(c, "a1"));
        if (targets.isEmpty()) throw fail("An entity is required to run this command here");
        Entity to = words <= 2 ? single(entities(c, arg(c, "a" + words))) : null;
        Vec3 at = to != null ? to.position() : words == 3 ? position(c, "a1", "a2", "a3") : position(c, "a2", "a3", "a4");
        ServerLevel level = to != null ? (ServerLevel) to.level() : level(c);
        for (Entity target : targets) {
            float yRot = words == 6 ? (float) coordinate(arg(c, "a5"), target.getYRot(), false) : target.getYRot();
            float xRot = words == 6 ? (float) coordinate(arg(c, "a6"), target.getXRot(), false) : target.getXRot();
            if (target instanceof ServerPlayer player) {
                player.teleportTo(level, at.x, at.y, at.z, yRot, xRot);
            } else if (target.level() != level) {
                throw fail("Teleporting an entity to another dimension is not supported here");
            } else {
                target.moveTo(at.x, at.y, at.z, yRot, xRot);
            }
            // Done for every target; vanilla skips this for an entity flying with an elytra.
            target.setDeltaMovement(target.getDeltaMovement().x, 0.0, target.getDeltaMovement().z);
            target.setOnGround(true);
        }
        String who = targets.size() == 1 ? name(targets.get(0)) : targets.size() + " entities";
        return ok(c, "Teleported " + who + " to " + (to != null ? name(to) : format(at.x) + ", " + format(at.y) + ", " + format(at.z)), targets.size());
    }

    // --- /setblock, /fill, /forceload ---
    /** A block state: {@code id} or {@code id[property=value,...]}. */
    private static BlockState blockState(String word) throws CommandSyntaxException {
        int open = word.indexOf('[');
        if (word.contains("{")) throw fail("Block entity data is not supported here");
        ResourceLocation id = id(open < 0 ? word : word.substring(0, open));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw fail("Unknown block type '" + id + "'");
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        if (!word.endsWith("]")) throw fail("Expected closing ] for block state properties");
        String properties = word.substring(open + 1, word.length() - 1);
        for (String pair : properties.isEmpty() ? new String[0] : properties.split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> property = block.getStateDefinition().getProperty(kv[0]);
            if (property == null) throw fail("Block " + id + " does not have property '" + kv[0] + "'");
            state = with(state, property, kv.length == 2 ? kv[1] : "", id);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value, ResourceLocation id) throws CommandSyntaxException {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty()) throw fail("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property");
        return state.setValue(property, parsed.get());
    }

    /**
     * No destroy, keep or replace mode here; vanilla /setblock has them, replace being the
     * default.
     */
    private static int setBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = blockPos(c, "x", "y", "z");
        if (!c.getSource().getLevel().setBlock(pos, blockState(arg(c, "block")), Block.UPDATE_ALL)) throw fail("Could not set the block");
        return ok(c, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ(), 1);
    }

    /** Sets every block in the box (sending each to the clients), then tells the neighbours of those that changed, as vanilla. */
    private static int fill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos a = blockPos(c, "x1", "y1", "z1"), b = blockPos(c, "x2", "y2", "z2");
        BlockState state = blockState(arg(c, "block"));
        long volume = (long) (Math.abs(a.getX() - b.getX()) + 1) * (Math.abs(a.getY() - b.getY()) + 1) * (Math.abs(a.getZ() - b.getZ()) + 1);
        // A fixed limit; vanilla reads it from the commandModificationBlockLimit game rule, 32768
        // by default, and its /fill also has modes such as hollow, keep and replace.
        if (volume > 32768) throw fail("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
        ServerLevel level = c.getSource().getLevel();
        List<BlockPos> changed = new ArrayList<>();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.setBlock(pos, state, Block.UPDATE_CLIENTS)) changed.add(pos);
                }
        for (BlockPos pos : changed) level.updateNeighborsAt(pos, state.getBlock());
        if (changed.isEmpty()) throw fail("No blocks were filled");
        return ok(c, "Successfully filled " + changed.size() + " block(s)", changed.size());
    }

    /** Loads the chunks of the columns (block x, z) from one corner to the other; the stand-in never unloads a chunk. */
    private static int forceload(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Vec3 at = c.getSource().getPosition();
        int x1 = (int) Math.floor(coordinate(arg(c, "x"), at.x, false)) >> 4, z1 = (int) Math.floor(coordinate(arg(c, "z"), at.z, false)) >> 4;
        int x2 = arg(c, "x2") == null ? x1 : (int) Math.floor(coordinate(arg(c, "x2"), at.x, false)) >> 4;
        int z2 = arg(c, "z2") == null ? z1 : (int) Math.floor(coordinate(arg(c, "z2"), at.z, false)) >> 4;
        long count = (long) (Math.abs(x2 - x1) + 1) * (Math.abs(z2 - z1) + 1);
        if (count > 256) throw fail("Too many chunks in the specified area (maximum 256, specified " + count + ")");
        ServerLevel level = c.getSource().getLevel();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) level.getChunk(x, z);
        String dimension = level.dimension().location().toString();
        return ok(c, count == 1 ? "Marked chunk [" + x1 + ", " + z1 + "] in " + dimension + " to be force loaded"
                : "Marked " + count + " chunks in " + dimension + " from [" + Math.min(x1, x2) + ", " + Math.min(z1, z2) + "] to ["
                        + Math.max(x1, x2) + ", " + Math.max(z1, z2) + "] to be force loaded", (int) count);
    }

    // --- /give, /item, /clear ---
    private static Item item(String word) throws CommandSyntaxException {
        if (word.contains("[") || word.contains("{")) throw fail("Item components are not supported here");
        ResourceLocation id = id(word);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw fail("Unknown item '" + id + "'");
        return BuiltInRegistries.ITEM.get(id);
    }

    /** Gives stacks of at most the item's stack size; what does not fit is dropped at the player's feet, as vanilla. */
    private static int give(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Item item = item(arg(c, "item"));
        Integer given = arg(c, "count", Integer.class);
        int count = given == null ? 1 : given, max = item.getDefaultMaxStackSize();
        if (count > max * 100) throw fail("Can't give more than " + max * 100 + " of " + name(new ItemStack(item)));
        List<ServerPlayer> players = players(c, arg(c, "targets"));
        for (ServerPlayer player : players) {
            for (int left = count; left > 0; left -= max) {
                ItemStack stack = new ItemStack(item, Math.min(max, left));
                if (!player.getInventory().add(stack) || !stack.isEmpty()) {
                    ItemEntity dropped = player.drop(stack, false);
                    // Only the pickup delay is cleared; vanilla also sets the player as the
                    // dropped item's target, and for stacks that fit shows a fake pickup with its
                    // sound.
                    if (dropped != null) dropped.pickupDelay = 0;
                }
            }
        }
        String what = count + " " + name(new ItemStack(item));
        return ok(c, players.size() == 1 ? "Gave " + what + " to " + name(players.get(0)) : "Gave " + what + " to " + players.size() + " players", players.size());
    }

    /** One item slot of an entity or a block. */
    private record Slot(Supplier<ItemStack> get, Consumer<ItemStack> set) {}

    /** An entity's slot by vanilla's name (container.N, hotbar.N, inventory.N, weapon[.mainhand|.offhand], armor.*), or null if it has none. */
    private static Slot slot(Entity entity, String name) {
        if (entity instanceof Player player) {
            Inventory inventory = player.getInventory();
            Matcher m = Pattern.compile("(container|hotbar|inventory)\\.(\\d+)").matcher(name);
            int index = m.matches() ? Integer.parseInt(m.group(2)) : -1;
            int slot = switch (m.matches() ? m.group(1) : name) {
                case "container" -> index < Inventory.INVENTORY_SIZE ? index : -1;
                case "hotbar" -> index < 9 ? index : -1;
                case "inventory" -> index < 27 ? 9 + index : -1;
                case "weapon", "weapon.mainhand" -> inventory.selected;
                case "weapon.offhand" -> Inventory.SLOT_OFFHAND;
                case "armor.feet" -> 36;
                case "armor.legs" -> 37;
                case "armor.chest" -> 38;
                case "armor.head" -> 39;
                default -> -1;
            };
            return slot < 0 ? null : new Slot(() -> inventory.getItem(slot), stack -> inventory.setItem(slot, stack));
        }
        // A mob that is not a player has only hand slots here; vanilla also reaches its armor.*
        // slots.
        if (entity instanceof LivingEntity living && name.startsWith("weapon")) {
            InteractionHand hand = name.equals("weapon.offhand") ? InteractionHand.OFF_HAND : name.equals("weapon") || name.equals("weapon.mainhand") ? InteractionHand.MAIN_HAND : null;
            return hand == null ? null : new Slot(() -> living.getItemInHand(hand), stack -> living.setItemInHand(hand, stack));
        }
        return null;
    }

    /** A block's slot (container.N of its block entity's container). */
    private static Slot slot(CommandContext<CommandSourceStack> c, String x, String y, String z, String name) throws CommandSyntaxException {
        BlockPos pos = blockPos(c, x, y, z);
        if (!(c.getSource().getLevel().getBlockEntity(pos) instanceof Container container))
            throw fail("Target position " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " is not a container");
        Matcher m = Pattern.compile("container\\.(\\d+)").matcher(name);
        int slot = m.matches() ? Integer.parseInt(m.group(1)) : -1;
        if (slot < 0 || slot >= container.getContainerSize()) throw fail("The target does not have slot " + name);
        return new Slot(() -> container.getItem(slot), stack -> {
            container.setItem(slot, stack);
            container.setChanged();
        });
    }

    /** Puts copies of the stack into the target slots of /item replace (entities or a block). */
    private static int replace(CommandContext<CommandSourceStack> c, ItemStack stack) throws CommandSyntaxException {
        String slotName = arg(c, "slot");
        if (arg(c, "targets") == null) {
            slot(c, "x", "y", "z", slotName).set().accept(stack.copy());
            BlockPos pos = blockPos(c, "x", "y", "z");
            return ok(c, "Replaced a slot at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " with " + name(stack), 1);
        }
        List<Entity> changed = new ArrayList<>();
        for (Entity entity : entities(c, arg(c, "targets"))) {
            Slot slot = slot(entity, slotName);
            if (slot == null) continue;
            slot.set().accept(stack.copy());
            changed.add(entity);
        }
        if (changed.isEmpty()) throw fail("No targets accepted item " + name(stack) + " into slot " + slotName);
        return ok(c, "Replaced a slot on " + (changed.size() == 1 ? name(changed.get(0)) : changed.size() + " entities") + " with " + name(stack), changed.size());
    }

    private static int replaceWith(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Integer count = arg(c, "count", Integer.class);
        return replace(c, new ItemStack(item(arg(c, "item")), count == null ? 1 : count));
    }

    private static int replaceFrom(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = arg(c, "sourceSlot");
        Slot source = arg(c, "source") != null ? slot(single(entities(c, arg(c, "source"))), name) : slot(c, "sx", "sy", "sz", name);
        if (source == null) throw fail("The source does not have slot " + name);
        return replace(c, source.get().get().copy());
    }

    private static int clear(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Item only = arg(c, "item") == null ? null : item(arg(c, "item"));
        List<ServerPlayer> players = players(c, arg(c, "targets"));
        int removed = 0;
        for (ServerPlayer player : players) {
            Inventory inventory = player.getInventory();
            // Only inventory slots are emptied; vanilla's /clear also takes the carried item and
            // crafting-grid items, and accepts item tags and a maximum count.
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (stack.isEmpty() || only != null && !stack.is(only)) continue;
                removed += stack.getCount();
                inventory.setItem(slot, ItemStack.EMPTY);
            }
        }
        String who = players.size() == 1 ? "player " + name(players.get(0)) : players.size() + " players";
        if (removed == 0) throw fail("No items were found on " + who);
        return ok(c, "Removed " + removed + " item(s) from " + who, removed);
    }

    // --- /summon, /kill, /effect ---
    private static int summon(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = id(arg(c, "entity"));
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw fail("Unknown entity type '" + id + "'");
        Vec3 at = arg(c, "x") == null ? c.getSource().getPosition() : position(c, "x", "y", "z");
        ServerLevel level = c.getSource().getLevel();
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(level);
        if (entity == null) throw fail("Unable to summon entity");
        // Vanilla also checks that the position is within spawnable bounds and, with no entity
        // data given, runs finalizeSpawn on a mob; neither happens here.
        entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        if (!level.addFreshEntity(entity)) throw fail("Unable to summon entity due to duplicate UUIDs");
        return ok(c, "Summoned new " + name(entity), 1);
    }

    private static int kill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        List<Entity> targets = entities(c, arg(c, "targets") == null ? "@s" : arg(c, "targets"));
        for (Entity entity : targets) entity.kill();
        return ok(c, targets.size() == 1 ? "Killed " + name(targets.get(0)) : "Killed " + targets.size() + " entities", targets.size());
    }

    private static Holder<MobEffect> effect(String word) throws CommandSyntaxException {
        ResourceLocation id = id(word);
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceKey.create(Registries.MOB_EFFECT, id))
                .<Holder<MobEffect>>map(h -> h).orElseThrow(() -> fail("Unknown effect '" + id + "'"));
    }

    /** [amplifier [hideParticles]] after the duration of /effect give. */
    private static ArgumentBuilder<CommandSourceStack, ?> effectStrength(Command<CommandSourceStack> give) {
        return Commands.argument("amplifier", IntegerArgumentType.integer(0, 255)).executes(op(give))
                .then(word("hideParticles").executes(op(give)));
    }

    /** Gives the effect for the seconds given (30 by default; infinite: for ever), as vanilla. */
    private static int giveEffect(CommandContext<CommandSourceStack> c, boolean infinite) throws CommandSyntaxException {
        Holder<MobEffect> effect = effect(arg(c, "effect"));
        Integer seconds = arg(c, "seconds", Integer.class), amplifier = arg(c, "amplifier", Integer.class);
        String hide = arg(c, "hideParticles");
        if (hide != null && !hide.equals("true") && !hide.equals("false")) throw fail("Invalid boolean, expected 'true' or 'false' but found '" + hide + "'");
        // Instant effects are timed the same way here; vanilla gives them the seconds value as
        // ticks, or 1 tick when no seconds are given.
        int duration = infinite ? MobEffectInstance.INFINITE_DURATION : seconds == null ? 600 : seconds * 20;
        List<Entity> applied = new ArrayList<>();
        for (Entity entity : entities(c, arg(c, "targets"))) {
            if (entity instanceof LivingEntity living
                    && living.addEffect(new MobEffectInstance(effect, duration, amplifier == null ? 0 : amplifier, false, !"true".equals(hide)))) applied.add(entity);
        }
        if (applied.isEmpty()) throw fail("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        return ok(c, "Applied effect " + name(effect) + " to " + (applied.size() == 1 ? name(applied.get(0)) : applied.size() + " targets"), applied.size());
    }

    private static int clearEffects(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Holder<MobEffect> only = arg(c, "effect") == null ? null : effect(arg(c, "effect"));
        List<Entity> cleared = new ArrayList<>();
        for (Entity entity : entities(c, arg(c, "targets") == null ? "@s" : arg(c, "targets"))) {
            if (!(entity instanceof LivingEntity living)) continue;
            boolean any = false;
            for (MobEffectInstance instance : List.copyOf(living.getActiveEffects())) {
                if (only == null || instance.getEffect().value() == only.value()) any |= living.removeEffect(instance.getEffect());
            }
            if (any) cleared.add(entity);
        }
        if (cleared.isEmpty()) throw fail(only == null ? "Target has no effects to remove" : "Target doesn't have the requested effect");
        String who = cleared.size() == 1 ? name(cleared.get(0)) : cleared.size() + " targets";
        return ok(c, only == null ? "Removed every effect from " + who : "Removed effect " + name(only) + " from " + who, cleared.size());
    }
}
