// Stand-in for Google Play Games services: the game's achievements kept on the Play side; unlock, increment, load, show.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Achievements as the Play side keeps them. Their definitions are the game's Play Console data,
 * given through {@link #defineAchievement}; every achievement starts revealed with 0 steps.
 */
public final class Achievements {
    /** Action of the intent {@link #getAchievementsIntent} returns. */
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public interface LoadAchievementsResult {
        AchievementBuffer getAchievements();
    }

    /** One defined achievement and its progress. */
    private static final class Entry {
        final int type;
        final int totalSteps;
        int state = Achievement.STATE_REVEALED;
        int currentSteps = 0;

        Entry(int type, int totalSteps) {
            this.type = type;
            this.totalSteps = totalSteps;
        }
    }

    /** Defined achievements by id, in definition order. */
    private static final Map<String, Entry> sAchievements = new LinkedHashMap<>();

    /** Created once, as {@code Games.Achievements}. */
    public Achievements() {
    }

    /**
     * Console data: defines (or redefines, starting it over) an achievement.
     *
     * @param type       {@link Achievement#TYPE_STANDARD} or {@link Achievement#TYPE_INCREMENTAL}
     * @param totalSteps steps an incremental achievement needs; ignored for standard ones
     */
    public static void defineAchievement(String achievementId, int type, int totalSteps) {
        sAchievements.put(achievementId,
                new Entry(type, type == Achievement.TYPE_INCREMENTAL ? totalSteps : 0));
    }

    /** Unlocks a defined achievement (an incremental one gets all its steps). Needs a connected client. */
    public void unlock(GoogleApiClient client, String achievementId) {
        Entry entry = sAchievements.get(achievementId);
        // A client that is not connected is skipped silently here, while Play Games throws
        // IllegalStateException for such a client.
        if (!client.isConnected() || entry == null) {
            return;
        }
        entry.state = Achievement.STATE_UNLOCKED;
        entry.currentSteps = entry.totalSteps;
    }

    /**
     * Adds steps to a defined incremental achievement, up to its total; reaching the total unlocks
     * it. Standard achievements are left alone. Needs a connected client.
     */
    public void increment(GoogleApiClient client, String achievementId, int numSteps) {
        Entry entry = sAchievements.get(achievementId);
        if (!client.isConnected() || entry == null || entry.type != Achievement.TYPE_INCREMENTAL) {
            return;
        }
        entry.currentSteps = Math.min(entry.totalSteps, entry.currentSteps + numSteps);
        if (entry.currentSteps >= entry.totalSteps) {
            entry.state = Achievement.STATE_UNLOCKED;
        }
    }

    /**
     * Takes a snapshot of all achievements now; the callback gets it on the main looper, or a
     * failure status when the client is not connected.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        // A client that is not connected gets onFailure here, while Play Games throws
        // IllegalStateException at the call.
        final boolean connected = client.isConnected();
        final List<Achievement> snapshot = new ArrayList<>();
        for (Map.Entry<String, Entry> e : sAchievements.entrySet()) {
            Entry entry = e.getValue();
            snapshot.add(new Achievement(e.getKey(), entry.type, entry.state, entry.currentSteps, entry.totalSteps));
        }
        final LoadAchievementsResult result = () -> new AchievementBuffer(snapshot);
        return new PendingResult<LoadAchievementsResult>() {
            @Override
            public void setResultCallback(ResultCallbacks<? super LoadAchievementsResult> callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (connected) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(new Status(ConnectionResult.SIGN_IN_REQUIRED,
                                "GoogleApiClient is not connected"));
                    }
                });
            }
        };
    }

    /** @return the intent that opens the achievements screen. */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS).setPackage("com.google.android.gms");
    }
}
