/* Stand-in for the Kakao SDK (see KakaoSdk): the cached token of this app, kept in memory. */
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

public final class TokenManager {
    private volatile OAuthToken token;

    public OAuthToken getToken() {
        return token;
    }

    public void setToken(OAuthToken token) {
        this.token = token;
    }
}
