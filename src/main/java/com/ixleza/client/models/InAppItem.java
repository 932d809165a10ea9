package com.ixleza.client.models;

/**
 * A product of the store as the billing inventory reports it: its id, its price text and whether
 * this account owns it.
 */
public class InAppItem {
    private String productId;
    private String price;
    private boolean purchased;

    public InAppItem() {
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
