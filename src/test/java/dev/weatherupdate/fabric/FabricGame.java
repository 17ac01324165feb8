package dev.weatherupdate.fabric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One run of the Fabric program (or another launcher's), in this JVM, with lines typed at its console. */
public final class FabricGame {
    /** A launcher's main method, e.g. {@code standin.launch.NeoForge::main}. */
    public interface Launcher {
        void main(String[] args) throws Exception;
    }

    public final String output;
    private final ClassLoader game;

    private FabricGame(String output, ClassLoader game) {
        this.output = output;
        this.game = game;
    }

    /** Starts the game under Fabric with the launcher options, types the lines, then quits. */
    public static FabricGame run(Path gameDir, List<String> options, String... lines) throws Exception {
        return run(standin.launch.Fabric::main, gameDir, options, lines);
    }

    /** Starts the game with the launcher and its options, types the lines, then quits. */
    public static FabricGame run(Launcher launcher, Path gameDir, List<String> options, String... lines) throws Exception {
        Files.createDirectories(gameDir);
        Path script = Files.write(gameDir.resolve("script.txt"), List.of(lines));
        List<String> args = new ArrayList<>(List.of("--gameDir", gameDir.toString(), "--script", script.toString()));
        args.addAll(options);
        PrintStream console = System.out;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            launcher.main(args.toArray(String[]::new));
            return new FabricGame(out.toString(StandardCharsets.UTF_8), Thread.currentThread().getContextClassLoader());
        } finally {
            System.setOut(console);
            Thread.currentThread().setContextClassLoader(context);
        }
    }

    /** The chat lines, in order. */
    public List<String> chat() {
        return output.lines().filter(l -> l.startsWith("[CHAT] ")).map(l -> l.substring(7)).toList();
    }

    /** A static field of a game class, read after the run. */
    public Object field(String className, String name) throws ReflectiveOperationException {
        Field field = game.loadClass(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** A field of a game object, declared on its class or a superclass. */
    public static Object get(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Calls a static method of a game class, found by name and argument count. */
    public Object callStatic(String className, String name, Object... args) throws ReflectiveOperationException {
        Method method = Arrays.stream(game.loadClass(className).getDeclaredMethods()).filter(m -> m.getName().equals(name)
                && m.getParameterCount() == args.length).findFirst().orElseThrow();
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /** Calls a public no-argument method on a game object. */
    public static Object call(Object target, String name) throws ReflectiveOperationException {
        Method method = Arrays.stream(target.getClass().getMethods()).filter(m -> m.getName().equals(name)
                && m.getParameterCount() == 0).findFirst().orElseThrow();
        return method.invoke(target);
    }
}
