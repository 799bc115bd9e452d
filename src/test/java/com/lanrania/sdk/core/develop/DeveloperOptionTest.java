/*
 * Tests how DeveloperOption picks the store from the onestore:dev_option meta-data, from the
 * installed stores and from a properties entry in the APK. getInstance keeps its first result in
 * static fields, so setUp clears them, and a test that checks several cases calls setUp again
 * between them. When there are no usable properties, the download URL is the service's market
 * page.
 */
package com.lanrania.sdk.core.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravan.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionTest {
    private static final String KOREAN_SERVICE = "com.skt.skaf.OA00018282";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // DeveloperOption keeps its first result for the process: each test starts as a fresh one.
        for (String name : new String[] {"instance", "storeInfo", "propertyFound"}) {
            Field field = DeveloperOption.class.getDeclaredField(name);
            field.setAccessible(true);
            // instance and storeInfo are set to null, and propertyFound to false.
            field.set(null, name.equals("propertyFound") ? Boolean.FALSE : null);
        }
    }

    private static DeveloperOption resolve(String devOption) {
        // Device.setUp writes the meta-data before getInstance reads it.
        return DeveloperOption.getInstance(Device.setUp(devOption));
    }

    private static void assertStore(String store, String service, DeveloperOption option) {
        assertEquals(store, option.storePackageName());
        assertEquals(service, option.servicePackageName());
        assertEquals("market://details?id=" + service, option.downloadUrl());
        assertFalse(option.isExistsProperty());
    }

    @Test
    public void developerStoreComesFromDevOptionWhenTheApkHasNoProperties() {
        DeveloperOption option = resolve("ONESTORE_02");
        assertStore("com.dti.folderlauncher", "com.dti.folderlauncher", option);
        // The global developer store is announced with a toast.
        assertEquals("Enabled developer mode(Global)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDevOptionPicksItsStore() throws Exception {
        assertStore("com.onestorecorp.billinglab", "com.onestorecorp.billinglab", resolve("OneStore_03"));
        // Calls setUp again to clear the result cached by the previous resolve.
        setUp();
        // A dev option that names no known store gives this store with the Korean service package.
        assertStore("com.skt.skaf.A000Z00040", KOREAN_SERVICE, resolve("other"));
        setUp();
        Device.installPackage("com.kt.olleh.istore");
        // With no dev option, the installed store is used with the Korean service package.
        assertStore("com.kt.olleh.istore", KOREAN_SERVICE, resolve(null));
    }

    @Test
    public void unverifiedStoreIdFallsBackToTheInstalledStore() throws Exception {
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("store-service-sdk.properties"));
            // The storeId fails verification, so the properties entry is ignored.
            zip.write(("packageName=com.example.store\ndownloadUrl=https://example.com/store.apk\n"
                    + "storeId=c2lnbmF0dXJl\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        Application app = Device.setUp("onestore_01");
        // Points the app's APK path at the zip, so DeveloperOption reads the properties from it.
        app.getApplicationInfo().sourceDir = apk.getPath();
        Device.installPackage("com.lguplus.appstore");

        assertStore("com.lguplus.appstore", KOREAN_SERVICE, DeveloperOption.getInstance(app));
    }

    @Test
    public void developerModeIsOnForAnyDevOption() throws Exception {
        assertTrue(resolve("anything").isDeveloperModeEnabled());
        setUp();
        // Developer mode is on whenever a dev option is set, and off without one.
        assertFalse(resolve(null).isDeveloperModeEnabled());
    }

    @Test
    public void trustedStoresAreTheFixedAndTheDeveloperStores() {
        DeveloperOption option = resolve(null);
        assertTrue(option.isInstalledFromTrustedStore("com.skt.skaf.A000Z00040"));
        assertTrue(option.isInstalledFromTrustedStore("com.dti.folderlauncher"));
        // The Play Store package is not among the trusted stores.
        assertFalse(option.isInstalledFromTrustedStore("com.android.vending"));
    }
}
