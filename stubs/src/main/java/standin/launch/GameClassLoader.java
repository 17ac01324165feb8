// Stand-in for the loaders' launch class loader (Fabric's Knot, FML's module layer): game and mod
// classes are read from the class path and passed through Mixin before they are defined.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    /** Packages that come from the parent: the launcher, Mixin, ASM, the bus, the JDK and plain libraries. */
    private static final List<String> PARENT = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "standin.launch.",
            "org.spongepowered.", "org.objectweb.", "net.neoforged.bus.", "net.jodah.", "org.slf4j.", "org.joml.",
            "it.unimi.", "com.google.", "org.apache.", "org.junit.", "org.opentest4j.");

    /**
     * As Fabric Loader maps a mod to the runtime's names: the intermediary types whose instances the mod
     * makes itself get their Mojang names in every class outside {@code net/minecraft/}.
     */
    private static final Map<String, String> REMAP = Map.of("net/minecraft/class_2248", "net/minecraft/world/level/block/Block",
            "net/minecraft/class_1792", "net/minecraft/world/item/Item", "net/minecraft/class_1291", "net/minecraft/world/effect/MobEffect");

    static {
        registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private final Set<String> hidden;
    private final Set<String> loaded = java.util.concurrent.ConcurrentHashMap.newKeySet();
    volatile IMixinTransformer transformer;

    /** @param hidden package prefixes of mods that are not installed; their classes and resources are not found */
    public GameClassLoader(ClassLoader parent, Set<String> hidden) {
        super("game", parent);
        this.parent = parent;
        this.hidden = hidden;
    }

    boolean isHidden(String name) {
        String dotted = name.replace('/', '.');
        return hidden.stream().anyMatch(dotted::startsWith);
    }

    boolean isLoaded(String name) {
        return loaded.contains(name);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (PARENT.stream().anyMatch(name::startsWith)) return parent.loadClass(name);
                c = findClass(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = rawBytes(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
        loaded.add(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The class file as it is on the class path, remapped (see {@link #REMAP}), or null. */
    byte[] rawBytes(String name) {
        if (isHidden(name)) return null;
        byte[] bytes;
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) return null;
            bytes = in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (name.startsWith("net.minecraft.") || REMAP.keySet().stream().noneMatch(text::contains)) return bytes;
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(bytes).accept(new ClassRemapper(writer, new SimpleRemapper(REMAP)), 0);
        return writer.toByteArray();
    }

    @Override
    public URL getResource(String name) {
        return isHidden(name) ? null : parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return isHidden(name) ? java.util.Collections.emptyEnumeration() : parent.getResources(name);
    }
}
