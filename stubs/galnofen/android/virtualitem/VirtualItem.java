// Stand-in for the Galnofen SDK (ad, store and messaging service): one item of the app's economy (e.g. "gem").
package galnofen.android.virtualitem;

import org.json.JSONObject;

public class VirtualItem {
    private final String virtualItemId;
    private final String name;
    private final String description;
    private final VirtualItemType type;
    private final JSONObject cargo;

    public VirtualItem(String virtualItemId, String name, String description, VirtualItemType type, JSONObject cargo) {
        this.virtualItemId = virtualItemId;
        this.name = name;
        this.description = description;
        this.type = type;
        this.cargo = cargo;
    }

    public String getVirtualItemId() {
        return virtualItemId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public VirtualItemType getType() {
        return type;
    }

    public JSONObject getCargo() {
        return cargo;
    }
}
