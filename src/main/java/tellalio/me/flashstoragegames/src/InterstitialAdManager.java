/*
 * Keeps one process-wide interstitial ad loaded and shows it over the screen in front. getInstance
 * creates the single instance on first use and attaches a lifecycle observer for each caller,
 * which points the shared context at the resumed screen. Loading starts in the constructor, a new
 * ad loads after each dismissal, and a failed load or show posts another load 150 ms later. showAd
 * either shows the ready ad and runs the callback when it closes, or runs the callback at once.
 */
package tellalio.me.flashstoragegames.src;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class InterstitialAdManager {

    private InterstitialAd interstitialAd;
    private boolean isAdLoaded = false;
    private Context context;
    private Runnable adDismissedCallback;

    private static InterstitialAdManager instance;

    private InterstitialAdManager(Context context) {
        this.context = context;
        loadAd();
    }

    /**
     * The passed context must be a LifecycleOwner, such as an AppCompatActivity, or the cast
     * throws ClassCastException; only the first call's application context seeds the instance, and
     * later calls just attach the observer.
     */
    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager(context.getApplicationContext());
        }
        // Ads show on the screen in front, and a destroyed screen is let go
        ((LifecycleOwner) context).getLifecycle().addObserver(instance.screenObserver);
        return instance;
    }

    /**
     * Only a destroyed screen that is still current resets context: if A resumes, then B resumes,
     * then A is destroyed, context stays B.
     */
    private final LifecycleEventObserver screenObserver = (screen, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) {
            context = (Context) screen;
        } else if (event == Lifecycle.Event.ON_DESTROY && context == screen) {
            context = ((Context) screen).getApplicationContext();
        }
    };

    /**
     * Uses whatever context is current, so the first load, run from the constructor before any
     * screen resumes, uses the application context.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                InterstitialAdManager.this.interstitialAd = interstitialAd;
                isAdLoaded = true;
                setupAdCallbacks();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                isAdLoaded = false;
                interstitialAd = null;
                retryLoadAd();
            }
        });
    }

    private void setupAdCallbacks() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Callback quando l'ad viene chiuso
                    if (adDismissedCallback != null) {
                        adDismissedCallback.run();
                    }
                    interstitialAd = null;
                    isAdLoaded = false;
                    loadAd(); // Carica un nuovo ad dopo la chiusura
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (adDismissedCallback != null) {
                        adDismissedCallback.run();
                    }
                    interstitialAd = null;
                    isAdLoaded = false;
                    retryLoadAd();
                }
            });
        }
    }

    public void showAd(Runnable adDismissedCallback) {
        // Showing needs an Activity, so this fails once the current screen is destroyed and
        // context falls back to the application context.
        if (isAdLoaded && interstitialAd != null && context instanceof Activity) {
            this.adDismissedCallback = adDismissedCallback;
            interstitialAd.show((Activity) context);
        } else {
            if (adDismissedCallback != null) {
                adDismissedCallback.run(); // Avvia subito il callback se l'ad non è disponibile
            }
        }
    }

    private void retryLoadAd() {
        // Each failure schedules another load with no cap; the no-argument Handler binds to the
        // calling thread's looper.
        new Handler().postDelayed(this::loadAd, 150); // Riprova a caricare l'ad dopo 150 ms
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }
}
