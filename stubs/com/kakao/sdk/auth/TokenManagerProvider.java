/* Stand-in for the Kakao SDK (see KakaoSdk): holds the token cache that logins fill. */
package com.kakao.sdk.auth;

public final class TokenManagerProvider {
    private static final TokenManagerProvider INSTANCE = new TokenManagerProvider();
    private final TokenManager manager = new TokenManager();

    public static TokenManagerProvider getInstance() {
        return INSTANCE;
    }

    public TokenManager getManager() {
        return manager;
    }
}
