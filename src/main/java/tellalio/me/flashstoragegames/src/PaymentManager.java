package tellalio.me.flashstoragegames.src;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentManager implements PurchasesUpdatedListener {

    public final BillingClient billingClient;
    private final SharedPreferences sharedPreferences;
    private static final String PREFS_NAME = "payment_prefs";
    private static final String PURCHASE_STATUS_KEY = "purchase_status";

    private final AppCompatActivity activity;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public PaymentManager(AppCompatActivity activity) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    // Metodo per iniziare la connessione a Google Play Billing e riconnettersi in caso di disconnessione
    public void startConnection(Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // La connessione è avvenuta con successo
                    onConnected.run();
                    Log.d("BillingClient", "Setup successful.");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    onConnected.run();
                    Log.e("BillingClient", "Setup failed: " + billingResult.getDebugMessage());
                } else {
                    Log.e("BillingClient", "Setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Riconnessione al servizio in caso di disconnessione
                startConnection(onConnected);
            }
        });
    }

    public interface PurchaseStatusCallback {
        void onPurchaseStatusRetrieved(boolean isPurchased);
    }

    // Metodo isPurchased per controllare lo stato di acquisto di un prodotto
    public void isPurchased(PurchaseStatusCallback callback) {
        // Carica lo stato di acquisto dalle SharedPreferences
        if (sharedPreferences.contains(PURCHASE_STATUS_KEY)) {
            boolean isPurchased = sharedPreferences.getBoolean(PURCHASE_STATUS_KEY, false);
            callback.onPurchaseStatusRetrieved(isPurchased);  // Restituisce il risultato tramite callback
        } else {
            // Se non esiste lo stato di acquisto salvato, controlla le acquisizioni
            checkPurchaseOnStartup("premium_package", callback); // Usa il productId che desideri controllare
        }
    }

    // Metodo per controllare lo stato di acquisto di un prodotto all'avvio
    private void checkPurchaseOnStartup(String productId, PurchaseStatusCallback callback) {
        // Crea i parametri per la query degli acquisti
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // Recupera gli acquisti esistenti
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                executorService.execute(() -> {  // Esegui la logica di controllo una volta ricevuti i dati
                    AtomicBoolean isPurchased = new AtomicBoolean(false);

                    // Verifica se un prodotto acquistato è nella lista degli acquisti
                    for (Purchase purchase : purchases) {
                        if (purchase.getProducts().contains(productId)) {
                            handlePurchase(purchase);  // Gestisci l'acquisto
                            isPurchased.set(true);
                            break;
                        }
                    }

                    // Salva lo stato di acquisto
                    savePurchaseStatus(isPurchased.get());

                    // Passa il risultato con la callback anche se il prodotto non è acquistato
                    activity.runOnUiThread(() -> {
                        callback.onPurchaseStatusRetrieved(isPurchased.get());
                    });
                });
            } else {
                // Nessun acquisto trovato o errore, restituisci falso tramite callback
                savePurchaseStatus(false);
                activity.runOnUiThread(() -> {
                    callback.onPurchaseStatusRetrieved(false);
                });
            }
        });
    }

    // Interfaccia per callback con SkuDetails
    public interface SkuDetailsCallback {
        void onSkuDetailsRetrieved(SkuDetails skuDetails);
    }

    // Recupera i dettagli di un prodotto da Google Play, con retry logic
    public void getProductDetails(String productId, SkuDetailsCallback callback) {
        getProductDetailsWithRetry(productId, callback, 0, 5, 2000L); // Riprova fino a 5 volte, 2 secondi di attesa tra i tentativi
    }

    private void getProductDetailsWithRetry(String productId, SkuDetailsCallback callback, int attempt, int maxAttempts, long delayMillis) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                // SkuDetails trovati, passa lo SkuDetails al callback
                callback.onSkuDetailsRetrieved(skuDetailsList.get(0));
            } else if (attempt < maxAttempts) {
                // Riprova recursivamente se non siamo al numero massimo di tentativi
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        getProductDetailsWithRetry(productId, callback, attempt + 1, maxAttempts, delayMillis), delayMillis);
            } else {
                // Se ha fallito dopo i tentativi, chiama il callback con null
                callback.onSkuDetailsRetrieved(null);
            }
        });
    }

    public void showPaymentBottomSheet(String productId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Verifica che il BottomSheet non sia già presente per evitare duplicati
        if (fragmentManager.findFragmentByTag("PaymentBottomSheet") == null) {
            PaymentBottomSheet paymentBottomSheet = PaymentBottomSheet.newInstance(productId, this);
            paymentBottomSheet.show(fragmentManager, "PaymentBottomSheet");
        }
    }

    public void purchaseProduct(String productId) {
        getProductDetails(productId, skuDetails -> {
            if (skuDetails != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    // Salva lo stato di acquisto nelle SharedPreferences
    private void savePurchaseStatus(boolean isPurchased) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PURCHASE_STATUS_KEY, isPurchased);
        editor.apply();
    }

    public void removePurchaseStatus() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PURCHASE_STATUS_KEY);
        editor.apply();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            Log.e("BillingClient", "Error during purchase update: " + billingResult.getDebugMessage());
        }
    }

    // Metodo per gestire l'acquisto e salvare lo stato confermato da Google Play
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    savePurchaseStatus(true);  // Salva che l'acquisto è stato confermato
                }
            });
        }
    }
}
