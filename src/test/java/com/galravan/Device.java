package com.galravan;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.security.Security;

import device.AndroidKeyStore;
import device.GoogleSignInProvider;

/** The host's part, as a device and the game engine would have it before a bridge runs. */
public final class Device {

    private Device() {}

    /**
     * Installs the AndroidKeyStore stand-in, registers the Google sign-in stand-in as the app's
     * credential provider (with the framework credential service absent), and sets the app's
     * onestore:dev_option meta-data (none when null).
     */
    public static Application setUp(String devOption) {
        Application app = RuntimeEnvironment.getApplication();
        Security.addProvider(new AndroidKeyStore());
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ServiceInfo service = new ServiceInfo();
        service.name = GoogleSignInProvider.class.getName();
        service.packageName = app.getPackageName();
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInProvider.class.getName());
        packages.addOrUpdateService(service);

        PackageInfo own = packages.getInternalMutablePackageInfo(app.getPackageName());
        if (own.applicationInfo.metaData == null) {
            own.applicationInfo.metaData = new Bundle();
        }
        own.applicationInfo.metaData.putString("onestore:dev_option", devOption);
        return app;
    }

    public static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
