// Stand-in for the Galnofen SDK (ad, store and messaging service): the SDK's modvars producers and the JSON they give together.
package galnofen.android.impl.vars;

import java.util.Collections;
import java.util.List;

import galnofen.android.impl.services.DeviceIdentifierConfig;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

public class Modvars {
    private static final Logger LOGGER = new Logger(Modvars.class);
    private static final GoogleAdvertisingIDModvarsProducer GOOGLE_ADVERTISING_ID =
            new GoogleAdvertisingIDModvarsProducer(new DeviceIdentifierConfig());
    private static final List<ModvarsProducer> PRODUCERS =
            Collections.<ModvarsProducer>singletonList(GOOGLE_ADVERTISING_ID);

    /** The SDK's one advertising-id producer; a test sets the id there as the device would. */
    public static GoogleAdvertisingIDModvarsProducer getGoogleAdvertisingIdProducer() {
        return GOOGLE_ADVERTISING_ID;
    }

    /** getName() -> produce() for every producer; a producer that throws is logged and left out. */
    public static JSONObject produceAll() {
        JSONObject modvars = new JSONObject();
        for (ModvarsProducer producer : PRODUCERS) {
            try {
                modvars.put(producer.getName(), producer.produce());
            } catch (Exception e) {
                LOGGER.e("Modvars producer " + producer.getName() + " failed.", e);
            }
        }
        return modvars;
    }
}
