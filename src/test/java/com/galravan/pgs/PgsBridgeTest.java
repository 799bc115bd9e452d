/*
 * Tests PgsBridge initialisation, the authentication flag, and achievement unlocks against the
 * Play Games classes, where a Google account on the device means the player is signed in. The
 * bridge's static flags and the static unlocked list persist across tests, so setUp resets them.
 */
package com.galravan.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galravan.Device;
import com.google.android.gms.games.AchievementsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PgsBridgeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // PgsBridge keeps its state for the process: each test starts as a fresh one.
        for (String name : new String[] {"initialized", "authenticated"}) {
            Field field = PgsBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both fields are static, so the instance argument is null.
            field.setBoolean(null, false);
        }
        AchievementsClient.unlocked.clear();
    }

    private void initialize() {
        PgsBridge.initialize(activity);
        // The sign-in check reports its result through the main looper, so the flag is set only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInPlayerUnlocksEachIdOfTheList() {
        Device.addGoogleAccount("player@gmail.com");
        initialize();
        assertTrue(PgsBridge.isAuthenticated());

        // The empty id between the two '|' separators is skipped, and the other ids are unlocked
        // in their written order.
        PgsBridge.unlock(activity, "first_win|level_10||boss");
        assertEquals(List.of("first_win", "level_10", "boss"), AchievementsClient.unlocked);
    }

    @Test
    public void withoutAnAccountNothingIsUnlocked() {
        initialize();
        assertFalse(PgsBridge.isAuthenticated());
        // The player is not authenticated, so unlock does nothing.
        PgsBridge.unlock(activity, "first_win");
        assertTrue(AchievementsClient.unlocked.isEmpty());
    }

    @Test
    public void aSecondInitializeDoesNothing() {
        initialize();
        Device.addGoogleAccount("player@gmail.com");
        // A second initialize does not check again, so the account added after the first one is
        // never seen.
        initialize();
        assertFalse(PgsBridge.isAuthenticated());
    }
}
