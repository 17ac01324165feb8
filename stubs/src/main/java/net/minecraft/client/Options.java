// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options.
package net.minecraft.client;

public class Options {
    public int getEffectiveRenderDistance() { return 0; }
    public OptionInstance<ParticleStatus> particles() { return null; }
    public OptionInstance<CloudStatus> cloudStatus() { return null; }
    public CloudStatus getCloudsType() { return null; }
    public boolean hideGui;
}
