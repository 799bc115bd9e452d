/*
 * Gets a Google ID token through the Android Credential Manager, either through an interactive
 * sign-in (login) or silently from an account that has already authorized the app (tryRestore).
 * Both public methods build a CredentialOption and pass it to request. request moves to the
 * activity's UI thread and starts getCredentialAsync. The response then goes to handleResult and
 * any error to handleError, and each of these reports to the caller's LoginListener. The class
 * keeps no state between calls.
 */
package com.galravan.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

/**
 * Google Sign-In 래퍼.
 *
 * 동작 분기:
 *   - login()        : "구글 로그인" 버튼 → GetSignInWithGoogleOption.
 *   - tryRestore()   : 세션 복원 → GetGoogleIdOption + filterByAuthorizedAccounts=true + autoSelectEnabled=true.
 *
 * 두 경로 모두 GoogleIdTokenCredential로 파싱된 idToken을 onSuccess에 전달한다.
 */
public final class GoogleBridge {

    private static final String TAG = "GoogleBridge";

    private GoogleBridge() {}

    public static void login(final Activity activity,
                             final String webClientId,
                             final LoginListener listener) {
        Log.i(TAG, "login 진입");
        // GetSignInWithGoogleOption runs the full Sign in with Google flow, and webClientId is the
        // server client id the ID token is requested for.
        CredentialOption option = new GetSignInWithGoogleOption.Builder(webClientId).build();
        request(activity, option, listener);
    }

    public static void tryRestore(final Activity activity,
                                  final String webClientId,
                                  final LoginListener listener) {
        Log.i(TAG, "tryRestore 진입");
        // Only accounts that already authorized this app are offered, and auto-select lets the
        // request finish without UI when it can. A first-time user therefore gets
        // NoCredentialException, which handleError turns into onCancelled.
        CredentialOption option = new GetGoogleIdOption.Builder()
                .setServerClientId(webClientId)
                .setFilterByAuthorizedAccounts(true)
                .setAutoSelectEnabled(true)
                .build();
        request(activity, option, listener);
    }

    private static void request(final Activity activity,
                                final CredentialOption option,
                                final LoginListener listener) {
        // The CredentialManager is created and started on the UI thread. Any Throwable thrown
        // while building or starting the request is caught below and reported as onFailure. Its
        // message may be null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CredentialManager credentialManager = CredentialManager.create(activity);
                    GetCredentialRequest request =
                            new GetCredentialRequest.Builder().addCredentialOption(option).build();

                    // Posting each callback to the main looper makes handleResult, handleError and
                    // so every listener method run on the main thread.
                    Executor mainExecutor = new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());
                        @Override
                        public void execute(Runnable command) { handler.post(command); }
                    };

                    // The null argument is the cancellation signal, so this request cannot be
                    // cancelled from here once it starts.
                    credentialManager.getCredentialAsync(
                            activity, request, null, mainExecutor,
                            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                                @Override
                                public void onResult(GetCredentialResponse response) {
                                    handleResult(response, listener);
                                }

                                @Override
                                public void onError(GetCredentialException e) {
                                    handleError(e, listener);
                                }
                            });
                } catch (Throwable t) {
                    Log.w(TAG, "request 예외: " + t.getMessage());
                    listener.onFailure(t.getMessage());
                }
            }
        });
    }

    private static void handleResult(GetCredentialResponse response, LoginListener listener) {
        try {
            Credential credential = response.getCredential();
            // Only a CustomCredential whose type is the Google ID token type is parsed. Any other
            // type, or a null credential, ends in onFailure with the type name, or "null".
            if (credential instanceof CustomCredential
                    && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                    .equals(credential.getType())) {

                GoogleIdTokenCredential googleCred =
                        GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                String idToken = googleCred.getIdToken();
                // A null or empty token is reported as a failure, so onSuccess only ever receives
                // a non-empty token.
                if (idToken == null || idToken.isEmpty()) {
                    Log.w(TAG, "idToken 빈 값");
                    listener.onFailure("empty idToken");
                    return;
                }
                Log.i(TAG, "onSuccess idTokenLen=" + idToken.length());
                listener.onSuccess(idToken);
            } else {
                String type = credential == null ? "null" : credential.getType();
                Log.w(TAG, "예상치 못한 credential type: " + type);
                listener.onFailure("unexpected credential type: " + type);
            }
        } catch (Throwable t) {
            // Parse errors from createFrom land here. An exception thrown by the listener's own
            // onSuccess or onFailure is also caught here, which leads to a further onFailure call.
            Log.w(TAG, "handleResult 예외: " + t.getMessage());
            listener.onFailure(t.getMessage());
        }
    }

    private static void handleError(GetCredentialException e, LoginListener listener) {
        Log.w(TAG, "getCredential 에러: " + e.getClass().getSimpleName() + " - " + e.getMessage());
        // A user cancel and a missing usable account both map to onCancelled, so the caller treats
        // both as not signed in. Every other error passes its message to onFailure.
        if (e instanceof GetCredentialCancellationException) {
            listener.onCancelled();
        } else if (e instanceof NoCredentialException) {
            // 사용할 수 있는 구글 계정이 없음 → 그냥 미로그인 취급.
            listener.onCancelled();
        } else {
            listener.onFailure(e.getMessage());
        }
    }

    /**
     * Result callbacks for both login and tryRestore. With the main-looper executor above, the
     * response and error paths call them on the main thread.
     */
    public interface LoginListener {
        void onSuccess(String idToken);
        void onCancelled();
        void onFailure(String message);
    }
}
