/*
 * Shows a full-screen list of games for one tag, or a general game grid when no tag is given,
 * together with the category list. It fetches these by passing URLs under the API base to one
 * FetchData built on this activity. The shared activity_main layout holds two panels, HOME_PAGE
 * and SEARCH_PAGE, and the screen starts on SEARCH_PAGE. Listeners set up in onCreate swap the
 * visible panel and then ask the same FetchData for matching data: page 1 of the grid, results for
 * a submitted query, or featured games and tags for the home panel. Four icon buttons open fixed
 * web pages in an outside app.
 */
package tellalio.me.flashstoragegames;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tellalio.me.flashstoragegames.src.FetchData;

public class TagListPage extends AppCompatActivity {

    /**
     * Where the page was opened from, and a JSON snapshot of the previous list, both read from the
     * launch intent; the back button resets them to "HOME_PAGE" and null.
     */
    private String lastData;
    private String fromPage;

    /**
     * The two panels of the shared layout; onCreate and each panel-switching handler set exactly
     * one of them VISIBLE and the other GONE.
     */
    View HOME_PAGE;
    View SEARCH_PAGE;

    Button searchBackButton;
    Button homeMoreGamesButton;
    ImageButton homeSearchButton;
    TextView searchLabel;
    SearchView searchBox;

    ImageButton homeWebsiteButton;
    ImageButton homeYoutubeButton;
    ImageButton homeDiscordButton;
    ImageButton homeTiktokButton;

    String tagSlug;
    String tagName;

    /**
     * Root of the portal; every API call appends "api/app/" to it.
     */
    String baseUrlAPI = "https://games-portal.example/";

    /**
     * Turns each run of whitespace and each hyphen into one space and trims, then rebuilds the
     * text word by word, so "super-mario  bros" becomes "Super Mario Bros " with a trailing space;
     * an empty or blank input returns "".
     */
    private String capitalize(String sentence) {
        sentence = sentence
                .replaceAll("\\s+|\\-", " ")
                .trim();

        String[] words = sentence.split(" ");
        String newSentence = "";

        for (String word : words) {
            for (int i = 0; i < word.length(); i++) {
                // Upper-cases the first character, lower-cases the rest, and appends a space after
                // the last character of each word.
                newSentence += i == 0 ? word.substring(i, i + 1).toUpperCase() : i == (word.length() - 1) ? word.substring(i, i + 1).toLowerCase() + " " : word.substring(i, i + 1).toLowerCase();
            }
        }

        return newSentence;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        HOME_PAGE = findViewById(R.id.HOME_PAGE);
        SEARCH_PAGE = findViewById(R.id.SEARCH_PAGE);

        searchBackButton = findViewById(R.id.searchBackButton);
        homeMoreGamesButton = findViewById(R.id.homeMoreGamesButton);

        homeSearchButton = findViewById(R.id.homeSearchButton);
        searchLabel = findViewById(R.id.searchLabel);
        searchBox = findViewById(R.id.searchBox);

        homeWebsiteButton = findViewById(R.id.homeWebsiteButton);
        homeYoutubeButton = findViewById(R.id.homeYoutubeButton);
        homeDiscordButton = findViewById(R.id.homeDiscordButton);
        homeTiktokButton = findViewById(R.id.homeTiktokButton);

        // Makes the status bar transparent, requests full screen, and hides the navigation bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        Intent intent = getIntent();

        // The launching intent must carry a non-null "slug" extra, because it is compared with
        // equals below.
        this.tagSlug = intent.getStringExtra("slug");
        this.tagName = intent.getStringExtra("tagName");
        this.fromPage = intent.getStringExtra("fromPage");
        this.lastData = intent.getStringExtra("lastData");

        // One FetchData serves the whole activity; the listeners capture it and pass
        // TagListPage.this, since a plain this inside an anonymous class would be the listener.
        FetchData fetchAPIData = new FetchData(this);

        // An empty slug means no tag filter: load page 1 of the general grid; otherwise load page
        // 1 of games for that slug, passing tagName along.
        if (tagSlug.equals("")) {
            fetchAPIData.getGridGames(baseUrlAPI + "api/app/", 1, this);
        } else {
            fetchAPIData.getSearchGamesByTag(baseUrlAPI + "api/app/", 1, tagSlug, this, tagName);
        }

        fetchAPIData.getCategories(baseUrlAPI + "api/app/", this);

        // The activity always opens on the search panel, whatever fromPage says.
        HOME_PAGE.setVisibility(View.GONE);
        SEARCH_PAGE.setVisibility(View.VISIBLE);

        // This handler and the search button handler below do the same work: show the search panel
        // and reload page 1 of the grid and the categories.
        homeMoreGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HOME_PAGE.setVisibility(View.GONE);
                SEARCH_PAGE.setVisibility(View.VISIBLE);
                fetchAPIData.getGridGames(baseUrlAPI + "api/app/", 1, TagListPage.this);
                fetchAPIData.getCategories(baseUrlAPI + "api/app/", TagListPage.this);
            }
        });

        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HOME_PAGE.setVisibility(View.GONE);
                SEARCH_PAGE.setVisibility(View.VISIBLE);
                fetchAPIData.getGridGames(baseUrlAPI + "api/app/", 1, TagListPage.this);
                fetchAPIData.getCategories(baseUrlAPI + "api/app/", TagListPage.this);
            }
        });

        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going home drops the previous context, so this activity no longer holds a
                // snapshot of the earlier list.
                fromPage = "HOME_PAGE";
                lastData = null;
                HOME_PAGE.setVisibility(View.VISIBLE);
                SEARCH_PAGE.setVisibility(View.GONE);
                fetchAPIData.getFeaturedGames(baseUrlAPI + "api/app/", TagListPage.this);
                fetchAPIData.getFeaturedTags(baseUrlAPI + "api/app/", TagListPage.this);
                fetchAPIData.getCategories(baseUrlAPI + "api/app/", TagListPage.this);
            }
        });

        searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit starts a new query at page 1; the toast only echoes the query text.
                fetchAPIData.getSearchGames(baseUrlAPI + "api/app/", 1, query, TagListPage.this);
                Toast.makeText(TagListPage.this, "Search for: " + query, Toast.LENGTH_LONG).show();
                // Returning false leaves the SearchView's default handling of the submit in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        homeWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink("https://games-portal.example/");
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
                openWebLink("https://www.youtube.com/@example-channel");
            }
        });

        homeTiktokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink("https://www.tiktok.com/@example.channel");
            }
        });
    }

    /**
     * Hands the URL to whatever installed app handles ACTION_VIEW for it, such as a browser.
     */
    private void openWebLink(String fullUrl) {
        Uri webpage = Uri.parse(fullUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        startActivity(intent);
    }
}
