// Stand-in for the Galnofen SDK (ad, store and messaging service): picks the best-fitting size from a list.
package galnofen.android.impl.ui;

import java.util.List;

public class DimensionComparator {
    private final List<Dimension> dimensions;

    public DimensionComparator(List<Dimension> dimensions) {
        this.dimensions = dimensions;
    }

    /** The largest listed size (by area) that fits within width x height, or null. */
    public Dimension getBestFitDimension(int width, int height) {
        Dimension best = null;
        for (Dimension d : dimensions) {
            if (d.getWidth() <= width && d.getHeight() <= height
                    && (best == null || area(d) > area(best))) {
                best = d;
            }
        }
        return best;
    }

    private static long area(Dimension d) {
        return (long) d.getWidth() * d.getHeight();
    }
}
