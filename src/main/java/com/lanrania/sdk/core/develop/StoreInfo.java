package com.lanrania.sdk.core.develop;

/**
 * The store that backs the SDK: the store app's package, the service package it talks to, and
 * where that service can be downloaded.
 */
final class StoreInfo {
    /** The service package of the Korean store, served by whichever trusted store is installed. */
    static final String KOREAN_SERVICE_PACKAGE = "com.skt.skaf.OA00018282";

    private final String storePackageName;
    private final String servicePackageName;
    private final String downloadUrl;

    private StoreInfo(String storePackageName, String servicePackageName, String downloadUrl) {
        this.storePackageName = storePackageName;
        this.servicePackageName = servicePackageName;
        this.downloadUrl = downloadUrl;
    }

    static StoreInfo create(String storePackageName, String servicePackageName, String downloadUrl) {
        return new StoreInfo(storePackageName, servicePackageName, downloadUrl);
    }

    /** The Korean path: the installed trusted store serves the Korean service package. */
    static StoreInfo forInstalledStore(String storePackageName) {
        return create(storePackageName, KOREAN_SERVICE_PACKAGE, marketUrl(KOREAN_SERVICE_PACKAGE));
    }

    /** The global path: the store is its own service package. */
    static StoreInfo forDeveloperStore(String storePackageName) {
        return create(storePackageName, storePackageName, marketUrl(storePackageName));
    }

    // Without a signed properties entry there is no download URL, so the service's market page is
    // given.
    private static String marketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    String storePackageName() {
        return storePackageName;
    }

    String servicePackageName() {
        return servicePackageName;
    }

    String downloadUrl() {
        return downloadUrl;
    }
}
