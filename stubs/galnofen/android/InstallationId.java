// Stand-in for the Galnofen SDK (ad, store and messaging service): the id of this install of the app.
package galnofen.android;

public class InstallationId {
    private final String id;

    public InstallationId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
