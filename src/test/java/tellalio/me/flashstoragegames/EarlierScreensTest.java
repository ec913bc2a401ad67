/*
 * Drives the game player screen and the tag list screen through Robolectric. Each check looks at
 * which page container is visible, how many items a list or grid holds, and which intent was
 * started. GamePlayerPage gets its extras from playerIntent, and the fromPage extra decides which
 * page a confirmed back press rebuilds inside the same activity. confirmBack is the shared way off
 * a page: it presses back, checks the confirm dialog, accepts it and drains the main looper. Tests
 * chain several screens, so later steps depend on the state left by earlier clicks.
 */
package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPowerManager;

public class EarlierScreensTest extends AppTestBase {
    /**
     * Two game records as JSON, the second with premium 1, passed as the lastData extra. A home
     * page rebuilt from them is expected to list exactly these two featured games.
     */
    static final String TWO_GAMES = "[{\"name\":\"Sky Runner\",\"slug\":\"sky-runner\",\"image\":\"blue.png\",\"premium\":0},"
            + "{\"name\":\"Mighty Knight\",\"slug\":\"mighty-knight\",\"image\":\"green.png\",\"premium\":1}]";

    /**
     * Slug, name, page 1 and tag name are fixed here. Per test, only the page to return to, the
     * earlier list data, the query text and the search type change.
     */
    static Intent playerIntent(String fromPage, String lastData, String queryString, String typeSearch) {
        return new Intent(RuntimeEnvironment.getApplication(), GamePlayerPage.class)
                .putExtra("slug", "sky-runner").putExtra("name", "Sky Runner").putExtra("fromPage", fromPage)
                .putExtra("lastData", lastData).putExtra("currentPage", 1).putExtra("queryString", queryString)
                .putExtra("tagName", "Action").putExtra("typeSearch", typeSearch);
    }

