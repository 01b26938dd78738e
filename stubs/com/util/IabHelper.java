package com.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the billing helper and its store, with no store reached: the store lists every
 * product at one price and holds no purchase, so the app stays unpaid. Only a test's own call to
 * recordPurchase adds one. Answers arrive later on the main thread, as the store's would.
 */
public class IabHelper {

    public static final String PRICE = "R$ 4,99";
    public static final String CURRENCY_CODE = "BRL";

    private static final Set<String> purchases = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store then holds a purchase of sku. */
    public static void recordPurchase(String sku) {
        purchases.add(sku);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            inventory.skuDetails.put(sku, new SkuDetails(PRICE, CURRENCY_CODE));
            if (purchases.contains(sku)) {
                inventory.purchases.add(sku);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** The helper starts no purchase flow of its own, so no result is its to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
