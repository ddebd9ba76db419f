// Stand-in for the Galnofen SDK (ad, store and messaging service): a plug-in the SDK initialises once after creating it.
package galnofen.android.impl.plugin.interfaces;

public interface Plugin {
    void init();
}
