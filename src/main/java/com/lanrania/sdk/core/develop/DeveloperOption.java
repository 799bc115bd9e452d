/*
 * Lazily builds one shared store configuration that supplies the store package, service package
 * and download URL. The constructor first tries the signed properties file through
 * StoreResolver.loadStoreInfo. A SecurityException there falls back to the installed trusted
 * store, and any other exception leaves the info unset so that resolveStoreInfo chooses it from
 * the dev_option manifest meta-data. storeInfo and propertyFound are static and written only in
 * the constructor, which getInstance runs once. The getters then only read them.
 */
package com.lanrania.sdk.core.develop;

import android.content.Context;
import android.widget.Toast;

import com.lanrania.sdk.base.Logger;
import com.lanrania.sdk.base.Utils;

public final class DeveloperOption {

    private static volatile DeveloperOption instance;

    private static boolean propertyFound;
    private static StoreInfo storeInfo;

    private Context appContext;

    private DeveloperOption(Context context) {
        try {
            this.appContext = context.getApplicationContext();
            // propertyFound becomes true only when this call returns without throwing. Both catch
            // branches leave it false.
            storeInfo = StoreResolver.loadStoreInfo(context);
            propertyFound = true;
        } catch (SecurityException e) {
            Logger.w("DeveloperOption", e.getMessage());
            // 검증 실패 시 설치된 스토어 정보로 대체한다.
            storeInfo = StoreInfo.forInstalledStore(StoreResolver.findInstalledStorePackage(context));
        } catch (Exception e) {
            Logger.w("DeveloperOption", e.getMessage());
        }

        // Reached after a non-security failure, or when the loader or the fallback produced null.
        if (storeInfo == null) {
            storeInfo = resolveStoreInfo();
        }
    }

    // 매니페스트 meta-data에서 dev_option 값을 읽는다(없으면 "unknown").
    private String readDevOptionMeta() {
        return Utils.getMetaData(appContext, appContext.getPackageName(),
                "onestore:dev_option", "unknown");
    }

    private StoreInfo resolveStoreInfo() {
        String devOption = readDevOptionMeta();
        Logger.v("DeveloperOption", "onestore:dev_option = " + devOption);
        // Matching is case-insensitive: "OneStore_01" is lowercased and found in the map.
        // "onestore_03" is not in the map, so it reaches the next check. Any other value,
        // including the "unknown" default, ends at the installed store.
        String globalStorePkg = StoreResolver.lookupStorePackage(devOption);

        if (globalStorePkg != null) {
            Toast.makeText(appContext, "Enabled developer mode(Global)", Toast.LENGTH_LONG).show();
            return StoreInfo.forDeveloperStore(globalStorePkg);
        }
        if (devOption.equalsIgnoreCase("onestore_03")) {
            return StoreInfo.forDeveloperStore("com.onestorecorp.billinglab");
        }
        return StoreInfo.forInstalledStore(StoreResolver.findInstalledStorePackage(appContext));
    }

    public static DeveloperOption getInstance(Context context) {
        // Double-checked locking relies on instance being volatile. The context passed on later
        // calls is ignored once the instance exists.
        if (instance == null) {
            synchronized (DeveloperOption.class) {
                if (instance == null) {
                    instance = new DeveloperOption(context);
                }
            }
        }
        return instance;
    }

    public String downloadUrl() {
        return storeInfo.downloadUrl();
    }

    public boolean isDeveloperModeEnabled() {
        // The meta-data is read again on every call. The result is true for any value other than
        // "unknown", even one that resolveStoreInfo does not map.
        return !readDevOptionMeta().equals("unknown");
    }

    public boolean isExistsProperty() {
        return propertyFound;
    }

    public boolean isInstalledFromTrustedStore(String packageName) {
        return StoreResolver.isTrustedStore(packageName);
    }

    public String servicePackageName() {
        return storeInfo.servicePackageName();
    }

    public String storePackageName() {
        return storeInfo.storePackageName();
    }
}
