// Stand-in for the Galnofen SDK (ad, store and messaging service): whether an item is used up or kept.
package galnofen.android.virtualitem;

public enum VirtualItemType {
    Consumable,
    NonConsumable
}
