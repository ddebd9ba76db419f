// Stand-in for the Galnofen SDK (ad, store and messaging service): a message sent by one of the Galnofen server's systems.
package galnofen.android.messaging;

public class SystemSource {
    private final String systemId;

    public SystemSource(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemId() {
        return systemId;
    }
}
