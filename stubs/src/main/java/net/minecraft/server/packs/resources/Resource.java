// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.Resource.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    public InputStream open() throws IOException { return null; }
}
