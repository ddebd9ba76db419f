// Stand-in for the Galnofen SDK (ad, store and messaging service): builds the SDK's exceptions by their (String) constructor.
package galnofen.android.impl;

import galnofen.android.GalnofenException;

public class ExceptionManager {
    public static <T extends GalnofenException> T newException(Class<T> type, String message) {
        try {
            return type.getConstructor(String.class).newInstance(message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build " + type.getName(), e);
        }
    }
}
