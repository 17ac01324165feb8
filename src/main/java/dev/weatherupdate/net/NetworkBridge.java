package dev.weatherupdate.net;

import java.util.function.Consumer;

/**
 * Function hooks between the common network code and the client runtime.
 *
 * <p>Until a side installs its functions the no-op defaults apply, so a
 * dedicated server never needs a client class.
 */
public final class NetworkBridge {
    private NetworkBridge() {
    }

    private static volatile Consumer<StormSyncPayload> syncHandler = payload -> {
    };
    private static volatile Consumer<WeatherCommandPayload> commandSender = payload -> {
    };

    /** Install the client-side sync consumer. */
    public static void onSync(Consumer<StormSyncPayload> handler) {
        syncHandler = handler;
    }

    /** Hand an arrived sync packet to the installed consumer. */
    public static void deliverSync(StormSyncPayload payload) {
        syncHandler.accept(payload);
    }

    /** Install the client-side command sender. */
    public static void commandSender(Consumer<WeatherCommandPayload> sender) {
        commandSender = sender;
    }

    /** Send a weather command through the installed sender. */
    public static void sendCommand(WeatherCommandPayload payload) {
        commandSender.accept(payload);
    }
}
