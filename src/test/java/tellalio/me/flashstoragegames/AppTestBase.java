/*
 * Shared setup and helpers for Robolectric screen tests. Before each test, freshApp starts the
 * games API server, registers Picasso's provider, resets billing and clears
 * InterstitialAdManager's static instance, so no test inherits another's state. Subclasses open
 * screens with start or startHome, use waitFor until lists fill, and read views with items, text,
 * shown, row and nextStarted.
 */
package tellalio.me.flashstoragegames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.GamesApiServer;
import standin.Phone;
import tellalio.me.flashstoragegames.src.InterstitialAdManager;

/**
 * Starts screens as the app joins them, with the stand-ins of stubs/: the games API running,
 * billing unpaid and available, and a fresh app process (no interstitial manager yet).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void freshApp() throws Exception {
        GamesApiServer.startOnce();
        // Registers PicassoProvider so Picasso has an application context when screens load
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        BillingClient.standInReset();
        // Reflection is needed because the field is private; setting it on the class, with a null
        // receiver, drops any manager a previous test created.
        Field instance = InterstitialAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" when Phone.runUntil returns false, with 30000 as its limit.
        assertTrue("timed out", Phone.runUntil(condition, 30000));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MainActivity startHome() throws InterruptedException {
        MainActivity home = start(MainActivity.class, null);
        // Home counts as ready only when both the featured games list and the tag list have at
        // least one item.
        waitFor(() -> items(home, R.id.homeFeaturedGamesList) > 0 && items(home, R.id.homeTagList) > 0);
        return home;
    }

    static int items(Activity screen, int listId) {
        View list = screen.findViewById(listId);
        if (list instanceof GridView) {
            // A missing adapter counts as 0 items, for grids and RecyclerViews alike.
            return ((GridView) list).getAdapter() == null ? 0 : ((GridView) list).getAdapter().getCount();
        }
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Intent nextStarted(Activity screen) {
        // Takes the next queued intent off the shadow, so a second call gives the one after it, or
        // null if there is none.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The row or card at a position of a list, laid out. */
    static View row(Activity screen, int listId, int position) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        // A holder exists only once the RecyclerView has laid out that position, so this waits for
        // layout.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
