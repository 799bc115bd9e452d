/*
 * Tests SecureStoreBridge: values are encrypted before going into the cosmos_secure_store
 * preferences file, and reads decrypt them. A missing key, an empty value or a stored string that
 * does not decrypt reads back as an empty string.
 */
package com.galravan.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.galravan.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreBridgeTest {
    private Context context;
    private SharedPreferences kept;

    @Before
    public void setUp() {
        context = Device.setUp(null);
        // Reading the same preferences file directly shows what is actually stored.
        kept = context.getSharedPreferences("cosmos_secure_store", Context.MODE_PRIVATE);
    }

    @Test
    public void putValueReadsBackAndIsKeptEncrypted() {
        SecureStoreBridge.put(context, "session", "토큰-secret");
        assertEquals("토큰-secret", SecureStoreBridge.get(context, "session"));

        String first = kept.getString("session", "");
        assertFalse(first.contains("secret"));
        SecureStoreBridge.put(context, "session", "토큰-secret");
        // Putting the same value twice stores different text, so each put encrypts afresh.
        assertNotEquals(first, kept.getString("session", ""));
    }

    @Test
    public void removeAndEmptyPutLeaveNothing() {
        SecureStoreBridge.put(context, "a", "1");
        SecureStoreBridge.put(context, "b", "2");
        SecureStoreBridge.remove(context, "a");
        SecureStoreBridge.put(context, "b", "");
        assertEquals("", SecureStoreBridge.get(context, "a"));
        assertEquals("", SecureStoreBridge.get(context, "b"));
        // Putting an empty value removes the key instead of storing anything.
        assertFalse(kept.contains("b"));
    }

    @Test
    public void alteredOrMissingValueReadsAsEmpty() {
        SecureStoreBridge.put(context, "session", "secret");
        String blob = kept.getString("session", "");
        int middle = blob.length() / 2;
        // Choosing B when the middle character is A, and A otherwise, always changes exactly one
        // character.
        char altered = blob.charAt(middle) == 'A' ? 'B' : 'A';
        kept.edit().putString("session",
                blob.substring(0, middle) + altered + blob.substring(middle + 1)).commit();

        // The altered text fails to decrypt and reads as empty.
        assertEquals("", SecureStoreBridge.get(context, "session"));
        assertEquals("", SecureStoreBridge.get(context, "never-put"));
    }
}
