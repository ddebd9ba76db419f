// Stand-in for Google Play Games services: the achievements a load returned; emptied by release().
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> mAchievements;

    AchievementBuffer(List<Achievement> achievements) {
        mAchievements = new ArrayList<>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return mAchievements.iterator();
    }

    /** Frees the buffer; it holds nothing afterwards. */
    public void release() {
        mAchievements.clear();
    }
}
