/* Stand-in for Play Games Services v2 (see PlayGamesSdk): hands out the clients. */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient(activity);
    }

    /**
     * The activity argument is ignored in this stub: each client appends to one static list,
     * whereas Play Games unlocks the achievement for the signed-in player.
     */
    public static AchievementsClient getAchievementsClient(Activity activity) {
        checkInitialized();
        return new AchievementsClient();
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
    }
}
