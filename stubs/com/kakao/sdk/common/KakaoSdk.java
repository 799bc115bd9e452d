/*
 * Stand-in for the Kakao SDK, which Maven Central does not serve: only the members the bridge
 * calls. In a real app the Kakao SDK takes the place of everything under com.kakao.sdk.
 */
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    /** The native app key given to init; null until init is called. */
    public static volatile String appKey;

    private KakaoSdk() {}

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }
}
