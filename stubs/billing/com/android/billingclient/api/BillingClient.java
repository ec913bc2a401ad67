// Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store: only what the app calls.
// It takes no payment: it answers unpaid unless a test's own call adds a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The stand-in's own store: its products, and what a test's own call sets.
    private static final List<SkuDetails> PRODUCTS = Arrays.asList(
            new SkuDetails("premium_package", SkuType.INAPP, "Premium Package", "€2.99", "Unlocks the premium games and removes the ads."));
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean unavailable;

    /** Test control: the user owns this product. */
    public static void standInAddPurchase(String productId) {
        purchases.add(new Purchase(productId, "token-" + productId));
    }

    /** Test control: billing never gets ready on this device. */
    public static void standInSetUnavailable(boolean isUnavailable) {
        unavailable = isUnavailable;
    }

    /** Test control: no purchases, billing available. */
    public static void standInReset() {
        purchases.clear();
        unavailable = false;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the real client uses it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here, while the real builder records that pending purchases are
         * supported.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // No service is bound: the outcome comes from the test's flag alone, and
        // onBillingServiceDisconnected is never called, unlike a real client whose connection can
        // drop.
        main.post(() -> {
            ready = !unavailable;
            stateListener.onBillingSetupFinished(ready ? new BillingResult(BillingResponseCode.OK, "")
                    : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is unavailable on this device"));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            for (SkuDetails product : PRODUCTS) {
                if (product.getType().equals(params.getProductType()) && purchase.getProducts().contains(product.getSku())) owned.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(answer(), ready ? owned : Collections.emptyList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : PRODUCTS) {
            if (product.getType().equals(params.getSkuType()) && params.getSkusList().contains(product.getSku())) found.add(product);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(answer(), ready ? found : null));
    }

    /** The flow opens, but no payment can be taken here: the listener hears that it ended unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the params are ignored. When ready, this always reports
        // a cancelled flow, where the real client would show Google Play's purchase dialog.
        if (ready) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No payment can be taken on this device"), null));
        }
        return answer();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean owned = false;
        for (Purchase purchase : purchases) owned |= purchase.getPurchaseToken().equals(params.getPurchaseToken());
        BillingResult result = ready && !owned ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned") : answer();
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private BillingResult answer() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }
}
