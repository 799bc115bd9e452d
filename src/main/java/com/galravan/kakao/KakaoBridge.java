package com.galravan.kakao;

import android.app.Activity;
import android.util.Log;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.TokenManagerProvider;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.AccessTokenInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Kakao SDK 로그인 래퍼.
 *
 * 동작:
 *   - init()        : SDK 전역 초기화.
 *   - login()       : KakaoTalk 설치 여부에 따라 loginWithKakaoTalk / loginWithKakaoAccount 선택.
 *                     KakaoTalk 경로 실패 시 Account 경로로 fallback.
 *   - tryRestore()  : 기존 OAuth 토큰 캐시가 있으면 accessTokenInfo로 유효성 확인.
 *   - logout()      : 세션 종료.
 *
 * 성공 시 accessToken(String)을 리스너로 전달한다.
 */
public class KakaoBridge {
    private static final String TAG = "KakaoBridge";

    /**
     * Each login or tryRestore call ends in one of these three. onFailure messages may be null
     * when the SDK error has none.
     */
    public interface LoginListener {
        void onSuccess(String accessToken);
        void onCancelled();
        void onFailure(String errorMessage);
    }

    /**
     * SDK 초기화.
     *
     * @param context Activity 컨텍스트.
     * @param appKey  Kakao Developers 콘솔의 네이티브 앱 키.
     */
    public static void init(Activity context, String appKey) {
        Log.d(TAG, "[logindebug] init 호출");
        KakaoSdk.init(context, appKey);
        Log.d(TAG, "[logindebug] init 완료");
    }

