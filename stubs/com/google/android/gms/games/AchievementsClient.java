/* Stand-in for Play Games Services v2 (see PlayGamesSdk): records each unlocked achievement id. */
package com.google.android.gms.games;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AchievementsClient {
    /** The ids unlocked in this process, in order. */
    public static final List<String> unlocked = new CopyOnWriteArrayList<>();

    AchievementsClient() {}

    public void unlock(String id) {
        unlocked.add(id);
    }
}
