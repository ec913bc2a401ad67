// Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store: only what the app calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
