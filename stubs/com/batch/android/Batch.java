package com.batch.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the promotion/offer service: it takes the activities' lifecycle calls and does
 * nothing with them; it never redeems an offer by itself (only a test's own call to the listener
 * does).
 */
public final class Batch {

    public static final class Unlock {

        public static void setUnlockListener(BatchUnlockListener listener) {
        }
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
