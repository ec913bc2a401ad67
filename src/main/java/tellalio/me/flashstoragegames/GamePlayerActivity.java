/*
 * Plays one game by loading its embed page in a full-screen WebView, with a progress bar that
 * hides shortly after each page finishes loading. The slug and name come from the Intent; the
 * embed URL is loaded straight away, while a separate purchase check fetches the game record for
 * purchasers only and resolves its file URL, which is only logged. Views must be looked up before
 * use, so initUI runs ahead of the visibility changes and the button wiring. Both the system back
 * gesture and the on-screen button open a confirmation dialog whose Yes path finishes directly for
 * purchasers or after an interstitial for others.
 */
package tellalio.me.flashstoragegames;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import tellalio.me.flashstoragegames.src.FetchData;
import tellalio.me.flashstoragegames.src.InterstitialAdManager;
import tellalio.me.flashstoragegames.src.PaymentManager;
import tellalio.me.flashstoragegames.structures.GameFullStructure;

public class GamePlayerActivity extends AppCompatActivity {

    private View PLAY_PAGE, HOME_PAGE, SEARCH_PAGE;
    private WebView playWebView;
    private Button playBackButton;
    private TextView playGameName;
    private final String baseUrlAPI = "https://arcade-host.example/";
    private PaymentManager paymentManager;
    private InterstitialAdManager interstitialAdManager;
    private ProgressBar progressBar;
    /**
     * Created in onCreate before the first load, and used by MyWebClient to delay hiding the
     * progress bar.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplayer);

        // Initialize the payment manager and interstitial ad manager
        paymentManager = new PaymentManager(this);
        interstitialAdManager = InterstitialAdManager.getInstance(this);
        handler = new Handler();

        // Initialize the progress bar
        progressBar = findViewById(R.id.progressBar);

        // Get intent data
        Intent intent = getIntent();
        // A missing extra leaves these null; string concatenation then shows OPENING: null and
        // loads an embed path ending in null.
        String gameSlug = intent.getStringExtra("slug");
        String gameName = intent.getStringExtra("name");
        Toast.makeText(this, "OPENING: " + gameName, Toast.LENGTH_LONG).show();

        // Initialize WebView
        playWebView = findViewById(R.id.playWebView);

        // WebView settings
        setupWebView();

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Verify purchase and fetch game details
        checkPurchaseAndFetchGame(gameSlug);

        // Show WebView and load the game's embed URL
        playWebView.setVisibility(View.VISIBLE);
        // Shown before the load so it covers the page until MyWebClient hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The embed page loads without waiting on the purchase check above or depending on its
        // result.
        playWebView.loadUrl(baseUrlAPI + "embed/" + gameSlug);

        // Initialize the UI
        initUI();

        // Set up full-screen mode
        setFullscreenMode();

        // Display the PLAY_PAGE and the game name
        PLAY_PAGE.setVisibility(View.VISIBLE);
        // initUI must already have run; before it PLAY_PAGE and playGameName are null.
        playGameName.setText(gameName);
        playGameName.setVisibility(View.VISIBLE);

        // Handle back button presses
        handleBackPress();

        // Handle the on-screen back button click
        handlePlayBackButton();
    }

    /**
     * Runs before loadUrl in onCreate so the first page already has JavaScript, DOM storage and
     * MyWebClient in place.
     */
    private void setupWebView() {
        WebSettings webSettings = playWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Serves cached resources even when stale, going to the network only when no cached copy
        // exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSaveFormData(true);

        playWebView.setBackgroundColor(Color.BLACK);

        // Custom WebViewClient to handle URL redirects
        playWebView.setWebViewClient(new MyWebClient());
    }

    private void checkPurchaseAndFetchGame(String gameSlug) {
        paymentManager.isPurchased((isPurchased) -> {
            // Non-purchasers get no detail fetch; the callback does nothing for them.
            if (isPurchased) {
                // Fetch the game details if purchased
                fetchGameDetails(gameSlug);
            }
        });
    }

    private void fetchGameDetails(String gameSlug) {
        FetchData fetchData = new FetchData(this);
        fetchData.getSearchGameBySlug(baseUrlAPI + "api/app/", gameSlug, gameData -> {
            // The resolved URL is only written to the log and not used further here.
            String mainUrl = getGameFile(gameData);
            Log.d("Game File: ", mainUrl);
        });
    }

    /**
     * Picks the game file URL. A file field equal to the literal [] means no entries, so the
     * alternative path is appended to the host; otherwise the field is parsed as JSON and the
     * first object's download_link is appended to the storage prefix. Example: a file field of
     * [{download_link: games/a}] yields host/public/storage/games/a.
     */
    private String getGameFile(GameFullStructure data) {
        String imageUrlReturn = "";
        // getFile() must be non-null, since equals is called on it. An empty array written
        // differently, such as [ ] with a space, skips this branch; the loop below then runs zero
        // times and the result stays empty.
        if (data.getFile().equals("[]")) {
            imageUrlReturn = "https://arcade-host.example" + data.getAltFile();
        } else {
            // A JSON value that is not an array leaves the result as the empty string, and a
            // malformed string makes parseString throw.
            JsonElement jsonElement = JsonParser.parseString(data.getFile());
            if (jsonElement.isJsonArray()) {
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                // Only the first entry's download link is used
                for (JsonElement element : jsonArray) {
                    // Each element must be an object holding a string download_link, or this line
                    // or the next throws.
                    JsonObject linkObject = element.getAsJsonObject();
                    imageUrlReturn = "https://arcade-host.example/public/storage/" + linkObject.get("download_link").getAsString();
                    break;
                }
            }
        }
        return imageUrlReturn;
    }

    private void initUI() {
        PLAY_PAGE = findViewById(R.id.PLAY_PAGE);
        playBackButton = findViewById(R.id.playBackButton);
        playGameName = findViewById(R.id.playGameName);
    }

    private void setFullscreenMode() {
        hideSystemUI();
        // Shows the bars again only until the system clears the fullscreen flag, which triggers
        // another hideSystemUI call.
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

    private void handleBackPress() {
        // Enabled from the start and tied to this activity, so every back gesture asks for
        // confirmation instead of closing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitConfirmationDialog();
            }
        });
    }

    private void showExitConfirmationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("CONFIRM ACTION")
                .setMessage("Are you sure you want to exit this game?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // The activity finishes only from this callback, directly for purchasers or
                    // from the ad's completion runnable.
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
                })
                .setNegativeButton("No", (dialog, which) -> {
                    // No only closes the dialog; the game keeps running.
                    dialog.dismiss();
                })
                .show();
    }

    private void handlePlayBackButton() {
        // Shares the dialog with the back gesture so both exits behave the same.
        playBackButton.setOnClickListener(v -> showExitConfirmationDialog());
    }

    /**
     * An inner class so it can reach the activity's handler and progressBar fields.
     */
    public class MyWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hiding waits 500 ms after each finished page; a redirect chain can queue several
            // hides, and each just sets GONE again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 500);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigation, including redirects, is loaded in this same WebView rather than
            // handed to another app. Returning true leaves that load as the only one.
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }
}
