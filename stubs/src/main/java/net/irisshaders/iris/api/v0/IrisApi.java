// Stand-in for Iris's net.irisshaders.iris.api.v0.IrisApi.
package net.irisshaders.iris.api.v0;

/**
 * Iris's IrisApi is an interface; here it is a class with one shared config.
 */
public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private final IrisApiConfig config = new IrisApiConfig();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public IrisApiConfig getConfig() {
        return this.config;
    }
}
