/*
 * Hosts one activity with three stacked panels (home, search and play) and switches between them
 * by toggling visibility. onCreate always opens on the play panel and loads the game whose slug
 * and name arrive in the launching Intent. The launching adapters also pass the state needed to
 * rebuild the page the player came from: the origin panel, the game list as JSON, the page number,
 * the query and the search type. backPage reads that saved state to return to the home or search
 * panel, asking FetchData to refill the lists. A screen wake lock is held from onCreate until
 * onDestroy, and an interstitial ad is shown on a return whenever one has loaded.
 */
package tellalio.me.flashstoragegames;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tellalio.me.flashstoragegames.src.FetchData;
import tellalio.me.flashstoragegames.structures.GameStructure;

public class GamePlayerPage extends AppCompatActivity {
    //Home Page Elements
    View HOME_PAGE;
    RecyclerView homeFeaturedGamesList;
    Button homeMoreGamesButton;
    ImageButton homeSearchButton;
    //Search Page Elements
    View SEARCH_PAGE;
    GridView searchGamesGridDefault;
    Button searchBackButton;
    SearchView searchBox;
    private ProgressBar progressBar;
    //Play Page Elements
    View PLAY_PAGE;
    Button playBackButton;
    TextView playGameName;
    WebView playWebView;
    //Last Page Elements
    private Integer currentPage;
    private String queryString;
    private String tagName;
    private String typeSearch;
    ///Social Media Links Buttons
    private ImageButton homeWebsiteButton;
    private ImageButton homeDiscordButton;
    private ImageButton homeYoutubeButton;
    private ImageButton homeTiktokButton;
    //Ads Elementes
    private InterstitialAd mInterstitialAd;
    //Phone Energy Manager
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Shared base for both the game embed page and the API; each request appends a path to it,
     * such as embed/ or api/app/.
     */
    String baseUrlAPI = "https://games.example/";
    /**
     * Panel that backPage returns to, "HOME_PAGE" or "SEARCH_PAGE"; onCreate overwrites this
     * default with the Intent extra.
     */
    private String fromPage = "HOME_PAGE";
    /**
     * JSON array of GameStructure items from the list the game was opened from; when present, the
     * home panel is rebuilt from it instead of refetching featured games.
     */
    private String lastData = null;

