package dev.weatherupdate.fabric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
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

    /**
     * Starts the game under Fabric and types the steps at its console: see the next method.
     */
    public static FabricGame run(Path gameDir, List<String> options, List<?> steps) throws Exception {
        return run(standin.launch.Fabric::main, gameDir, options, steps);
    }

    /**
     * Starts the game with the launcher and its options and types the steps at its console (standard input):
     * a string is a typed line; a Runnable runs on the game's thread before the next line is read,
     * with the game class loader as the thread's context class loader.
     */
    public static FabricGame run(Launcher launcher, Path gameDir, List<String> options, List<?> steps) throws Exception {
        Files.createDirectories(gameDir);
        List<String> args = new ArrayList<>(List.of("--gameDir", gameDir.toString()));
        args.addAll(options);
        Iterator<?> next = steps.iterator();
        InputStream typed = new InputStream() {
            private byte[] line = new byte[0];
            private int at;

            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0];
            }

            @Override
            public int read(byte[] into, int offset, int length) {
                while (at == line.length) {
                    if (!next.hasNext()) return -1;
                    Object step = next.next();
                    if (step instanceof Runnable action) action.run();
                    else line = (step + "\n").getBytes(StandardCharsets.UTF_8);
                    at = 0;
                }
                int n = Math.min(length, line.length - at);
                System.arraycopy(line, at, into, offset, n);
                at += n;
                return n;
            }
        };
        PrintStream console = System.out;
        InputStream keyboard = System.in;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setIn(typed);
        try {
            launcher.main(args.toArray(String[]::new));
            return new FabricGame(out.toString(StandardCharsets.UTF_8), Thread.currentThread().getContextClassLoader());
        } finally {
            System.setOut(console);
            System.setIn(keyboard);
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

    /** The running (or last) game's overworld, from the thread's context class loader during a run, else this run's. */
    public static Object overworld(ClassLoader game) throws ReflectiveOperationException {
        Field current = game.loadClass("standin.game.Game").getDeclaredField("current");
        current.setAccessible(true);
        Field server = current.getType().getDeclaredField("server");
        server.setAccessible(true);
        return call(server.get(current.get(null)), "overworld");
    }

    /** The block state at a position of the overworld after the run, as text (e.g. {@code Block{minecraft:stone}}). */
    public String blockAt(int x, int y, int z) throws ReflectiveOperationException {
        Object pos = game.loadClass("net.minecraft.core.BlockPos").getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
        Object level = overworld(game);
        return level.getClass().getMethod("getBlockState", pos.getClass()).invoke(level, pos).toString();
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
