// Stand-in for the Galnofen SDK (ad, store and messaging service): produces one named block of the modvars sent with every app event.
package galnofen.android.impl.vars;

import org.json.JSONObject;

public abstract class ModvarsProducer {
    protected abstract String getName();

    protected abstract JSONObject produce() throws Exception;
}
