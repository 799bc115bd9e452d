package com.lanrania.sdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class Utils {

    private Utils() {}

    /**
     * Reads an application meta-data value of the given package. The default is returned when the
     * package is not installed or has no such entry.
     */
    public static String getMetaData(Context context, String packageName, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? defaultValue : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
