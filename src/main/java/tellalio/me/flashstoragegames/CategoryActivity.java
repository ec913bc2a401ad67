/*
 * Shows a grid of games, either those matching a tag passed in the Intent or a general grid,
 * together with the category list and a search box, once it knows whether the user has purchased.
 * onCreate looks up the views, reads the Intent extras and then starts the billing connection.
 * When the billing client is ready, or after a bounded number of retries, the purchase flag is
 * passed into every FetchData call and into the search listener. The system back gesture and the
 * on-screen back button share one exit path: purchasers leave at once, and others see an
 * interstitial whose completion runnable finishes the activity.
 */
package tellalio.me.flashstoragegames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import tellalio.me.flashstoragegames.src.FetchData;
import tellalio.me.flashstoragegames.src.InterstitialAdManager;
import tellalio.me.flashstoragegames.src.PaymentManager;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Slug and name come from the Intent; a non-empty slug switches the first load from the
     * general grid to a tag search.
     */
    private String tagSlug, tagName, fromPage, lastData;
    /**
     * Host root; every API request appends api/app/ to it.
     */
    private static final String BASE_URL_API = "https://arcade-host.example/";
    private SearchView searchBox;
    private Button searchBackButton;
    private TextView searchLabel;
    /**
     * Built when the activity is constructed, so it posts to the main thread's looper; the billing
     * check therefore runs there whatever thread the connection callback uses.
     */
    private Handler handler = new Handler();
    /**
     * Counts billing checks that found the client not ready; nothing in this class resets it.
     */
    private int billingCounter = 0;
    private PaymentManager paymentManager;
    private InterstitialAdManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Initialize the PaymentManager
        paymentManager = new PaymentManager(this);
        interstitialAdManager = InterstitialAdManager.getInstance(this);

        // Initialize views
        initViews();

        // Hide status and navigation bars
        setupFullScreenMode();

        // Retrieve data from the Intent
        handleIntentData();

        // Fetch data based on the category or tag slug
        fetchDataForCategory();

        // Set up back press and button handlers
        setupBackPressHandler();
    }

    private void initViews() {
        searchBackButton = findViewById(R.id.searchBackButton);
        searchLabel = findViewById(R.id.searchLabel);
        searchBox = findViewById(R.id.searchBox);
    }

    private void setupFullScreenMode() {
        // Hides the bars now, and hides them again whenever the system reports the fullscreen flag
        // cleared, for example after a swipe reveals them.
        hideSystemUI();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                hideSystemUI();
            }
        });
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        // Absent extras leave these fields null; fetchDataForCategory treats a null or empty slug
        // as no tag.
        tagSlug = intent.getStringExtra("slug");
        tagName = intent.getStringExtra("tagName");
        fromPage = intent.getStringExtra("fromPage");
        lastData = intent.getStringExtra("lastData");
    }

    private void fetchDataForCategory() {
        // One FetchData instance is captured by the retry runnable and reused for every request it
        // makes.
        FetchData fetchData = new FetchData(this);

        paymentManager.startConnection(() -> {
            // The first check is posted without delay; the runnable then re-posts itself while the
            // client stays not ready.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (paymentManager.billingClient.isReady()) {
                        // Only a ready client asks PaymentManager for the purchase state, and that
                        // answer decides the flag FetchData receives.
                        paymentManager.isPurchased(new PaymentManager.PurchaseStatusCallback() {
                            @Override
                            public void onPurchaseStatusRetrieved(boolean isPurchased) {
                                // Fetch data based on the category or tag
                                if (tagSlug != null && !tagSlug.isEmpty()) {
                                    // Fetch data based on the tag
                                    fetchData.getSearchGamesByTag(BASE_URL_API + "api/app/", 1, tagSlug, tagName, interstitialAdManager, isPurchased, paymentManager);
                                } else {
                                    // Fetch the game grid
                                    fetchData.getGridGames(BASE_URL_API + "api/app/", 1, interstitialAdManager, isPurchased, paymentManager);
                                }
                                // Fetch categories
                                fetchData.getCategories(BASE_URL_API + "api/app/", interstitialAdManager, isPurchased, paymentManager);
                                // Set up the search box
                                setupSearchBox(isPurchased);
                            }
                        });
                    } else {
                        Log.d("BillingClient", "BillingClient is not ready yet. Checking again...");
                        // The counter is tested before it is incremented, so checks made with
                        // counter 0 through 5 retry, and the seventh not-ready check (counter 6)
                        // gives up after six 2-second delays, about 12 seconds.
                        if (billingCounter > 5) {
                            // Give up waiting and treat the user as not purchased
                            // Fetch data based on the category or tag
                            if (tagSlug != null && !tagSlug.isEmpty()) {
                                // Fetch data based on the tag
                                fetchData.getSearchGamesByTag(BASE_URL_API + "api/app/", 1, tagSlug, tagName, interstitialAdManager, false, paymentManager);
                            } else {
                                // Fetch the game grid
                                fetchData.getGridGames(BASE_URL_API + "api/app/", 1, interstitialAdManager, false, paymentManager);
                            }
                            // Fetch categories
                            fetchData.getCategories(BASE_URL_API + "api/app/", interstitialAdManager, false, paymentManager);
                            // Set up the search box
                            setupSearchBox(false);
                        } else {
                            // Retry after a delay
                            handler.postDelayed(this, 2000);
                        }
                        // Incremented on every not-ready pass, including the one that gives up.
                        billingCounter++;
                    }
                }
            });
        });
    }

    private void setupBackPressHandler() {
        // Registered with this activity as lifecycle owner and enabled from the start, so it
        // replaces the default back behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The activity closes only inside the purchase callback, so it stays open until
                // that callback runs.
                paymentManager.isPurchased((isPurchased) -> {
                    if (isPurchased) {
                        finish();
                    } else {
                        interstitialAdManager.showAd(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
            }
        });

        // The on-screen button repeats the back-gesture logic exactly.
        searchBackButton.setOnClickListener(view -> paymentManager.isPurchased((isPurchased) -> {
            if (isPurchased) {
                finish();
            } else {
                interstitialAdManager.showAd(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }));
    }

    private void setupSearchBox(boolean isPurchased) {
        // Installed only once the purchase state is known, so a search submitted before then
        // reaches no listener.
        searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit builds a new FetchData and always asks for page 1 of the results.
                new FetchData(CategoryActivity.this)
                        .getSearchGames(BASE_URL_API + "api/app/", 1, query, interstitialAdManager, isPurchased, paymentManager);
                Toast.makeText(CategoryActivity.this, "Search for: " + query, Toast.LENGTH_LONG).show();
                // Returning false lets SearchView carry out its default submit handling after this
                // listener.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; only a submitted query starts a search.
                return false;
            }
        });
    }
}
