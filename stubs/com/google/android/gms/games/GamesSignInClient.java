/*
 * Stand-in for Play Games Services v2 (see PlayGamesSdk): the player is signed in when the device
 * has a Google account.
 */
package com.google.android.gms.games;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GamesSignInClient {
    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        TaskCompletionSource<AuthenticationResult> source = new TaskCompletionSource<>();
        int accounts = AccountManager.get(context).getAccountsByType("com.google").length;
        source.setResult(new AuthenticationResult(accounts > 0));
        return source.getTask();
    }
}
