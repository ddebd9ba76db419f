// Stand-in for the Galnofen SDK (ad, store and messaging service): keeps the app's latest callback of each kind.
package galnofen.android;

import java.util.HashMap;
import java.util.Map;

public class Callbacks {
    private static final Map<Class<?>, Object> callbacks = new HashMap<Class<?>, Object>();

    /** Keeps the callback under every interface its class implements, replacing the previous one. */
    public static void set(Object callback) {
        for (Class<?> type : callback.getClass().getInterfaces()) {
            callbacks.put(type, callback);
        }
    }

    /** The app's callback of this kind, or null when none was set. */
    public static <T> T get(Class<T> type) {
        return type.cast(callbacks.get(type));
    }
}
