// Stand-in for the Galnofen SDK (ad, store and messaging service): a prepared call that runs when execute() is called.
package galnofen.android;

public interface Request {
    void execute();
}
