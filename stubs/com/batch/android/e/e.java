package com.batch.android.e;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Replacement written from com.batch.android.l.d's calls: whether a package is installed.
 */
public final class e {

    public static boolean a(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException notInstalled) {
            return false;
        }
    }
}
