/*
 * Tests MainActivity, the home screen. It covers the featured games and tags it lists and caches
 * in its preferences, and the upgrade button and payment sheet driven by billing. It also covers
 * premium mode and the buttons that start other screens or view intents. Each test starts a fresh
 * home, with billing behaviour set beforehand through BillingClient's static calls. Several tests
 * read or write the same preference file the activity uses as its cache.
 */
package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    @Test
    public void homeShowsFeaturedGamesAndTagsThenTakesThemFromTheCache() throws Exception {
        // After startHome the lists are already filled, so counts are asserted directly without
        // waiting.
        MainActivity home = startHome();
        assertEquals("Alpha Version", text(home, R.id.betaVersion));
        assertEquals("Upgrade", text(home, R.id.upgradeButton));
        assertEquals(9, items(home, R.id.homeFeaturedGamesList));
        assertEquals(4, items(home, R.id.homeTagList));
        assertEquals("Sky Runner", ((TextView) row(home, R.id.homeFeaturedGamesList, 0).findViewById(R.id.gameName)).getText().toString());
        assertEquals("Action", ((TextView) row(home, R.id.homeTagList, 0).findViewById(R.id.tagName)).getText().toString());
        // Mighty Knight is premium, Sky Runner is not
        assertEquals(View.VISIBLE, row(home, R.id.homeFeaturedGamesList, 1).findViewById(R.id.gameStar).getVisibility());
        assertEquals(View.GONE, row(home, R.id.homeFeaturedGamesList, 0).findViewById(R.id.gameStar).getVisibility());
        // The progress bar must be hidden once both lists are in.
        assertFalse(shown(home, R.id.progressBar));

        // A second start within seven days shows what the first one cached, not the server's list.
        SharedPreferences cache = home.getPreferences(0);
        // Only the list is replaced. The expiry time saved by the first start is left as it was,
        // so the cache still counts as current.
        cache.edit().putString("featured_games", "[{\"name\":\"Cached Game\",\"slug\":\"cached-game\",\"image\":\"x.png\",\"premium\":0}]").apply();
        MainActivity again = startHome();
        assertEquals(1, items(again, R.id.homeFeaturedGamesList));
        assertEquals("Cached Game", ((TextView) row(again, R.id.homeFeaturedGamesList, 0).findViewById(R.id.gameName)).getText().toString());
    }

    @Test
    public void anExpiredCacheIsAskedForAgain() throws Exception {
        MainActivity home = startHome();
        // Expiry is set one millisecond in the past, so the next start treats the cache as stale
        // and shows the server's nine games instead of the one cached game.
        home.getPreferences(0).edit()
                .putString("featured_games", "[{\"name\":\"Cached Game\",\"slug\":\"cached-game\",\"image\":\"x.png\",\"premium\":0}]")
                .putLong("featured_games_expired", System.currentTimeMillis() - 1)
                .apply();
        MainActivity again = startHome();
        assertEquals(9, items(again, R.id.homeFeaturedGamesList));
    }

    @Test
    public void withoutBillingTheButtonReadsUnavailableAndTheListsStillLoad() throws Exception {
        // Billing is made unavailable before the activity starts, so its billing setup fails from
        // the outset.
        BillingClient.standInSetUnavailable(true);
        MainActivity home = start(MainActivity.class, null);
        waitFor(() -> text(home, R.id.upgradeButton).equals("Unavailable"));
        assertEquals("Billing service unavailable on device", ShadowToast.getTextOfLatestToast());
        assertEquals("Alpha Version", text(home, R.id.betaVersion));
        // The lists load independently of billing, so they still fill.
        waitFor(() -> items(home, R.id.homeFeaturedGamesList) == 9 && items(home, R.id.homeTagList) == 4);
    }

    @Test
    public void upgradeOpensThePaymentSheetAndAPurchaseEndsUnpaid() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.upgradeButton).performClick();
        // The sheet fragment is found by tag, and its product name fills only after the details
        // arrive, so the wait checks both.
        waitFor(() -> sheet(home) != null && ((TextView) sheet(home).requireView().findViewById(R.id.product_name)).getText().length() > 0);
        View view = sheet(home).requireView();
        assertEquals("Premium Package", ((TextView) view.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Price: €2.99", ((TextView) view.findViewById(R.id.product_price)).getText().toString());
        assertEquals("Unlocks the premium games and removes the ads.", ((TextView) view.findViewById(R.id.product_desc)).getText().toString());

        view.findViewById(R.id.purchase_button).performClick();
        // The purchase ends in an error here. The test waits for the update error log, then
        // requires purchase_status to be stored as false; the default passed is true, so a missing
        // key would fail.
        waitFor(() -> ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(log -> log.msg.startsWith("Error during purchase update")));
        assertFalse(home.getSharedPreferences("payment_prefs", 0).getBoolean("purchase_status", true));
        assertEquals("Upgrade", text(home, R.id.upgradeButton));

        // Close dismisses the sheet, and idling lets the fragment removal finish so the tag lookup
        // returns null.
        view.findViewById(R.id.buttonClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet(home));
    }

    @Test
    public void aPurchaseMakesTheHomePremium() throws Exception {
        BillingClient.standInAddPurchase("premium_package");
        MainActivity home = startHome();
        // Once the purchase is seen, both the upgrade button and the version label read PREMIUM.
        waitFor(() -> text(home, R.id.upgradeButton).equals("PREMIUM"));
        assertEquals("PREMIUM", text(home, R.id.betaVersion));
        // no stars; the premium Mighty Knight opens directly
        View premiumCard = row(home, R.id.homeFeaturedGamesList, 1);
        assertEquals(View.GONE, premiumCard.findViewById(R.id.gameStar).getVisibility());
        premiumCard.performClick();
        assertEquals("mighty-knight", nextStarted(home).getStringExtra("slug"));

        // When premium, upgrade shows a popup window, and its close button must hide it again.
        home.findViewById(R.id.upgradeButton).performClick();
        assertTrue(shadowOf(home.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.closeButton).performClick();
        assertFalse(shadowOf(home.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void socialButtonsOpenTheirLinks() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        // Buttons and links are parallel arrays: index i of one pairs with index i of the other.
        int[] buttons = {R.id.homeDiscordButton, R.id.homeYoutubeButton, R.id.homeTiktokButton};
        String[] links = {"https://discord.gg/exampleinvite", "https://www.youtube.com/@examplechannel", "https://www.tiktok.com/@example.account"};
        // Each click must start a view intent carrying exactly its own link, checked in turn.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent intent = nextStarted(home);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    @Test
    public void moreGamesOpensThePopularGridWithTheCategories() throws Exception {
        MainActivity home = startHome();
        // More games starts CategoryActivity as a separate screen, and the captured intent is then
        // used to start it.
        home.findViewById(R.id.homeMoreGamesButton).performClick();
        Intent intent = nextStarted(home);
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        CategoryActivity category = start(CategoryActivity.class, intent);
        // It shows the popular grid of 50 games and 8 tags, and keeps the search box visible.
        waitFor(() -> items(category, R.id.searchGamesGridDefault) == 50 && items(category, R.id.searchTagList) == 8);
        assertEquals("Popular ①", text(category, R.id.searchLabel));
        assertTrue(shown(category, R.id.searchBox));
    }

    /**
     * Returns null while no sheet is attached, which the close check relies on.
     */
    private static DialogFragment sheet(MainActivity home) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PaymentBottomSheet");
    }
}
