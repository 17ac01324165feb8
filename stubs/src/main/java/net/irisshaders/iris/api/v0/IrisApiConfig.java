// Stand-in for Iris's net.irisshaders.iris.api.v0.IrisApiConfig.
package net.irisshaders.iris.api.v0;

import org.slf4j.LoggerFactory;

public class IrisApiConfig {
    /** Whether a shader pack is in use (iris.properties' enableShaders, read when Iris starts). */
    public boolean shadersEnabled;
    /** How many times the shader pack was (re)loaded through {@link #setShadersEnabledAndApply}. */
    public int reloads;

    public boolean areShadersEnabled() {
        return this.shadersEnabled;
    }

    public void setShadersEnabledAndApply(boolean enabled) {
        this.shadersEnabled = enabled;
        if (enabled) this.reloads++;
        LoggerFactory.getLogger("Iris").info("Shaders {}", enabled ? "enabled, pack reloaded" : "disabled");
        net.irisshaders.iris.Iris.reload();
    }
}
