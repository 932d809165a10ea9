// Stand-in for the Play in-app billing inventory: product details by SKU and the purchases owned.
package com.ixleza.client.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skus = new HashMap<String, SkuDetails>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    void addSkuDetails(SkuDetails details) {
        skus.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public Map<String, SkuDetails> getSkus() {
        return skus;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
