// Stand-in for Minecraft 1.21.1's net.minecraft.locale.Language.
package net.minecraft.locale;

/** The translations Component.translatable reads; none until the game injects its loaded language. */
public abstract class Language {
    private static volatile Language instance = new Language() {
        @Override public String getOrDefault(String key, String fallback) { return fallback; }
    };
    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }
    public abstract String getOrDefault(String key, String fallback);
    public String getOrDefault(String key) { return getOrDefault(key, key); }
}
