// Stand-in for the Galnofen SDK (ad, store and messaging service): reports app events (with the SDK's modvars) to the server side.
package galnofen.android.appevent;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.GalnofenServer;
import galnofen.android.impl.vars.Modvars;

public class AppEvents {

    public static Report report(String name, Activity activity) {
        return new Report(name);
    }

    public static class Report {
        private final String name;
        private Map<String, String> parameters = new HashMap<String, String>();

        Report(String name) {
            this.name = name;
        }

        public Report setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        /** The server side records the event with its parameters and the modvars of this moment. */
        public void execute() {
            GalnofenServer.recordEvent(name, parameters, Modvars.produceAll());
        }
    }
}
