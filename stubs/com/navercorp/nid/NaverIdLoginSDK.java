/*
 * Stand-in for the NAVER login SDK, which Maven Central does not serve: only the members the
 * bridge calls, with the tokens kept in memory. In a real app the NAVER SDK takes the place of
 * everything under com.navercorp.nid. What the person does on the NAVER login screen is the
 * setting {@link #answer}.
 */
package com.navercorp.nid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.navercorp.nid.oauth.NidOAuthErrorCode;
import com.navercorp.nid.oauth.NidOAuthLoginState;
import com.navercorp.nid.oauth.util.NidOAuthCallback;

import java.util.UUID;

public final class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    /** The person's answer on the login screen: "approve", "error", or anything else to cancel. */
    public static volatile String answer = "cancel";

    private volatile NidOAuthLoginState state = NidOAuthLoginState.NEED_INIT;
    private volatile boolean developersLog;
    private volatile String accessToken;
    private volatile String refreshToken;
    private volatile NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;

    private NaverIdLoginSDK() {}

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    /** Loading the kept OAuth data finishes later, on the main looper. */
    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        state = NidOAuthLoginState.OAUTH_DATA_INITIALIZING;
        new Handler(Looper.getMainLooper()).post(() -> {
            state = refreshToken == null ? NidOAuthLoginState.NEED_LOGIN : NidOAuthLoginState.OK;
            log("initialized for " + clientName + ": " + state);
        });
    }

    public NidOAuthLoginState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public NidOAuthErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    /** A cancel gets no HTTP response, so its status is "-1"; getLastErrorCode tells why. */
    public void authenticate(Context context, NidOAuthCallback callback) {
        if ("approve".equals(answer)) {
            accessToken = UUID.randomUUID().toString();
            refreshToken = UUID.randomUUID().toString();
            state = NidOAuthLoginState.OK;
            lastErrorCode = NidOAuthErrorCode.NONE;
            callback.onSuccess();
        } else if ("error".equals(answer)) {
            lastErrorCode = NidOAuthErrorCode.SERVER_ERROR;
            callback.onFailure("500", "login failed");
        } else {
            lastErrorCode = NidOAuthErrorCode.CLIENT_USER_CANCEL;
            callback.onFailure("-1", "the person cancelled the login");
        }
    }

    /** Issues a new access token for the kept refresh token. */
    public void refreshAccessToken(NidOAuthCallback callback) {
        if (refreshToken == null) {
            callback.onFailure("401", "no refresh token");
            return;
        }
        accessToken = UUID.randomUUID().toString();
        callback.onSuccess();
    }

    public void logout(NidOAuthCallback callback) {
        accessToken = null;
        refreshToken = null;
        state = NidOAuthLoginState.NEED_LOGIN;
        callback.onSuccess();
    }

    private void log(String message) {
        if (developersLog) {
            Log.d("NaverIdLoginSDK", message);
        }
    }
}
