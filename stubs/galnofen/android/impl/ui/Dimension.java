// Stand-in for the Galnofen SDK (ad, store and messaging service): a width and height.
package galnofen.android.impl.ui;

public class Dimension {
    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
