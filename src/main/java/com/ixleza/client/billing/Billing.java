/*
 * Wraps an IabHelper as a single process-wide billing object for the two premium subscription
 * SKUs. setup() starts the helper asynchronously, and on success it queries the inventory.
 * mGotInventoryListener then fills inAppItems with prices and purchased flags, reports each owned
 * purchase to Authorization on a background thread, and marks the current user premium. Only after
 * that does itemsSynced turn true, so getItems throws SyncInProgress and getItem returns null
 * until the query has succeeded. startPurchase stores one Runnable per product id, and
 * mPurchaseFinishedListener runs it once that purchase succeeds.
 */
package com.ixleza.client.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixleza.client.R;
import com.ixleza.client.models.InAppItem;
import com.ixleza.client.server.Authorization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Billing {
    /**
     * Created lazily by getInstance(Context) without synchronization, so it is meant to be first
     * reached from one thread.
     */
    private static Billing instance;
    private static final String TAG = "Billing";
    Context context;
    IabHelper mHelper;
    Handler handler = new Handler();
    Inventory mInventory;
    /**
     * Set only inside the setup callback, before the inventory query finishes, so true here does
     * not mean the items are synced.
     */
    public boolean setup = false;
    HashMap<String, InAppItem> inAppItems;
    /**
     * Pending purchase callbacks keyed by product id; a second startPurchase for the same id
     * replaces the first.
     */
    HashMap<String, Runnable> handlers;
    List<String> skus;
    /**
     * Turns true only at the end of a successful inventory query and gates getItems.
     */
    private boolean itemsSynced;

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

        Log.d(TAG, "Query inventory finished.");
        
        // On failure itemsSynced stays false, so getItems keeps throwing SyncInProgress.
        if (result.isFailure()) {
            return;
        }
        else {
                Log.d(TAG, "Query inventory was successful.");
                mInventory = inventory;

                // Each SKU in the result gets a new InAppItem carrying its price, replacing any
                // earlier entry with the same key.
                for (Map.Entry<String, SkuDetails> entry : inventory.getSkus().entrySet()) {
                    String key = entry.getKey();
                    SkuDetails details = entry.getValue();
                    InAppItem item = new InAppItem();
                    item.setProductId(key);
                    item.setPrice(details.getPrice());
                    inAppItems.put(key, item);
                }

                List<Purchase> purchases = inventory.getAllPurchases();
                for (Purchase purchase : purchases) {
                    // The lookup expects each owned purchase's SKU to have been added by the loop
                    // above.
                    inAppItems.get(purchase.getSku()).setPurchased(true);
                    subscribe(purchase);
                }
                // Either subscription is enough: if only the monthly one is owned, the second
                // check is true and the user becomes premium.
                if (inAppItems.get("premium_account_annual_15").isPurchased() || inAppItems.get("premium_account_monthly_02").isPurchased()) {
                    if (Authorization.getInstance(context.getApplicationContext()).getCurrentUser() != null) {
                        Authorization.getInstance(context.getApplicationContext()).getCurrentUser().setSubscriptionType("premium");
                    }
                }
                itemsSynced = true;
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            else if (result.getResponse() == 0) {
                String productId = purchase.getSku();
                inAppItems.get(productId).setPurchased(true);
                subscribe(purchase);
                // The stored callback runs on a new thread rather than the UI thread, and is then
                // removed so that it fires once per purchase.
                new Thread(handlers.get(productId)).start();
                handlers.remove(productId);
            }
        }
    };

    class SyncInProgress extends Exception {

        public SyncInProgress() {

        }

        public SyncInProgress(String message) {
            super(message);
        }

    }

    private Billing(Context context) {
        this.context = context;
        inAppItems = new HashMap<String, InAppItem>();
        handlers = new HashMap<String, Runnable>();
        skus = new ArrayList<String>();
        skus.add("premium_account_annual_15");
        skus.add("premium_account_monthly_02");
        // The helper is built with the billing key taken from string resources.
        mHelper = new IabHelper(context, context.getString(R.string.billing_key));
        mHelper.enableDebugLogging(true);
    }
    /**
     * Keeps the first Context it is given; any Context passed on a later call is ignored.
     */
    public static Billing getInstance(Context context) {
        if (instance == null) {
            instance = new Billing(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has been called.
     */
    public static Billing getInstance() {
        return instance;
    }

    public boolean isSetup() {
        return setup;
    }

    public void setup() {
        // setup is set only on success, so calling again while a setup is pending or after a
        // failure starts startSetup again.
        if (!setup) {
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        return;
                    }
                    else {
                        // IAB is set up; query the inventory of owned items.
                        setup = true;
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        // Passing true asks for SKU details too, which is where the inventory
                        // listener gets the prices.
                        mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
                    }
                }
            });
        }
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    public static final String ANNUAL_SUBSCRIPTION_KEY = "premium_account_annual_15";
    public static final String MONTHLY_SUBSCRIPTION_KEY = "premium_account_monthly_02";

    /**
     * Returns null both while the sync is still running and when the key is unknown.
     */
    public InAppItem getItem(String key) {
        InAppItem result = null;
        try {
            result = getItems().get(key);
        } catch (SyncInProgress syncInProgress) {
        }
        return result;
    }

    public HashMap<String, InAppItem> getItems() throws SyncInProgress {
        if (!itemsSynced) {
            throw new SyncInProgress();
        }
        return inAppItems;
    }



    public void startPurchase(Context context, String inAppId, Runnable handler) {
        // flagEndAsync clears the helper's in-progress flag so that a new purchase flow can start
        // after an unfinished one.
        if (mHelper != null) mHelper.flagEndAsync();
        if (handlers.containsKey(inAppId)) {
            handlers.remove(inAppId);
        }
        handlers.put(inAppId, handler);
            // The context must be an Activity for the cast to succeed; 10001 is the request code
            // for the purchase flow.
            mHelper.launchPurchaseFlow((Activity) context, inAppId, 10001,
                    mPurchaseFinishedListener);
    }

    public void release() {
        // Clears the helper reference while the singleton stays in place.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    private void subscribe(final Purchase purchase) {
        (new Thread(new Runnable() {
            public void run() {
                Authorization.getInstance(context.getApplicationContext()).subscribe(purchase.getToken(), purchase.getSku());
            }
        })).start();
    }

}
