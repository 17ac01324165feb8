// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.PackType.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");

    private final String directory;

    PackType(String directory) { this.directory = directory; }

    /** The top folder of this kind of resource in a pack. */
    public String getDirectory() { return directory; }
}
