// Stand-in for the Galnofen SDK (ad, store and messaging service): the items (with quantities) a good or message grants.
package galnofen.android.virtualitem;

import java.util.List;

public class VirtualItemBundle {
    private final List<VirtualItemAndQuantity> virtualItemAndQuantities;

    public VirtualItemBundle(List<VirtualItemAndQuantity> virtualItemAndQuantities) {
        this.virtualItemAndQuantities = virtualItemAndQuantities;
    }

    public List<VirtualItemAndQuantity> getVirtualItemAndQuantities() {
        return virtualItemAndQuantities;
    }
}
