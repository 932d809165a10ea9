// Stand-in for a Play in-app billing purchase: the SKU owned and its purchase token.
package com.ixleza.client.billing;

public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
