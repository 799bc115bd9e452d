package com.galravan.naver;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthLogin;
import com.navercorp.nid.oauth.util.NidOAuthCallback;

/**
 * NAVER MemberSDK 래퍼.
 *
 * 동작 분기:
 *   - login()      : 버튼 클릭 → authenticate(). 네이버 인증 UI 표시 + 로그인 수행.
 *   - tryRestore() : 세션 복원 → NidOAuthLogin().callRefreshAccessTokenApi().
 *                    리프레시 토큰이 유효하면 access token 갱신 → 성공, 갱신 불가시 실패.
 *   - logout()     : 로그아웃.
 *
 * SDK 초기화가 아직 끝나지 않았을 수 있으므로,
 * login / tryRestore는 SDK 준비 완료를 기다린 뒤 실행한다.
 */
public class NaverBridge {
    private static final String TAG = "NaverBridge";
    /**
     * Compared against the SDK's last error code to tell a user cancel apart from a real failure.
     */
    private static final String ERROR_USER_CANCEL = "user_cancel";

    // SDK 준비 대기 폴링 — 초기화 완료까지 최대 ~5초.
    private static final int READY_POLL_MS = 100;
    private static final int READY_MAX_ATTEMPTS = 50;

    /**
     * SDK 초기화.
     */
    public static void init(Activity context, String clientId, String clientSecret, String clientName) {
        Log.d(TAG, "[logindebug] init 호출");
        NaverIdLoginSDK.INSTANCE.showDevelopersLog(true);
        NaverIdLoginSDK.INSTANCE.initialize(context, clientId, clientSecret, clientName);
        // The state is logged right after initialize. login and tryRestore do not assume it is
        // ready yet; they poll through runWhenReady.
        Log.d(TAG, "[logindebug] init 완료(요청) state=" + state());
    }

    /**
     * Login 버튼 클릭 시 호출. 네이버 앱/브라우저 인증 UI 표시.
     * SDK 초기화가 아직 덜 끝났다면 ready 될 때까지 폴링 후 authenticate 호출.
     */
    public static void login(final Activity activity, final LoginListener listener) {
        Log.d(TAG, "[logindebug] login 진입 state=" + state());
        runWhenReady(0, listener, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[logindebug] authenticate 호출 state=" + state());
                NaverIdLoginSDK.INSTANCE.authenticate(activity, new NidOAuthCallback() {
                    @Override
                    public void onSuccess() {
                        String access = NaverIdLoginSDK.INSTANCE.getAccessToken();
                        Log.d(TAG, "[logindebug] authenticate onSuccess tokenLen=" + (access == null ? 0 : access.length()));
                        // A success callback without a token is still reported as a failure, so
                        // onSuccess only ever gets a non-empty token.
                        if (TextUtils.isEmpty(access)) {
                            listener.onFailure("access token empty after success");
                            return;
                        }
                        listener.onSuccess(access);
                    }

                    @Override
                    public void onFailure(String httpStatus, String message) {
                        Log.w(TAG, "[logindebug] authenticate onFailure code=" + httpStatus + " desc=" + message);
                        // Only user_cancel maps to onCancelled. For other failures only the
                        // message is forwarded, and the code is dropped.
                        if (ERROR_USER_CANCEL.equals(NaverIdLoginSDK.INSTANCE.getLastErrorCode().getCode())) {
                            listener.onCancelled();
                        } else {
                            listener.onFailure(message);
                        }
                    }
                });
                Log.d(TAG, "[logindebug] authenticate 호출 반환 — 콜백 대기");
            }
        });
    }

    /**
     * 로그아웃. 세션 종료.
     */
    public static void logout() {
        Log.d(TAG, "[logindebug] logout 진입");
        NaverIdLoginSDK.INSTANCE.logout(new NidOAuthCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "[logindebug] logout 완료");
            }

            @Override
            public void onFailure(String httpStatus, String message) {
                Log.w(TAG, "[logindebug] logout 실패(무시) code=" + httpStatus + " desc=" + message);
            }
        });
    }

    /**
     * 앱 시작 시 기존 세션 복원 시도.
     * 내부적으로 callRefreshAccessTokenApi()를 호출 — 리프레시 토큰이 유효하면 access token 재발급.
     */
    public static void tryRestore(final LoginListener listener) {
        Log.d(TAG, "[logindebug] tryRestore 진입 state=" + state());
        runWhenReady(0, listener, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[logindebug] callRefreshAccessTokenApi 호출 state=" + state());
                // The refreshed token is read from NaverIdLoginSDK afterwards, not from this
                // callback.
                NidOAuthLogin login = new NidOAuthLogin();
                login.callRefreshAccessTokenApi(new NidOAuthCallback() {
                    @Override
                    public void onSuccess() {
                        String access = NaverIdLoginSDK.INSTANCE.getAccessToken();
                        Log.d(TAG, "[logindebug] tryRestore onSuccess tokenLen=" + (access == null ? 0 : access.length()));
                        if (TextUtils.isEmpty(access)) {
                            listener.onFailure("no token after refresh");
                            return;
                        }
                        listener.onSuccess(access);
                    }

                    @Override
                    public void onFailure(String httpStatus, String message) {
                        Log.w(TAG, "[logindebug] tryRestore onFailure code=" + httpStatus + " desc=" + message);
                        // Every refresh failure becomes onFailure. Restore never reports
                        // onCancelled.
                        listener.onFailure(message);
                    }
                });
            }
        });
    }

    /** SDK가 사용 가능 상태가 될 때까지 대기 후 action 실행. 타임아웃 시 실패 콜백. */
    private static void runWhenReady(final int attempt, final LoginListener timeoutTarget, final Runnable action) {
        if (isReady()) {
            action.run();
            return;
        }
        // Readiness is checked before the limit, so the final attempt still runs the action if the
        // SDK has just become ready.
        if (attempt >= READY_MAX_ATTEMPTS) {
            Log.e(TAG, "[logindebug] SDK 초기화 대기 타임아웃 state=" + state());
            timeoutTarget.onFailure("naver sdk init timeout");
            return;
        }
        if (attempt == 0) {
            Log.d(TAG, "[logindebug] SDK 초기화 진행 중 — ready 대기 시작 state=" + state());
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() { runWhenReady(attempt + 1, timeoutTarget, action); }
        }, READY_POLL_MS);
    }

    /**
     * 초기화 전(NEED_INIT)이나 초기화 진행 중(OAUTH_DATA_INITIALIZING)이 아니면 준비된 것으로 본다.
     * NEED_REFRESH_TOKEN / LOGOUT 같은 상태도 여기서는 준비 상태로 본다.
     */
    private static boolean isReady() {
        // Any state other than these two, including NEED_REFRESH_TOKEN or LOGOUT, counts as ready.
        String s = state();
        return !"NEED_INIT".equals(s) && !"OAUTH_DATA_INITIALIZING".equals(s);
    }

    /**
     * Any exception from getState is reported as NEED_INIT, so isReady stays false and polling
     * continues until the timeout.
     */
    private static String state() {
        try {
            return NaverIdLoginSDK.INSTANCE.getState().name();
        } catch (Throwable t) {
            return "NEED_INIT";
        }
    }

    public interface LoginListener {
        void onSuccess(String accessToken);
        void onCancelled();
        void onFailure(String message);
    }
}
