// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.Resource.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One file of one pack. */
public class Resource {
    private final String sourcePackId;
    private final URL url;

    /**
     * Built from a pack id and URL, not vanilla's PackResources and stream supplier.
     */
    public Resource(String sourcePackId, URL url) {
        this.sourcePackId = sourcePackId;
        this.url = url;
    }

    public String sourcePackId() { return sourcePackId; }
    public InputStream open() throws IOException { return url.openStream(); }
    @Override public String toString() { return url + " (" + sourcePackId + ")"; }
}
