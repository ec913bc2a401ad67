/*
 * Checks GamePlayerActivity: the toast and embed page it opens with, the game file it logs when a
 * premium purchase is known, and the confirm dialog that guards leaving. startPlayer starts the
 * activity from a slug and a name. logged scans the log tag under which the activity writes file
 * addresses.
 */
package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GamePlayerActivityTest extends AppTestBase {
    static GamePlayerActivity startPlayer(String slug, String name) {
        return start(GamePlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), GamePlayerActivity.class)
                .putExtra("slug", slug).putExtra("name", name));
    }

    /**
     * The whole message must match, so the expected address has to equal the logged one exactly.
     */
    static boolean logged(String gameFile) {
        return ShadowLog.getLogsForTag("Game File: ").stream().anyMatch(log -> log.msg.equals(gameFile));
    }

    @Test
    public void thePlayerOpensTheGamesEmbedPage() throws Exception {
        GamePlayerActivity player = startPlayer("sky-runner", "Sky Runner");
        assertEquals("OPENING: Sky Runner", ShadowToast.getTextOfLatestToast());
        assertEquals("https://arcade-host.example/embed/sky-runner", shadowOf((WebView) player.findViewById(R.id.playWebView)).getLastLoadedUrl());
        assertEquals("Sky Runner", text(player, R.id.playGameName));
        assertTrue(shown(player, R.id.PLAY_PAGE));
    }

    @Test
    public void whenPurchasedThePlayerLogsTheGameFileOrItsAltFile() throws Exception {
        BillingClient.standInAddPurchase("premium_package");
        // the home screen's billing check caches the status that the player reads
        MainActivity home = startHome();
        // Waiting for PREMIUM ensures the status is stored before any player reads it.
        waitFor(() -> text(home, R.id.upgradeButton).equals("PREMIUM"));
        startPlayer("sky-runner", "Sky Runner");
        waitFor(() -> logged("https://arcade-host.example/public/storage/games/sky-runner.swf"));
        // This slug is expected to resolve to the alt-files path rather than the storage path used
        // for the other game.
        startPlayer("bleach-vs-naruto", "Bleach Vs Naruto");
        waitFor(() -> logged("https://arcade-host.example/alt-files/bleach-vs-naruto.swf"));
    }

    @Test
    public void leavingAsksFirstAndYesFinishes() throws Exception {
        GamePlayerActivity player = startPlayer("sky-runner", "Sky Runner");
        // Back goes through the dispatcher, the same path the system back button takes.
        player.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CONFIRM ACTION", shadowOf(dialog).getTitle().toString());
        // The negative button dismisses the dialog, and the player must stay open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());

        // The on-screen back button raises the same dialog, and accepting it finishes the player.
        player.findViewById(R.id.playBackButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(player::isFinishing);
    }
}
