// Stand-in for Iris's net.irisshaders.iris.shaderpack.programs.ProgramSource.
package net.irisshaders.iris.shaderpack.programs;

import java.util.Optional;

/**
 * Holds only a fragment source, unlike Iris's, which also carries vertex and geometry sources.
 */
public class ProgramSource {
    private final String fragmentSource;

    public ProgramSource(String fragmentSource) {
        this.fragmentSource = fragmentSource;
    }

    public Optional<String> getFragmentSource() {
        return Optional.ofNullable(this.fragmentSource);
    }
}
