// Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store: only what the app calls.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type, title, price, description;

    SkuDetails(String sku, String type, String title, String price, String description) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
