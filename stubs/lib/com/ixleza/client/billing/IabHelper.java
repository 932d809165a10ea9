// Stand-in for the Play in-app billing helper (IAB v3). It talks to no store and answers unpaid:
// setup succeeds, the inventory lists the SKUs asked for with no price known and owns nothing, and
// every purchase flow fails as unavailable. Only a test's own call to markOwnedForTest makes an
// item owned. Results reach the listeners on the main thread, as from the real service.
package com.ixleza.client.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int BILLING_UNAVAILABLE = 3;

    private static final Set<String> ownedForTest = new LinkedHashSet<String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean setupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next inventories list a purchase of this SKU. */
    public static synchronized void markOwnedForTest(String sku) {
        ownedForTest.add(sku);
    }

    /** For tests only: nothing is owned any more. */
    public static synchronized void clearOwnedForTest() {
        ownedForTest.clear();
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                setupDone = true;
                log("setup finished");
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up");
        final Inventory inventory = new Inventory();
        if (querySkuDetails && skus != null) {
            for (String sku : skus) {
                inventory.addSkuDetails(new SkuDetails(sku, "n/a"));
            }
        }
        synchronized (IabHelper.class) {
            for (String sku : ownedForTest) {
                inventory.addPurchase(new Purchase(sku, "test-" + UUID.randomUUID()));
            }
        }
        log("inventory: " + inventory.getSkus().keySet() + ", owned " + inventory.getAllPurchases().size());
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        log("purchase of " + sku + " requested (code " + requestCode + "): no store here");
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE,
                        "Billing unavailable: " + sku + " cannot be bought"), null);
            }
        });
    }

    /** No purchase screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
        setupDone = false;
    }

    private void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }
}
