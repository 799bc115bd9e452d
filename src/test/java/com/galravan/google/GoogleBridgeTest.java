/*
 * Drives GoogleBridge login and restore against the credential provider set up by Device, running
 * the main looper after each call so the listener has been told. The provider's static answer
 * picks the outcome, and the ID token's decoded payload shows which account and client it was
 * issued for.
 */
package com.galravan.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.galravan.Device;
import com.galravan.Outcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.GoogleSignInProvider;

@RunWith(RobolectricTestRunner.class)
public class GoogleBridgeTest {
    private static final String CLIENT_ID = "web-client.apps.googleusercontent.com";
    private Activity activity;

    @Before
    public void setUp() {
        Device.setUp(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default answer is cancel, so only tests that set approve can sign in through a
        // prompt.
        GoogleSignInProvider.answer = "cancel";
    }

    private Outcome run(boolean restore) {
        Outcome outcome = new Outcome();
        if (restore) {
            GoogleBridge.tryRestore(activity, CLIENT_ID, outcome);
        } else {
            GoogleBridge.login(activity, CLIENT_ID, outcome);
        }
        // The credential request completes through the main looper, so this idle is needed before
        // outcome holds a result.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    private static String payload(String idToken) {
        // An ID token is a JWT: header, payload and signature separated by dots, with the payload
        // as URL-safe Base64 JSON.
        return new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE));
    }

    @Test
    public void loginReturnsIdTokenOfTheChosenAccount() {
        Device.addGoogleAccount("player@gmail.com");
        GoogleSignInProvider.answer = "approve";

        Outcome outcome = run(false);

        assertEquals("success", outcome.result);
        assertTrue(payload(outcome.token).contains("player@gmail.com"));
        assertTrue(payload(outcome.token).contains(CLIENT_ID));
    }

    @Test
    public void cancelOrNoAccountIsCancelledAndErrorIsFailure() {
        // With no account, or with an account and a cancel answer, the result is cancelled; only
        // the error answer is reported as failure.
        assertEquals("cancelled", run(false).result);
        Device.addGoogleAccount("player@gmail.com");
        assertEquals("cancelled", run(false).result);
        GoogleSignInProvider.answer = "error";
        assertEquals("failure:sign-in failed", run(false).result);
    }

    @Test
    public void restoreSelectsTheAccountThatSignedInBeforeWithoutAsking() {
        Device.addGoogleAccount("player@gmail.com");
        // Restore before any sign-in finds no earlier account and is cancelled.
        assertEquals("cancelled", run(true).result);

        GoogleSignInProvider.answer = "approve";
        run(false);
        // Setting cancel before restore shows that restore does not ask the provider: it still
        // succeeds for the account that signed in.
        GoogleSignInProvider.answer = "cancel";
        Outcome restored = run(true);

        assertEquals("success", restored.result);
        assertTrue(payload(restored.token).contains("player@gmail.com"));
    }
}