    /**
     * KakaoTalk 앱 설치 여부에 따라 적절한 로그인 경로를 호출한다.
     *
     * 분기 순서:
     *   1) KakaoTalk 설치됨 → loginWithKakaoTalk() 시도
     *   2) 설치 안 됐거나 KakaoTalk 경로 실패 → loginWithKakaoAccount() fallback
     *      (단, 사용자가 직접 취소한 경우는 fallback 하지 않고 onCancelled로 종료)
     */
    public static void login(final Activity activity, final LoginListener listener) {
        Log.d(TAG, "[logindebug] login 진입");

        // 공용 콜백 — 두 경로가 동일한 형태의 Function2를 공유한다.
        // Function2<OAuthToken, Throwable, Unit> 은 Kakao SDK 규약.
        final Function2<OAuthToken, Throwable, Unit> accountCb = new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken token, Throwable error) {
                Log.d(TAG, "[logindebug] loginWithKakaoAccount 콜백 error=" + (error == null ? "null" : error.getMessage()));
                handleResult(token, error, listener);
                return Unit.INSTANCE;
            }
        };

        // Chooses the first path only. Failures on the KakaoTalk path are handled inside
        // kakaoTalkCb.
        boolean available = UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity);
        Log.d(TAG, "[logindebug] KakaoTalk 설치 여부=" + available);

        if (!available) {
            // KakaoTalk 미설치 → 바로 계정 경로.
            Log.d(TAG, "[logindebug] KakaoTalk 미설치 → loginWithKakaoAccount");
            UserApiClient.getInstance().loginWithKakaoAccount(activity, accountCb);
            return;
        }

        // KakaoTalk 설치됨 → 앱 경로 우선.
        Log.d(TAG, "[logindebug] KakaoTalk 설치됨 → loginWithKakaoTalk 시도");
        final Function2<OAuthToken, Throwable, Unit> kakaoTalkCb = new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken token, Throwable error) {
                Log.d(TAG, "[logindebug] loginWithKakaoTalk 콜백 error=" + (error == null ? "null" : error.getMessage()));
                if (error != null) {
                    // 사용자가 누른 '취소'는 폴백하지 않는다.
                    if (isCancelled(error)) {
                        Log.d(TAG, "[logindebug] KakaoTalk 사용자 취소 → onCancelled");
                        listener.onCancelled();
                        return Unit.INSTANCE;
                    }
                    // 그 외 에러는 계정 경로로 구제.
                    Log.w(TAG, "[logindebug] KakaoTalk login 실패, Account fallback: " + error.getMessage());
                    // Any other error, including a Throwable that is not a ClientError, is retried
                    // through the account login. The listener then gets that path's outcome, and
                    // the original KakaoTalk error is only logged.
                    UserApiClient.getInstance().loginWithKakaoAccount(activity, accountCb);
                    return Unit.INSTANCE;
                }
                if (token != null) {
                    // Only the length of the token is logged.
                    Log.d(TAG, "[logindebug] KakaoTalk login 성공 tokenLen=" + token.getAccessToken().length());
                    listener.onSuccess(token.getAccessToken());
                } else {
                    Log.w(TAG, "[logindebug] token & error 모두 null");
                    listener.onFailure("token & error both null");
                }
                return Unit.INSTANCE;
            }
        };
        UserApiClient.getInstance().loginWithKakaoTalk(activity, kakaoTalkCb);
    }

    /**
     * 카카오 세션 종료. 결과는 로그로만 남긴다.
     */
    public static void logout() {
        Log.d(TAG, "[logindebug] logout 진입");
        // There is no listener, so callers never learn whether logout succeeded. Errors only go to
        // the log.
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                if (error != null) {
                    // 로그아웃 실패는 조용히 로그만 남김.
                    Log.w(TAG, "[logindebug] logout 에러(무시): " + error.getMessage());
                } else {
                    Log.d(TAG, "[logindebug] logout 완료");
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 앱 시작 시 기존 카카오 세션 복원 시도.
     */
    public static void tryRestore(final LoginListener listener) {
        Log.d(TAG, "[logindebug] tryRestore 진입");
        // hasToken only checks that a token is cached, not that it is still valid. That is why
        // accessTokenInfo is called before reporting success.
        if (!AuthApiClient.getInstance().hasToken()) {
            Log.d(TAG, "[logindebug] tryRestore — 캐시된 토큰 없음 → onFailure");
            listener.onFailure("no token cached");
            return;
        }
        Log.d(TAG, "[logindebug] tryRestore — 캐시 토큰 있음, accessTokenInfo 검증 시작");
        UserApiClient.getInstance().accessTokenInfo(
                new Function2<AccessTokenInfo, Throwable, Unit>() {
                    @Override
                    public Unit invoke(AccessTokenInfo info, Throwable error) {
                        if (error != null) {
                            // 유효하지 않은 토큰. 재로그인 필요한 상태이므로 실패로 분기.
                            Log.w(TAG, "[logindebug] tryRestore accessTokenInfo 실패: " + error.getMessage());
                            listener.onFailure(error.getMessage());
                        } else {
                            // After validation the access token is read from the SDK token
                            // manager, because AccessTokenInfo is not used for it.
                            String access = TokenManagerProvider.getInstance()
                                    .getManager().getToken().getAccessToken();
                            Log.d(TAG, "[logindebug] tryRestore 성공 tokenLen=" + (access == null ? 0 : access.length()));
                            listener.onSuccess(access);
                        }
                        return Unit.INSTANCE;
                    }
                });
    }

    /**
     * Throwable이 사용자 취소(ClientErrorCause.Cancelled)인지 판별한다.
     */
    private static boolean isCancelled(Throwable error) {
        // Only a ClientError with reason Cancelled counts as a cancel. Every other Throwable is
        // handled as a failure, or as a fallback in login.
        if (error instanceof ClientError) {
            ClientError ce = (ClientError) error;
            return ce.getReason() == ClientErrorCause.Cancelled;
        }
        return false;
    }

    /** OAuthToken + Throwable 쌍을 LoginListener 호출로 변환. */
    private static void handleResult(OAuthToken token, Throwable error, LoginListener listener) {
        if (error != null) {
            if (isCancelled(error)) {
                listener.onCancelled();
            } else {
                listener.onFailure(error.getMessage());
            }
            return;
        }
        if (token != null) {
            listener.onSuccess(token.getAccessToken());
        } else {
            listener.onFailure("token & error both null");
        }
    }
}
