package com.galravan.pgs;

import android.app.Activity;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

/**
 * Google Play Games Services(구글 플레이 게임) 업적 브리지.
 */
public final class PgsBridge {

    /**
     * Set before the SDK call, so a second initialize returns early even if the first one threw.
     */
    private static boolean initialized = false;
    /**
     * Written by the async sign-in listener and read by callers; it stays false until that
     * listener completes successfully.
     */
    private static volatile boolean authenticated = false;

    private PgsBridge() {}

    public static void initialize(Activity activity) {
        if (initialized) return;
        initialized = true;
        PlayGamesSdk.initialize(activity);
        // 구글 로그인 여부를 비동기로 잡아 둔다. 미로그인이면 계속 false.
        PlayGames.getGamesSignInClient(activity).isAuthenticated()
                .addOnCompleteListener(task -> authenticated = task.isSuccessful()
                        && task.getResult().isAuthenticated());
    }

    public static boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * "|" 구분 업적 ID들을 모두 unlock. 로그인 상태가 아니면 아무것도 하지 않는다.
     */
    public static void unlock(Activity activity, String csvIds) {
        // Calls made before the sign-in check finishes are dropped, not queued.
        if (!authenticated || csvIds == null || csvIds.isEmpty()) return;
        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        for (String id : csvIds.split("\\|")) {
            // Empty pieces, as in "a||b" or a leading "|", are skipped.
            if (!id.isEmpty()) client.unlock(id);
        }
    }
}
