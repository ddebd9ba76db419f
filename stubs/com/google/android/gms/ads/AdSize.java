// Stand-in for the Google Mobile Ads SDK (ad service): a banner size in dp.
package com.google.android.gms.ads;

public final class AdSize {
    /** Width meaning "the full width of the parent". */
    static final int FULL_WIDTH = -1;
    /** Height meaning "picked from the screen height" (smart banner). */
    static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int mWidth;
    private final int mHeight;

    /** @param width  width in dp
     *  @param height height in dp */
    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