    /**
     * Back is sent through dispatchKeyEvent, so the page's own key handling is what gets
     * exercised.
     */
    static void confirmBack(GamePlayerPage page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Fails if back leaves without asking, since the latest dialog must carry this title.
        assertEquals("CONFIRM ACTION", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted, so the page switch or finish is in
        // place before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gamePlayerPagePlaysThenRebuildsHomeAndOpensTheSearchPage() throws Exception {
        // The controller is kept so the test can destroy the activity at the end and then check
        // that the wake lock was released.
        ActivityController<GamePlayerPage> controller = Robolectric.buildActivity(GamePlayerPage.class, playerIntent("HOME_PAGE", TWO_GAMES, "", "")).setup();
        GamePlayerPage page = controller.get();
        assertTrue(shown(page, R.id.PLAY_PAGE));
        assertEquals("Sky Runner", text(page, R.id.playGameName));
        assertEquals("https://games.example/embed/sky-runner?webview", shadowOf((WebView) page.findViewById(R.id.playWebView)).getLastLoadedUrl());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        confirmBack(page);
        assertTrue(shown(page, R.id.HOME_PAGE));
        assertFalse(shown(page, R.id.PLAY_PAGE));
        // With fromPage HOME_PAGE, back rebuilds home from lastData, so the two TWO_GAMES entries
        // and four tags are expected.
        waitFor(() -> items(page, R.id.homeFeaturedGamesList) == 2 && items(page, R.id.homeTagList) == 4);
        // Row 1 is Mighty Knight, the premium game, and here it still starts a player intent.
        row(page, R.id.homeFeaturedGamesList, 1).performClick();
        Intent game = nextStarted(page);
        assertEquals(GamePlayerPage.class.getName(), game.getComponent().getClassName());
        assertEquals("mighty-knight", game.getStringExtra("slug"));

        // More games switches this same activity to its search page rather than starting another
        // screen; the grid fills with 50 games and 8 tags.
        page.findViewById(R.id.homeMoreGamesButton).performClick();
        assertTrue(shown(page, R.id.SEARCH_PAGE));
        waitFor(() -> items(page, R.id.searchGamesGridDefault) == 50 && items(page, R.id.searchTagList) == 8);
        assertEquals("Popular ①", text(page, R.id.searchLabel));

        ((SearchView) page.findViewById(R.id.searchBox)).setQuery("knight", true);
        waitFor(() -> items(page, R.id.searchGamesGridDefault) == 1);

        // Search back returns to home, which now shows nine featured games rather than the two
        // taken from lastData.
        page.findViewById(R.id.searchBackButton).performClick();
        assertTrue(shown(page, R.id.HOME_PAGE));
        waitFor(() -> items(page, R.id.homeFeaturedGamesList) == 9);

        // The website button starts a view intent. A second confirmed back, this time from the
        // home page, finishes the activity instead of switching pages.
        page.findViewById(R.id.homeWebsiteButton).performClick();
        assertEquals("https://games.example/", nextStarted(page).getDataString());
        confirmBack(page);
        assertTrue(page.isFinishing());
        controller.destroy();
        // Destroying the activity must release the wake lock that was taken when play began.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gamePlayerPageReturnsToTheSearchItCameFrom() throws Exception {
        // fromPage SEARCH_PAGE with typeSearch TAG and query "action" makes back rebuild that
        // tag's search, with 16 games, 8 tags and the Action label.
        GamePlayerPage page = start(GamePlayerPage.class, playerIntent("SEARCH_PAGE", TWO_GAMES, "action", "TAG"));
        confirmBack(page);
        assertTrue(shown(page, R.id.SEARCH_PAGE));
        waitFor(() -> items(page, R.id.searchGamesGridDefault) == 16 && items(page, R.id.searchTagList) == 8);
        assertEquals("Action ①", text(page, R.id.searchLabel));
    }

    @Test
    public void tagListPageShowsTheTagsGamesAndItsRowsOpenTheEarlierScreens() throws Exception {
        // A tag slug and name open the tag list straight on its search page, showing that tag's 16
        // games.
        TagListPage page = start(TagListPage.class, new Intent(RuntimeEnvironment.getApplication(), TagListPage.class)
                .putExtra("slug", "action").putExtra("tagName", "Action"));
        assertTrue(shown(page, R.id.SEARCH_PAGE));
        waitFor(() -> items(page, R.id.searchGamesGridDefault) == 16 && items(page, R.id.searchTagList) == 8);
        assertEquals("Action ①", text(page, R.id.searchLabel));

        // Row 2 of the tag list is puzzle. Clicking it starts a new TagListPage rather than
        // reloading this one.
        row(page, R.id.searchTagList, 2).performClick();
        Intent tag = nextStarted(page);
        assertEquals(TagListPage.class.getName(), tag.getComponent().getClassName());
        assertEquals("puzzle", tag.getStringExtra("slug"));
        GridView grid = page.findViewById(R.id.searchGamesGridDefault);
        // The grid's first child opens the player, and the player is told to return to
        // SEARCH_PAGE.
        grid.getChildAt(0).performClick();
        Intent game = nextStarted(page);
        assertEquals(GamePlayerPage.class.getName(), game.getComponent().getClassName());
        assertEquals("SEARCH_PAGE", game.getStringExtra("fromPage"));

        page.findViewById(R.id.searchBackButton).performClick();
        assertTrue(shown(page, R.id.HOME_PAGE));
        waitFor(() -> items(page, R.id.homeFeaturedGamesList) == 9 && items(page, R.id.homeTagList) == 4);

        // An empty slug opens the popular list instead of a tag: 50 games and the Popular label.
        TagListPage popular = start(TagListPage.class, new Intent(RuntimeEnvironment.getApplication(), TagListPage.class).putExtra("slug", ""));
        waitFor(() -> items(popular, R.id.searchGamesGridDefault) == 50);
        assertEquals("Popular ①", text(popular, R.id.searchLabel));
    }

    @Test
    public void tagListPageLoadsAgainAfterFailedLoads() throws Exception {
        // Page 1 and the tags load while online, so the offline steps start from a filled grid.
        TagListPage page = start(TagListPage.class, new Intent(RuntimeEnvironment.getApplication(), TagListPage.class).putExtra("slug", ""));
        waitFor(() -> items(page, R.id.searchGamesGridDefault) == 50 && items(page, R.id.searchTagList) == 8);
        // Uses CategoryActivityTest's helper to scroll to the end before next page is tapped.
        CategoryActivityTest.scrollToEnd(page);

        // offline, with page 2, the search and the tag's games in no cache
        ConnectivityManager connectivity = page.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored later; setting it to null makes the app
        // see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        page.findViewById(R.id.searchNextPage).performClick();
        // Each failed load must still hide the progress bar, or these waits would never end.
        waitFor(() -> !shown(page, R.id.progressBar));
        SearchView searchBox = page.findViewById(R.id.searchBox);
        searchBox.setQuery("sky", true);
        waitFor(() -> !shown(page, R.id.progressBar));
        // A second TagListPage, for the action tag, also starts offline, so its first load fails
        // too.
        TagListPage tag = start(TagListPage.class, new Intent(RuntimeEnvironment.getApplication(), TagListPage.class).putExtra("slug", "action").putExtra("tagName", "Action"));
        waitFor(() -> !shown(tag, R.id.progressBar));

        // After reconnecting, sending the same query again must load, so a failed load must not
        // block a retry.
        network.setActiveNetworkInfo(online);
        searchBox.setQuery("sky", true);
        waitFor(() -> items(page, R.id.searchGamesGridDefault) == 1);
        ((SearchView) tag.findViewById(R.id.searchBox)).setQuery("sky", true);
        waitFor(() -> items(tag, R.id.searchGamesGridDefault) == 1);
    }
}
