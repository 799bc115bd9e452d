/*
 * Stands in for the game engine on a Robolectric device: it prepares accounts, packages, meta-data
 * and each sign-in provider's answer, then drives every bridge in a game's order and prints each
 * result. Every input comes from a -D system property with a default, so one run can be steered to
 * approve, cancel or error paths. Each listener call lands in a fresh Outcome, and show idles the
 * main looper before printing so that posted callbacks have already run. The bridges share device
 * state through the one Robolectric application, so the set-up must come before the first bridge
 * call.
 */
package com.galravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galravan.google.GoogleBridge;
import com.galravan.kakao.KakaoBridge;
import com.galravan.naver.NaverBridge;
import com.galravan.pgs.PgsBridge;
import com.galravan.secure.SecureStoreBridge;
import com.google.android.gms.games.AchievementsClient;
import com.kakao.sdk.user.UserApiClient;
import com.lanrania.sdk.core.develop.DeveloperOption;
import com.navercorp.nid.NaverIdLoginSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import device.GoogleSignInProvider;

/**
 * Does the game engine's part: sets up the device, then calls each bridge in the order a game does
 * and prints what every call returns or tells its listener. The values come from -D properties.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The default is used only when the property is unset; a property given as empty, such as
     * -Dgoogle.account=, stays empty and turns that step off below.
     */
    private static String property(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /** Lets the main looper run what the calls posted, as the engine's UI thread would. */
    private static void idle() {
        // Advances the looper clock by one second and runs each task due by then, which covers
        // delayed posts such as Naver's readiness wait as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void show(String call, Object value) {
        // Idles first so that an asynchronous listener has filled the Outcome before it is
        // printed.
        idle();
        System.out.println(call + " -> " + value);
    }

    @Test
    public void run() {
        String devOption = property("dev.option", "");
        // An empty dev.option becomes null, which leaves the onestore:dev_option meta-data empty,
        // so DeveloperOption takes its non-developer path.
        Device.setUp(devOption.isEmpty() ? null : devOption);
        String account = property("google.account", "player@gmail.com");
        // With no Google account, Google sign-in has no account to choose and Play Games reports
        // the player as not signed in.
        if (!account.isEmpty()) {
            Device.addGoogleAccount(account);
        }
        // With KakaoTalk installed, KakaoBridge.login takes the KakaoTalk path; setting
        // -Dkakao.talk=false makes it use the Kakao account path.
        if (Boolean.parseBoolean(property("kakao.talk", "true"))) {
            Device.installPackage("com.kakao.talk");
        }
        // Each answer is approve, cancel or error, which the listener receives as success,
        // cancelled or failure.
        GoogleSignInProvider.answer = property("google.answer", "approve");
        UserApiClient.answer = property("kakao.answer", "approve");
        NaverIdLoginSDK.answer = property("naver.answer", "approve");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String key = property("secure.key", "session");
        SecureStoreBridge.put(activity, key, property("secure.value", "비밀-secret"));
        show("SecureStoreBridge.get(" + key + ")", SecureStoreBridge.get(activity, key));
        SecureStoreBridge.remove(activity, key);
        // The quotes make an empty result visible: after remove, get gives an empty string.
        show("SecureStoreBridge.get(" + key + ") after remove", "\"" + SecureStoreBridge.get(activity, key) + "\"");

        KakaoBridge.init(activity, property("kakao.appKey", "kakao-native-app-key"));
        Outcome outcome = new Outcome();
        // Runs before any login, so it reports failure:no token cached; after login the same call
        // gives success with the login's token.
        KakaoBridge.tryRestore(outcome);
        show("KakaoBridge.tryRestore", outcome);
        // Each call gets a new Outcome so that a result left by an earlier call cannot show
        // through.
        KakaoBridge.login(activity, outcome = new Outcome());
        show("KakaoBridge.login", outcome);
        KakaoBridge.tryRestore(outcome = new Outcome());
        show("KakaoBridge.tryRestore", outcome);
        KakaoBridge.logout();
        KakaoBridge.tryRestore(outcome = new Outcome());
        show("KakaoBridge.tryRestore after logout", outcome);

        NaverBridge.init(activity, property("naver.clientId", "naver-client-id"),
                property("naver.clientSecret", "naver-client-secret"), property("naver.clientName", "Game"));
        NaverBridge.tryRestore(outcome = new Outcome());
        show("NaverBridge.tryRestore", outcome);
        NaverBridge.login(activity, outcome = new Outcome());
        show("NaverBridge.login", outcome);
        NaverBridge.tryRestore(outcome = new Outcome());
        show("NaverBridge.tryRestore", outcome);
        NaverBridge.logout();
        NaverBridge.tryRestore(outcome = new Outcome());
        show("NaverBridge.tryRestore after logout", outcome);

        String clientId = property("google.clientId", "web-client-id.apps.googleusercontent.com");
        // Before any sign-in this is cancelled; after login it succeeds for the account that
        // signed in, without asking again.
        GoogleBridge.tryRestore(activity, clientId, outcome = new Outcome());
        show("GoogleBridge.tryRestore", outcome);
        GoogleBridge.login(activity, clientId, outcome = new Outcome());
        show("GoogleBridge.login", outcome);
        GoogleBridge.tryRestore(activity, clientId, outcome = new Outcome());
        show("GoogleBridge.tryRestore", outcome);

        PgsBridge.initialize(activity);
        // initialize checks sign-in asynchronously, so the looper must run before isAuthenticated
        // gives the result.
        idle();
        show("PgsBridge.isAuthenticated", PgsBridge.isAuthenticated());
        // The ids are separated by '|'; they are unlocked only when the player is authenticated.
        PgsBridge.unlock(activity, property("pgs.achievements", "first_win|level_10"));
        show("PgsBridge.unlock: unlocked", AchievementsClient.unlocked);

        // These values depend on dev.option and on the store packages installed on the device.
        DeveloperOption option = DeveloperOption.getInstance(activity);
        show("DeveloperOption.storePackageName", option.storePackageName());
        show("DeveloperOption.servicePackageName", option.servicePackageName());
        show("DeveloperOption.downloadUrl", option.downloadUrl());
        show("DeveloperOption.isExistsProperty", option.isExistsProperty());
        show("DeveloperOption.isDeveloperModeEnabled", option.isDeveloperModeEnabled());
        show("DeveloperOption.isInstalledFromTrustedStore(" + option.storePackageName() + ")",
                option.isInstalledFromTrustedStore(option.storePackageName()));
    }
}
