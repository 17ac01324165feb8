// Stand-in for FML's launcher (its bootstrap, mod discovery and class scan): reads each neoforge.mods.toml,
// scans its mod's classes for FML's annotations, sets up Mixin with the mods' configs and starts FML's
// in-game side in the game class loader.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class NeoForge {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final String ANNOTATIONS = "Lnet/neoforged/fml/common/";

    /**
     * A mod file: its {@code neoforge.mods.toml} as tables by name ({@code ""} for the top level, then
     * {@code mods}, {@code mixins}, ... for each {@code [[name]]}), and its classes that carry an FML annotation.
     */
    public record ModFile(Map<String, List<Map<String, String>>> toml, List<Annotated> classes) {
        public List<Map<String, String>> tables(String name) {
            return toml.getOrDefault(name, List.of());
        }
    }

    /**
     * A class with an annotation of {@code net.neoforged.fml.common} ({@code Mod}, {@code EventBusSubscriber}),
     * and the annotation's values as ASM reads them (an enum is {@code {descriptor, name}}, an array a list).
     */
    public record Annotated(String className, String annotation, Map<String, Object> values) {
    }

    private NeoForge() {
    }

    /** Runs the game as NeoForge does; the arguments go to the game. */
    public static void main(String[] args) throws Exception {
        GameClassLoader loader = Launch.loader();
        List<String> configs = new ArrayList<>();
        for (ModFile file : modFiles(loader)) {
            for (Map<String, String> mixin : file.tables("mixins")) configs.add(mixin.get("config"));
        }
        configs.addAll(Launch.installedMixinConfigs());
        Launch.start(loader, configs, "net.neoforged.fml.loading.FMLLoader", args);
    }

    /** Every mod file on the class path: a folder or jar holding a {@code neoforge.mods.toml}. */
    public static List<ModFile> modFiles(ClassLoader loader) throws IOException {
        List<ModFile> files = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(TOML))) {
            Map<String, List<Map<String, String>>> toml;
            try (InputStream in = url.openStream()) {
                toml = parseToml(new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList());
            }
            try {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    String jar = uri.getRawSchemeSpecificPart();
                    try (FileSystem fs = FileSystems.newFileSystem(Path.of(URI.create(jar.substring(0, jar.indexOf("!/")))))) {
                        files.add(new ModFile(toml, scan(fs.getPath("/"))));
                    }
                } else {
                    files.add(new ModFile(toml, scan(Path.of(uri).getParent().getParent())));
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return files;
    }

    /** The plain TOML of a mods file: {@code key = value} lines, {@code [table]} and {@code [[table]]} heads, comments. */
    static Map<String, List<Map<String, String>>> parseToml(List<String> lines) {
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        Map<String, String> table = new LinkedHashMap<>();
        tables.put("", new ArrayList<>(List.of(table)));
        for (String raw : lines) {
            String line = raw.strip();
            int eq = line.indexOf('=');
            if (line.startsWith("[")) {
                table = new LinkedHashMap<>();
                tables.computeIfAbsent(line.replaceAll("^\\[+|]+$", "").strip(), k -> new ArrayList<>()).add(table);
            } else if (!line.startsWith("#") && eq > 0) {
                String value = line.substring(eq + 1).strip();
                value = value.startsWith("\"") ? value.substring(1, value.indexOf('"', 1)) : value.replaceAll("\\s*#.*$", "");
                table.put(line.substring(0, eq).strip(), value);
            }
        }
        return tables;
    }

    /** The classes under a mod file's root that carry an FML annotation, read with ASM (nothing is loaded). */
    private static List<Annotated> scan(Path root) throws IOException {
        List<Annotated> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (!a.desc.startsWith(ANNOTATIONS)) continue;
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 0; a.values != null && i < a.values.size(); i += 2) values.put((String) a.values.get(i), a.values.get(i + 1));
                    found.add(new Annotated(node.name.replace('/', '.'), a.desc.substring(ANNOTATIONS.length(), a.desc.length() - 1), values));
                }
            }
        }
        return found;
    }
}
