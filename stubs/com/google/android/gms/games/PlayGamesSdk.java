/*
 * Stand-in for Play Games Services v2, which Maven Central does not serve: only the members the
 * bridge calls. In a real app the Play Games SDK takes the place of com.google.android.gms.games.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static volatile boolean initialized;

    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        initialized = true;
    }
}
