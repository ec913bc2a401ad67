/*
 * Builds the home screen: it finds its views, keeps the window in sticky immersive fullscreen, and
 * wires buttons that open the category screen or external links. Each billing check asks
 * PaymentManager to connect, then polls its client on the main thread every two seconds until it
 * is ready or a retry limit is reached. The purchase status it gets drives both updateUI, which
 * relabels the upgrade button and version badge, and the FetchData requests for featured games and
 * tags. The billingCounter field is shared by the polling loop and updateUI, and no code here
 * resets it.
 */
package tellalio.me.flashstoragegames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import tellalio.me.flashstoragegames.src.FetchData;
import tellalio.me.flashstoragegames.src.InterstitialAdManager;
import tellalio.me.flashstoragegames.src.PaymentManager;

public class MainActivity extends AppCompatActivity {
    private View HOME_PAGE;
    private Button homeMoreGamesButton, playBackButton;
    private WebView playWebView;
    private ProgressBar progressBar;
    private InterstitialAdManager interstitialAdManager;
    private final String baseUrlAPI = "https://games.example/";
    private TextView betaVersion;
    private Handler handler;
    private PaymentManager paymentManager;
    /**
     * Counts failed readiness polls. Once it passes 5, polling stops and updateUI shows the
     * "Unavailable" state instead of "Upgrade".
     */
    private int billingCounter = 0;
    private Button upgradeButton, searchBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        interstitialAdManager = InterstitialAdManager.getInstance(this);
        paymentManager = new PaymentManager(this);
        // Built during onCreate on the main thread, so it posts to the main looper and billing
        // callbacks run where views may be touched.
        handler = new Handler();