    /**
     * Intercepts the hardware back key so it asks for confirmation instead of closing the
     * activity; Yes finishes the activity when the home panel is showing and otherwise calls
     * backPage, while No only dismisses the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handle the back button press here
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("CONFIRM ACTION");
            builder.setMessage("Are you sure you want to exit this game?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On the home page, Yes leaves the app.
                            if (HOME_PAGE.getVisibility() == View.VISIBLE) {
                                finish();
                            } else {
                                backPage();
                            }
                        }
                    });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            // Returning true keeps the superclass from handling back, which would otherwise finish
            // the activity before the dialog is answered.
            return true; // Consume the event
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Link Design page
        setContentView(R.layout.activity_main);
        //HOME PAGE Elements
        homeFeaturedGamesList = findViewById(R.id.homeFeaturedGamesList);
        //SEARCH PAGE Elements
        searchGamesGridDefault = findViewById(R.id.searchGamesGridDefault);
        //Social Media Link Buttons
        homeWebsiteButton = findViewById(R.id.homeWebsiteButton);
        homeDiscordButton = findViewById(R.id.homeDiscordButton);
        homeYoutubeButton = findViewById(R.id.homeYoutubeButton);
        homeTiktokButton = findViewById(R.id.homeTiktokButton);
        //Keep APP LIVE
        PowerManager mgr = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the display from sleeping while a game runs without touch
        // input.
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AppName:tag");
        mWakeLock.acquire();
        //ADS INIT
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load an ad.
        InterstitialAd.load(
                this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                }
        );
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
        HOME_PAGE = findViewById(R.id.HOME_PAGE);
        homeMoreGamesButton = findViewById(R.id.homeMoreGamesButton);
        homeSearchButton = findViewById(R.id.homeSearchButton);
        SEARCH_PAGE = findViewById(R.id.SEARCH_PAGE);
        searchBackButton = findViewById(R.id.searchBackButton);
        searchBox = findViewById(R.id.searchBox);
        progressBar = findViewById(R.id.progressBar);
        PLAY_PAGE = findViewById(R.id.PLAY_PAGE);
        playBackButton = findViewById(R.id.playBackButton);
        playGameName = findViewById(R.id.playGameName);
        playWebView = findViewById(R.id.playWebView);
        // JavaScript and DOM storage let scripted embed pages run and keep local storage data;
        // LOAD_CACHE_ELSE_NETWORK reuses cached files even when expired and goes to the network
        // only on a miss.
        playWebView.getSettings().setJavaScriptEnabled(true);
        playWebView.getSettings().setDomStorageEnabled(true);
        playWebView.getSettings().setAllowContentAccess(true);
        playWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        playWebView.getSettings().setSaveFormData(true);
        playWebView.getSettings().setSavePassword(true);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Fullscreen flags plus a hidden navigation bar give the play panel the whole display.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //Show only the play page
        HOME_PAGE.setVisibility(View.GONE);
        SEARCH_PAGE.setVisibility(View.GONE);
        PLAY_PAGE.setVisibility(View.VISIBLE);
        //Get the Intent that started this activity and extract variables
        Intent intent = getIntent();
        String gameSlug = intent.getStringExtra("slug");
        String gameName = intent.getStringExtra("name");

            // For example, a game opened from search page 3 of query "car" arrives with
            // currentPage 3 and queryString "car", and back repeats that search on page 3;
            // getIntExtra falls back to 1 when currentPage is absent.
            fromPage = intent.getStringExtra("fromPage");
            lastData = intent.getStringExtra("lastData");
            //Last Page Elements
            currentPage = intent.getIntExtra("currentPage", 1);
            queryString = intent.getStringExtra("queryString");
            tagName = intent.getStringExtra("tagName");
            typeSearch = intent.getStringExtra("typeSearch");
        //Show loading system
        Toast.makeText(this, "OPENING: " + gameName, Toast.LENGTH_LONG).show();
        //Open game page
        playGameName.setText(gameName);
        playGameName.setVisibility(View.VISIBLE);
        playWebView.setVisibility(View.VISIBLE);
        // For example, slug "snake" loads the base URL followed by embed/snake?webview.
        playWebView.loadUrl(baseUrlAPI + "embed/" + gameSlug + "?webview");
        // Hidden right after loadUrl returns, which happens before the page finishes loading, so
        // the bar does not track game load progress.
        progressBar.setVisibility(View.GONE);
        playWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //Search Box Listener on Load Page
            searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    //Trigger new search on Search Game
                    FetchData fetchAPIData = new FetchData(GamePlayerPage.this);
                    fetchAPIData.getSearchGames(baseUrlAPI + "api/app/", 1, query, GamePlayerPage.this);
                    Toast.makeText(GamePlayerPage.this, "Search for: " + query,  Toast.LENGTH_LONG).show();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone does nothing; a search runs only on submit.
                    return false;
                }
            });
        ///Open Search Page
        homeMoreGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HOME_PAGE.setVisibility(View.GONE);
                SEARCH_PAGE.setVisibility(View.VISIBLE);
                PLAY_PAGE.setVisibility(View.GONE);
                playWebView.loadUrl("about:blank");
                FetchData fetchAPIData = new FetchData(GamePlayerPage.this);
                fetchAPIData.getGridGames(baseUrlAPI + "api/app/", 1, GamePlayerPage.this);
                fetchAPIData.getCategories(baseUrlAPI + "api/app/", GamePlayerPage.this);
            }
        });
        // Does the same as the more-games button.
        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HOME_PAGE.setVisibility(View.GONE);
                SEARCH_PAGE.setVisibility(View.VISIBLE);
                PLAY_PAGE.setVisibility(View.GONE);
                playWebView.loadUrl("about:blank");
                FetchData fetchAPIData = new FetchData(GamePlayerPage.this);
                fetchAPIData.getGridGames(baseUrlAPI + "api/app/", 1, GamePlayerPage.this);
                fetchAPIData.getCategories(baseUrlAPI + "api/app/", GamePlayerPage.this);
            }
        });
        // Same confirmation as the back key, but Yes always calls backPage because this button
        // sits on the play panel.
        playBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button press here
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setCancelable(true);
                builder.setTitle("CONFIRM ACTION");
                builder.setMessage("Are you sure you want to exit this game?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backPage();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        //Button that clears the transaction and returns to the default search page
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to home with no cached list sends backPage down the home path and
                // makes it fetch featured games from the API instead of reusing lastData; the
                // query is emptied so a later search-panel return shows the default grid.
                fromPage = "HOME_PAGE";
                lastData = null;
                currentPage = 1;
                queryString = "";
                //Back to last page
                backPage();
            }
        });
        //Web Site Button Get Page URL and OPEN in external Browser
        homeWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink("https://games.example/");
            }
        });
        homeDiscordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink("https://discord.gg/exampleinvite");
            }
        });
        homeYoutubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink("https://www.youtube.com/@examplechannel");
            }
        });
        homeTiktokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink("https://www.tiktok.com/@examplechannel");
            }
        });
    }

    /**
     * Rebuilds the panel named by fromPage and hides the others; any other non-null string changes
     * nothing. The home path refetches featured tags, then either fetches featured games or
     * rebuilds the list from lastData; the search path repeats the stored search at currentPage
     * and refetches categories. Both paths blank the WebView and show the interstitial if one has
     * loaded.
     */
    private void backPage() {
        if(fromPage.equals("HOME_PAGE")) {
            FetchData fetchAPIData = new FetchData(GamePlayerPage.this);
            fetchAPIData.getFeaturedTags(baseUrlAPI + "api/app/", GamePlayerPage.this);
            //Get featured games
            if(lastData == null) {
                fetchAPIData.getFeaturedGames(baseUrlAPI + "api/app/", GamePlayerPage.this);
            } else {
                //Get List Games from Last data CACHED
                fetchAPIData.percentFeaturedGamesList(GamePlayerPage.this);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<GameStructure>>(){}.getType();
                // Deserializing through a TypeToken keeps the element type, so Gson builds
                // GameStructure objects instead of generic maps.
                ArrayList<GameStructure> arrayLastData = gson.fromJson(lastData, type);
                for( int i=0; i < arrayLastData.size(); i++) {
                    GamesRecyclerViewAdapter recyclerViewAdapter = new GamesRecyclerViewAdapter(arrayLastData, GamePlayerPage.this);
                    // A column-direction FlexboxLayoutManager stacks the cards vertically from the
                    // start edge.
                    FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(GamePlayerPage.this);
                    layoutManager.setFlexDirection(FlexDirection.COLUMN);
                    layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                    homeFeaturedGamesList.setLayoutManager(layoutManager);
                    homeFeaturedGamesList.setAdapter(recyclerViewAdapter);
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            }
            //Show Home Page
            HOME_PAGE.setVisibility(View.VISIBLE);
            SEARCH_PAGE.setVisibility(View.GONE);
            PLAY_PAGE.setVisibility(View.GONE);
            playWebView.loadUrl("about:blank");
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        } else if(fromPage.equals("SEARCH_PAGE")) {
            FetchData fetchAPIData = new FetchData(GamePlayerPage.this);
            //Search Game or Get default games
            if(queryString.equals("")) {
                fetchAPIData.getGridGames(baseUrlAPI + "api/app/", currentPage, GamePlayerPage.this);
            } else {
                if(typeSearch.equals("TAG")) {
                    fetchAPIData.getSearchGamesByTag(baseUrlAPI + "api/app/", currentPage, queryString, GamePlayerPage.this, tagName);
                } else if(typeSearch.equals("GAME")) {
                    fetchAPIData.getSearchGames(baseUrlAPI + "api/app/", currentPage, queryString, GamePlayerPage.this);
                }
            }
            fetchAPIData.getCategories(baseUrlAPI + "api/app/", GamePlayerPage.this);
            //Show Search Page
            HOME_PAGE.setVisibility(View.GONE);
            SEARCH_PAGE.setVisibility(View.VISIBLE);
            PLAY_PAGE.setVisibility(View.GONE);
            playWebView.loadUrl("about:blank");
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }
    }

    //Destroy app and release the wake lock
    @Override
    public void onDestroy () {
        // Releases the lock taken in onCreate before the activity is torn down.
        mWakeLock.release();
        super.onDestroy();
    }

    //Open Web Link
    private void openWebLink(String fullUrl) {
        // ACTION_VIEW hands the URI to whichever installed app handles it; with no matching app,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(fullUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
