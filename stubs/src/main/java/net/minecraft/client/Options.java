// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options.
package net.minecraft.client;

/** The video options, at the game's defaults. */
public class Options {
    public boolean hideGui;
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);

    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }

    /** In chunks. In single player the server's view distance is the client's, so this is the option. */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }

    /** No clouds below a render distance of 4. */
    public CloudStatus getCloudsType() { return getEffectiveRenderDistance() >= 4 ? cloudStatus.get() : CloudStatus.OFF; }
}
