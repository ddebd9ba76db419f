// Stand-in for the Galnofen SDK (ad, store and messaging service): context handed to callbacks next to their results.
package galnofen.android;

public class CallbackContext {
}
