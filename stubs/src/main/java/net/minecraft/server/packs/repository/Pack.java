// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.repository.Pack.
package net.minecraft.server.packs.repository;

public class Pack {

    public enum Position {
        TOP, BOTTOM;
    }
}
