/* Stand-in for the Kakao SDK (see KakaoSdk): tells whether a token is cached. */
package com.kakao.sdk.auth;

public final class AuthApiClient {
    private static final AuthApiClient INSTANCE = new AuthApiClient();

    public static AuthApiClient getInstance() {
        return INSTANCE;
    }

    public boolean hasToken() {
        return TokenManagerProvider.getInstance().getManager().getToken() != null;
    }
}
