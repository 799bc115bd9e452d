/*
 * Tests NaverBridge, whose login waits for the Naver SDK to become ready and delivers results
 * through the main looper. Each helper call is followed by one second of looper time. setUp logs
 * out and then reinitialises, so every test starts with no tokens. The last test forces the SDK
 * state so the readiness wait never ends.
 */
package com.galravan.naver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galravan.Device;
import com.galravan.Outcome;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthLoginState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NaverBridgeTest {
    private Activity activity;

    @Before
    public void setUp() {
        Device.setUp(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Logout comes before init so that tokens left by an earlier test are gone before the SDK
        // is set up again.
        NaverBridge.logout();
        NaverBridge.init(activity, "client-id", "client-secret", "Game");
    }

    private Outcome login(String answer) {
        NaverIdLoginSDK.answer = answer;
        Outcome outcome = new Outcome();
        NaverBridge.login(activity, outcome);
        waitOneSecond();
        return outcome;
    }

    private static Outcome restore() {
        Outcome outcome = new Outcome();
        NaverBridge.tryRestore(outcome);
        waitOneSecond();
        return outcome;
    }

    private static void waitOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loginWaitsForTheSdkAndRestoreRefreshesUntilLogout() {
        NaverIdLoginSDK.answer = "approve";
        Outcome login = new Outcome();
        NaverBridge.login(activity, login);
        // Right after the call nothing has been reported, because the result arrives only once the
        // looper runs.
        assertNull(login.result);

        waitOneSecond();
        assertEquals("success", login.result);

        Outcome restored = restore();
        assertEquals("success", restored.result);
        // Restore refreshes the token, so it gives a different access token from the one login
        // gave.
        assertNotEquals(login.token, restored.token);

        NaverBridge.logout();
        // After logout no refresh token is left, so restore fails.
        assertEquals("failure:no refresh token", restore().result);
    }

    @Test
    public void cancelIsCancelledAndOtherFailuresGiveTheirMessage() {
        assertEquals("cancelled", login("cancel").result);
        assertEquals("failure:login failed", login("error").result);
    }

    @Test
    public void loginTimesOutWhenTheSdkNeverGetsReady() throws Exception {
        // Runs the SDK's pending start-up work first; otherwise it could reset the state that is
        // forced below.
        shadowOf(Looper.getMainLooper()).idle();
        Field state = NaverIdLoginSDK.class.getDeclaredField("state");
        state.setAccessible(true);
        // The state is set by reflection to NEED_INIT, so the SDK never reports ready.
        state.set(NaverIdLoginSDK.INSTANCE, NidOAuthLoginState.NEED_INIT);

        Outcome outcome = new Outcome();
        NaverBridge.login(activity, outcome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // At 4 seconds nothing has been reported; by 6 seconds the timeout has fired, so it falls
        // between those two times.
        assertNull(outcome.result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("failure:naver sdk init timeout", outcome.result);
    }
}
