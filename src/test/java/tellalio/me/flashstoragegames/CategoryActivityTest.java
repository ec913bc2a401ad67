/*
 * Checks the category screen against the games API server's data: the popular list, opened with an
 * empty slug, pages 50 games then 12, the action tag holds 16, and a search for "sKy" finds only
 * Sky Runner. Each test opens the screen and waits for the grid count, and calls scrollToEnd
 * before reading the paging buttons, which show only while the last tile is in view. Tile and back
 * clicks are checked through the next started intent, the fragment manager and isFinishing.
 */
package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CategoryActivityTest extends AppTestBase {
    static CategoryActivity startCategory(String slug, String tagName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("slug", slug).putExtra("tagName", tagName).putExtra("fromPage", "HOME_PAGE");
        return start(CategoryActivity.class, intent);
    }

    static void scrollToEnd(Activity category) {
        GridView grid = category.findViewById(R.id.searchGamesGridDefault);
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // Idling the main looper runs the work queued by the selection change, so button
        // visibility is current when asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextAndPreviousPageThroughThePopularGames() throws Exception {
        CategoryActivity category = startCategory("", null);
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 50);
        scrollToEnd(category);
        assertTrue(shown(category, R.id.searchNextPage));
        assertFalse(shown(category, R.id.searchAltNextPage));
        assertFalse(shown(category, R.id.searchPrevPage));

        category.findViewById(R.id.searchNextPage).performClick();
        // Page 2 of the popular list has 12 games, so this wait tells it apart from page 1's 50.
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 12);
        // The circled digit in the label follows the page: ① for the first, ② for the second.
        assertEquals("Popular ②", text(category, R.id.searchLabel));
        scrollToEnd(category);
        assertTrue(shown(category, R.id.searchPrevPage));
        assertTrue(shown(category, R.id.searchAltNextPage));
        assertFalse(shown(category, R.id.searchNextPage));

        category.findViewById(R.id.searchPrevPage).performClick();
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 50);
        assertEquals("Popular ①", text(category, R.id.searchLabel));
    }

    @Test
    public void aPageThatFailsToLoadLeavesPagingWorking() throws Exception {
        CategoryActivity category = startCategory("", null);
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 50);
        scrollToEnd(category);
        // offline, with page 2 in no cache
        shadowOf(category.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        category.findViewById(R.id.searchNextPage).performClick();
        // With no network the load ends with the progress bar hidden and no new item count to wait
        // for.
        waitFor(() -> !shown(category, R.id.progressBar));
        scrollToEnd(category);
        assertTrue(shown(category, R.id.searchPrevPage));
        // No wait follows this click: the label already reads ① once performClick returns, so
        // going back does not depend on the failed page.
        category.findViewById(R.id.searchPrevPage).performClick();
        assertEquals("Popular ①", text(category, R.id.searchLabel));
    }

    @Test
    public void pagingButtonsShowOnlyAtTheEndAndNotForAShortFirstPage() throws Exception {
        CategoryActivity popular = startCategory("", null);
        waitFor(() -> items(popular, R.id.searchGamesGridDefault) == 50);
        scrollToEnd(popular);
        assertTrue(shown(popular, R.id.searchNextPage));
        ((GridView) popular.findViewById(R.id.searchGamesGridDefault)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(popular, R.id.searchNextPage));

        CategoryActivity tag = startCategory("action", "Action");
        // A first page of 16 games, short of 50, gets no paging buttons at all, even at its end.
        waitFor(() -> items(tag, R.id.searchGamesGridDefault) == 16);
        scrollToEnd(tag);
        assertFalse(shown(tag, R.id.searchNextPage));
        assertFalse(shown(tag, R.id.searchAltNextPage));
        assertFalse(shown(tag, R.id.searchPrevPage));
    }

    @Test
    public void aFeaturedTagOpensItsGamesAfterTheInterstitial() throws Exception {
        MainActivity home = startHome();
        row(home, R.id.homeTagList, 0).performClick();
        // Robolectric records the intent rather than launching it, so the test reads its extras
        // and starts CategoryActivity from it by hand.
        Intent intent = nextStarted(home);
        assertEquals("action", intent.getStringExtra("slug"));
        assertEquals("Action", intent.getStringExtra("tagName"));
        CategoryActivity category = start(CategoryActivity.class, intent);
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 16);
        assertEquals("Action ①", text(category, R.id.searchLabel));
    }

    @Test
    public void labelsReadTheTagNameOrTheCapitalisedSlug() throws Exception {
        CategoryActivity unnamed = startCategory("action", "");
        waitFor(() -> items(unnamed, R.id.searchGamesGridDefault) == 16);
        // With an empty tagName the label comes from the slug "action" capitalised, and the
        // expected text keeps two spaces before the page mark.
        assertEquals("Action  ①", text(unnamed, R.id.searchLabel));
    }

    @Test
    public void searchShowsItsResultsOrSaysNotFound() throws Exception {
        CategoryActivity category = startCategory("", null);
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 50);
        SearchView searchBox = category.findViewById(R.id.searchBox);
        // Passing true submits the query at once; the label keeps the query's own case ("sKy")
        // while the match, Sky Runner, differs in case.
        searchBox.setQuery("sKy", true);
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 1);
        assertEquals("sKy ①", text(category, R.id.searchLabel));
        GridView grid = category.findViewById(R.id.searchGamesGridDefault);
        // getView with a null convertView builds a tile for position 0 straight from the adapter,
        // independent of the grid's layout.
        assertEquals("Sky Runner", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.gameName)).getText().toString());

        searchBox.setQuery("zzz", true);
        // An empty result still replaces the grid, leaving 0 items, and is reported through a
        // toast.
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 0);
        assertEquals("Not found for: zzz", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTileOpensItsGameOrThePaymentSheetForAPremiumGame() throws Exception {
        CategoryActivity category = startCategory("", null);
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 50);
        GridView grid = category.findViewById(R.id.searchGamesGridDefault);
        // Idling lets the grid lay out its children so that getChildAt returns tiles.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        // The first tile, Sky Runner, is not gated, so its click starts GamePlayerActivity
        // carrying its slug and name.
        Intent intent = nextStarted(category);
        assertEquals(GamePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sky-runner", intent.getStringExtra("slug"));
        assertEquals("Sky Runner", intent.getStringExtra("name"));

        // Bleach Vs Naruto is premium, and the user has not paid
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.gameStar).getVisibility());
        grid.getChildAt(1).performClick();
        // Idling commits the fragment transaction so the sheet can be found by its tag; no
        // activity is started for the unpaid premium game.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, nextStarted(category));
        assertTrue(category.getSupportFragmentManager().findFragmentByTag("PaymentBottomSheet") != null);
    }

    @Test
    public void backLeavesTheCategoryAfterTheInterstitial() throws Exception {
        CategoryActivity category = startCategory("", null);
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 50);
        category.findViewById(R.id.searchBackButton).performClick();
        assertTrue(category.isFinishing());

        // A second screen is opened because the first is already finishing; this one checks the
        // system back path through the OnBackPressedDispatcher.
        CategoryActivity other = startCategory("", null);
        waitFor(() -> items(other, R.id.searchGamesGridDefault) == 50);
        other.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(other.isFinishing());
    }
}
