/*
 * Stand-in for the Kakao SDK (see KakaoSdk): the login screens and the token server. What the
 * person does on the KakaoTalk or Kakao account screen is the setting {@link #answer}.
 */
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.auth.TokenManagerProvider;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.AccessTokenInfo;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class UserApiClient {
    /** The person's answer on a login screen: "approve", "error", or anything else to cancel. */
    public static volatile String answer = "cancel";

    private static final UserApiClient INSTANCE = new UserApiClient();
    /** Tokens this server issued and that were not logged out. */
    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.kakao.talk", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login("KakaoTalk", callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login("Kakao account", callback);
    }

    /**
     * Unlike the Kakao SDK, which opens KakaoTalk or a Kakao account web page, this stub shows
     * nothing and calls back on the calling thread, with the outcome taken from answer.
     */
    private void login(String screen, Function2<OAuthToken, Throwable, Unit> callback) {
        if (KakaoSdk.appKey == null) {
            throw new IllegalStateException("KakaoSdk.init was not called");
        }
        if ("approve".equals(answer)) {
            OAuthToken token = new OAuthToken(UUID.randomUUID().toString());
            issued.add(token.getAccessToken());
            manager().setToken(token);
            callback.invoke(token, null);
        } else if ("error".equals(answer)) {
            callback.invoke(null, new ClientError(ClientErrorCause.Unknown, screen + " login failed"));
        } else {
            callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, screen + " login cancelled"));
        }
    }

    /**
     * The Kakao SDK asks Kakao's server about the token; here a token counts as valid only while
     * this stub's issued set holds it.
     */
    public void accessTokenInfo(Function2<AccessTokenInfo, Throwable, Unit> callback) {
        OAuthToken token = manager().getToken();
        if (token == null || !issued.contains(token.getAccessToken())) {
            callback.invoke(null, new ClientError(ClientErrorCause.Unknown, "invalid access token"));
        } else {
            callback.invoke(new AccessTokenInfo(), null);
        }
    }

    public void logout(Function1<Throwable, Unit> callback) {
        OAuthToken token = manager().getToken();
        manager().setToken(null);
        if (token == null) {
            callback.invoke(new ClientError(ClientErrorCause.Unknown, "no token to log out"));
        } else {
            issued.remove(token.getAccessToken());
            callback.invoke(null);
        }
    }

    private static TokenManager manager() {
        return TokenManagerProvider.getInstance().getManager();
    }
}