        // Views are looked up first because startBillingClientCheck shows progressBar and updateUI
        // reads betaVersion and upgradeButton.
        initializeViews();
        setupFullscreenMode();
        startBillingClientCheck();
        setupButtonListeners();
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        return resultCode == ConnectionResult.SUCCESS;
    }
    private void initializeViews() {
        HOME_PAGE = findViewById(R.id.HOME_PAGE);
        homeMoreGamesButton = findViewById(R.id.homeMoreGamesButton);
        playBackButton = findViewById(R.id.playBackButton);
        progressBar = findViewById(R.id.progressBar);
        betaVersion = findViewById(R.id.betaVersion);
        upgradeButton = findViewById(R.id.upgradeButton);
    }

    private void showPopupWindow() {
        // Inflate the popup view
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.premium_popup, null);

        // Get the width and height of the screen
        int width = getResources().getDisplayMetrics().widthPixels;
        // The popup is sized to the whole display, and the focusable flag passed below lets it
        // take touches and key events while shown.
        int height = getResources().getDisplayMetrics().heightPixels;

        // Create the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);

        // Set the background to be transparent
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dismiss when touched outside the popup
        popupWindow.setOutsideTouchable(true);

        // Show the PopupWindow at the center of the screen
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        // Handle close button click event
        ImageButton closeButton = popupView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });
    }
    private void setupFullscreenMode() {
        // Hides the bars at once; the listener then hides them again whenever the system clears
        // the fullscreen flag, for example after a swipe.
        hideSystemUI();

        // Set listener to handle UI visibility changes
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // If the system UI is visible, hide it when the state changes
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideSystemUI();
                }
            }
        });
    }

    private void hideSystemUI() {
        // With IMMERSIVE_STICKY, a swipe only shows the bars for a moment without clearing these
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
    /**
     * Both requests share one base URL, purchase flag and ad manager, so games and tags load with
     * the same premium state.
     */
    private void fetchFeaturedGames(boolean isPurchased, PaymentManager paymentManager) {
        FetchData fetchData = new FetchData(this);
        fetchData.getFeaturedGames(this.baseUrlAPI + "api/app/", interstitialAdManager, isPurchased, paymentManager);
        fetchData.getFeaturedTags(this.baseUrlAPI + "api/app/", interstitialAdManager, isPurchased, paymentManager);
    }

    private void setupButtonListeners() {
        homeMoreGamesButton.setOnClickListener(v -> {
            // Empty slug and query string with page 1 and a null lastData open the category screen
            // at its first page with no slug or query.
            Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
            intent.putExtra("slug", "");
            intent.putExtra("fromPage", "HOME_PAGE");
            intent.putExtra("queryString", "");
            intent.putExtra("currentPage", 1);
            intent.putExtra("lastData", (String) null);
            startActivity(intent);

        });

        setupSocialButtons();
    }

    private void setupSocialButtons() {
        ImageButton homeDiscordButton = findViewById(R.id.homeDiscordButton);
        ImageButton homeYoutubeButton = findViewById(R.id.homeYoutubeButton);
        ImageButton homeTiktokButton = findViewById(R.id.homeTiktokButton);

        homeDiscordButton.setOnClickListener((View v) -> {
            String discordLink = "https://discord.gg/exampleinvite";
            openWebLink(discordLink);
        });
        homeYoutubeButton.setOnClickListener((View v) -> {
            String youtubeLink = "https://www.youtube.com/@examplechannel";
            openWebLink(youtubeLink);

        });
        homeTiktokButton.setOnClickListener((View v) -> {
            String tiktokLink = "https://www.tiktok.com/@example.account";
            openWebLink(tiktokLink);
        });
    }

    /**
     * The progress bar is shown here but hidden only on the give-up path below. Each call starts a
     * new connection and polling loop, and all loops share billingCounter.
     */
    private void startBillingClientCheck() {
        progressBar.setVisibility(View.VISIBLE);
        // Start the connection and set up a callback
        paymentManager.startConnection(() -> {
            // The connection callback may arrive on another thread, so the readiness check is
            // moved onto the main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (paymentManager.billingClient.isReady()) {
                        paymentManager.isPurchased(new PaymentManager.PurchaseStatusCallback() {
                            @Override
                            public void onPurchaseStatusRetrieved(boolean isPurchased) {
                                updateUI(isPurchased);
                                fetchFeaturedGames(isPurchased, paymentManager);
                            }
                        });
                    } else {
                        Log.d("BillingClient", "BillingClient is not ready yet. Checking again...");
                        // Trace from a zero counter: passes at counts 0 through 5 each repost this
                        // runnable 2000 ms later. The seventh pass, about 12 seconds after the
                        // first, sees 6 and falls back to unpurchased.
                        if (billingCounter > 5){
                            updateUI(false);
                            fetchFeaturedGames(false, paymentManager);
                            progressBar.setVisibility(View.GONE);
                        }
                        else{
                            handler.postDelayed(this, 2000);
                        }
                        // Incremented after the check, so the pass that gives up leaves the
                        // counter at 7.
                        billingCounter += 1;
                    }
                }
            });

        });
    }

    private void updateUI(boolean isPurchased) {
        // Both views must have been found; otherwise the badge and button are left unchanged.
        if (betaVersion != null && upgradeButton != null) {
            if (isPurchased) {
                // Posting to the button's queue runs the change on the UI thread after any pending
                // layout, whichever thread the status callback used.
                upgradeButton.post(() -> {
                    upgradeButton.setText("PREMIUM");
                    upgradeButton.setOnClickListener(v -> showPopupWindow());
                });

                betaVersion.setText("PREMIUM");
            } else {
                upgradeButton.post(() -> {
                    // Reads the shared counter when the posted block runs, so this branch is taken
                    // only after polling has given up.
                    if (billingCounter > 5){
                        upgradeButton.setText("Unavailable");
                        upgradeButton.setTextSize(6);

                        Toast toast = Toast.makeText(MainActivity.this, "Billing service unavailable on device", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else{
                        upgradeButton.setText("Upgrade");
                        upgradeButton.setOnClickListener(c -> {
                            paymentManager.showPaymentBottomSheet("premium_package");
                        });
                    }
                });

                betaVersion.setText("Alpha Version");
            }
        }
    }

    @Override
    protected void onRestart() {
        // onStart follows onRestart, so returning to this screen starts two checks.
        startBillingClientCheck();
        super.onRestart();
    }

    @Override
    protected void onStart() {
        // On a fresh launch both onCreate and this method start a check.
        startBillingClientCheck();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    public void openWebLink(String link) {
        // ACTION_VIEW hands the link to whatever app claims it; if none does, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
