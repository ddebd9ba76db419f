// Stand-in for the Galnofen SDK (ad, store and messaging service): an item with how many of it.
package galnofen.android.virtualitem;

public class VirtualItemAndQuantity {
    private final VirtualItem virtualItem;
    private final int quantity;

    public VirtualItemAndQuantity(VirtualItem virtualItem, int quantity) {
        this.virtualItem = virtualItem;
        this.quantity = quantity;
    }

    public VirtualItem getVirtualItem() {
        return virtualItem;
    }

    public int getQuantity() {
        return quantity;
    }
}
