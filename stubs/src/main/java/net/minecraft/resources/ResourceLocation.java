// Stand-in for Minecraft 1.21.1's net.minecraft.resources.ResourceLocation.
package net.minecraft.resources;

/** A namespaced id, "namespace:path"; equal when both parts are. Not final: Fabric's class_2960 extends it. */
public class ResourceLocation {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    /**
     * Protected here; vanilla's constructor is private.
     */
    protected ResourceLocation(String namespace, String path) {
        this.namespace = check(namespace, "namespace", "_-.");
        this.path = check(path, "path", "_-./");
    }
    private static String check(String s, String what, String extra) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Throws IllegalArgumentException; vanilla throws ResourceLocationException, a
            // RuntimeException that is not an IllegalArgumentException.
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0))
                throw new IllegalArgumentException("Non [a-z0-9" + extra + "] character in " + what + ": " + s);
        }
        return s;
    }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation(DEFAULT_NAMESPACE, path); }
    /** "ns:path", or "path" in the minecraft namespace. */
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new ResourceLocation(i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1));
    }
    /** Like parse, but null for an invalid id. */
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public final boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }
    @Override public final int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public final String toString() { return namespace + ":" + path; }
}
