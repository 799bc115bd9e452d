/*
 * Tests KakaoBridge's two login paths and its token restore. The token cache is process-wide, so
 * setUp logs out before each test. The calls complete synchronously, so no looper idle is needed.
 */
package com.galravan.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.galravan.Device;
import com.galravan.Outcome;
import com.kakao.sdk.auth.TokenManagerProvider;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KakaoBridgeTest {
    private Activity activity;

    @Before
    public void setUp() {
        Device.setUp(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KakaoBridge.init(activity, "native-app-key");
        // Clears any token a previous test left in the shared token manager.
        KakaoBridge.logout();
    }

    private Outcome login(String answer) {
        UserApiClient.answer = answer;
        Outcome outcome = new Outcome();
        KakaoBridge.login(activity, outcome);
        return outcome;
    }

    private static Outcome restore() {
        Outcome outcome = new Outcome();
        KakaoBridge.tryRestore(outcome);
        return outcome;
    }

    @Test
    public void kakaoTalkLoginGivesTheTokenThatRestoreValidatesUntilLogout() {
        // An installed com.kakao.talk selects the KakaoTalk login path.
        Device.installPackage("com.kakao.talk");
        Outcome login = login("approve");
        assertEquals("success", login.result);
        assertNotNull(login.token);

        Outcome restored = restore();
        assertEquals("success", restored.result);
        assertEquals(login.token, restored.token);

        KakaoBridge.logout();
        assertEquals("failure:no token cached", restore().result);

        // A token put into the cache without a login is rejected by restore as an invalid access
        // token.
        TokenManagerProvider.getInstance().getManager().setToken(new OAuthToken("not-issued"));
        assertEquals("failure:invalid access token", restore().result);
    }

    @Test
    public void kakaoTalkCancelEndsWithoutFallbackAndOtherErrorsFallBack() {
        Device.installPackage("com.kakao.talk");
        // Cancel in KakaoTalk ends the login, while any other KakaoTalk error moves on to the
        // account path.
        assertEquals("cancelled", login("cancel").result);
        // The account path's own outcome is reported, not the KakaoTalk error.
        assertEquals("failure:Kakao account login failed", login("error").result);
    }

    @Test
    public void withoutKakaoTalkTheAccountPathRuns() {
        // Without KakaoTalk, each answer is handled by the account path alone.
        assertEquals("failure:Kakao account login failed", login("error").result);
        assertEquals("cancelled", login("cancel").result);
        assertEquals("success", login("approve").result);
    }
}
