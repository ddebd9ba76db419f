// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's answer to a loaded takeover: show the built-in view or dismiss.
package galnofen.android.takeover;

public class TakeoverResponse {
    private boolean showBuiltInView;

    public void showBuiltInView() {
        showBuiltInView = true;
    }

    public void dismiss() {
        showBuiltInView = false;
    }

    public boolean isShowBuiltInView() {
        return showBuiltInView;
    }
}
