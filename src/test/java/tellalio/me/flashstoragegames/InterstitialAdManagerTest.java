/*
 * Exercises InterstitialAdManager, obtained through getInstance with an activity. In each case
 * tested, showAd runs its follow-up: when an ad is shown, when none is loaded and when the screen
 * refuses it. After a show the manager loads the next ad. The second test checks that the ad goes
 * to the activity most recently passed to getInstance rather than a destroyed earlier one.
 */
package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tellalio.me.flashstoragegames.src.InterstitialAdManager;

public class InterstitialAdManagerTest extends AppTestBase {
    @Test
    public void anAdShownRunsTheFollowUpAndTheNextLoads() throws Exception {
        // The first ad loads asynchronously on the main looper, so the test waits before showing
        // it.
        InterstitialAdManager ads = InterstitialAdManager.getInstance(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        waitFor(ads::isAdLoaded);
        List<String> ran = new ArrayList<>();
        ads.showAd(() -> ran.add("after the ad"));
        // The follow-up ran synchronously inside showAd, and the used ad is no longer counted as
        // loaded.
        assertEquals(List.of("after the ad"), ran);
        assertFalse(ads.isAdLoaded());

        // none loaded yet: the follow-up runs at once
        ads.showAd(() -> ran.add("at once"));
        assertEquals(List.of("after the ad", "at once"), ran);
        waitFor(ads::isAdLoaded);
        assertTrue(ads.isAdLoaded());
    }

    @Test
    public void adsShowOnTheScreenInFrontAndARefusedShowStillRunsTheFollowUp() throws Exception {
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        InterstitialAdManager ads = InterstitialAdManager.getInstance(first.get());
        waitFor(ads::isAdLoaded);
        // The first activity is destroyed. getInstance with the second must move the manager onto
        // it, or the next show would be refused.
        first.pause().stop().destroy();
        AppCompatActivity second = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        InterstitialAdManager.getInstance(second);
        List<String> ran = new ArrayList<>();
        ads.showAd(() -> ran.add("after the ad"));
        // shown on the second screen, so the next ad loads at once; a refused one retries 150 ms later
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isAdLoaded());

        // a closing screen refuses the ad: the follow-up runs all the same
        second.finish();
        ads.showAd(() -> ran.add("refused"));
        // Both follow-ups ran, in call order, even though the second ad never showed.
        assertEquals(List.of("after the ad", "refused"), ran);
    }
}
