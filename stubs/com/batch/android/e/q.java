package com.batch.android.e;

import android.util.Log;

/**
 * Replacement for the offer service's logger, written from com.batch.android.l.d's calls.
 */
public final class q {

    public static void a(String message, Throwable error) {
        Log.e("Batch", message, error);
    }
}
