package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import tellalio.me.flashstoragegames.src.InterstitialAdManager;

public class InterstitialAdManagerTest extends AppTestBase {
    @Test
    public void anAdShownRunsTheFollowUpAndTheNextLoads() throws Exception {
        InterstitialAdManager ads = InterstitialAdManager.getInstance(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        waitFor(ads::isAdLoaded);
        List<String> ran = new ArrayList<>();
        ads.showAd(() -> ran.add("after the ad"));
        assertEquals(List.of("after the ad"), ran);
        assertFalse(ads.isAdLoaded());

        // none loaded yet: the follow-up runs at once
        ads.showAd(() -> ran.add("at once"));
        assertEquals(List.of("after the ad", "at once"), ran);
        waitFor(ads::isAdLoaded);
        assertTrue(ads.isAdLoaded());
    }
}
