/*
 * Stand-in for Google Play services' sign-in provider behind Credential Manager, which only a
 * device with Play services has. The device registers it as a credential provider of the app.
 * Accounts are the device's com.google accounts; the ones that signed in to a server client id
 * are kept in the app's preferences. What the person does on the account picker is the setting
 * {@link #answer}.
 */
package device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class GoogleSignInProvider implements CredentialProvider {
    /** The person's answer on the account picker: "approve" (the first account), "error", or anything else to cancel. */
    public static volatile String answer = "cancel";

    private final Context context;

    public GoogleSignInProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    /**
     * The CancellationSignal is never checked, so a cancelled request still gets its callback.
     */
    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal signal,
                                Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        CredentialOption option = request.getCredentialOptions().get(0);
        List<Account> accounts = new ArrayList<>(Arrays.asList(
                AccountManager.get(this.context).getAccountsByType("com.google")));
        SharedPreferences authorized = this.context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        GetGoogleIdOption idOption = option instanceof GetGoogleIdOption ? (GetGoogleIdOption) option : null;
        String clientId = idOption != null ? idOption.getServerClientId()
                : ((GetSignInWithGoogleOption) option).getServerClientId();
        Set<String> signedIn = new HashSet<>(authorized.getStringSet(clientId, Set.of()));
        boolean ask = true;
        if (idOption != null) {
            if (idOption.getFilterByAuthorizedAccounts()) {
                accounts.removeIf(account -> !signedIn.contains(account.name));
            }
            ask = !(idOption.getAutoSelectEnabled() && accounts.size() == 1);
        }

        if (accounts.isEmpty()) {
            executor.execute(() -> callback.onError(new NoCredentialException("no Google account to sign in with")));
        } else if (ask && "error".equals(answer)) {
            executor.execute(() -> callback.onError(new GetCredentialUnknownException("sign-in failed")));
        } else if (ask && !"approve".equals(answer)) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("the person cancelled")));
        } else {
            String name = accounts.get(0).name;
            signedIn.add(name);
            authorized.edit().putStringSet(clientId, signedIn).apply();
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(name).setIdToken(idToken(name, clientId)).build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }

    /** An unsigned JWT that names the account and the client id, fresh for each sign-in. */
    private static String idToken(String account, String clientId) {
        // Google's own ID tokens are RS256-signed JWTs that also carry issuer, subject and expiry
        // claims; this one is unsigned (alg none), so it fails any check against Google's public
        // keys.
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = "{\"aud\":\"" + clientId + "\",\"email\":\"" + account
                + "\",\"jti\":\"" + UUID.randomUUID() + "\"}";
        return base64(header) + "." + base64(payload) + ".";
    }

    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal signal,
                                   Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        throw new UnsupportedOperationException("only sign-in is stood in for");
    }

    /**
     * Credential Manager's clearCredentialState reaches the Google provider to end the signed-in
     * state; this stub throws instead and keeps the accounts stored in preferences.
     */
    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal signal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        throw new UnsupportedOperationException("only sign-in is stood in for");
    }
}
