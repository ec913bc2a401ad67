// Stand-in for the phone that starts the app: with the games API stand-in running, it starts the
// launcher activity from the manifest under Robolectric, runs it until the home lists have loaded,
// prints what the screen shows and writes a picture of it to target/phone-start.png.
// Run by the README's start command; it is not a test.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import tellalio.me.flashstoragegames.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    @Test
    public void start() throws Exception {
        GamesApiServer.startOnce();
        // A phone creates the app's content providers at start; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        boolean loaded = Phone.runUntil(() -> hasItems(activity, R.id.homeFeaturedGamesList) && hasItems(activity, R.id.homeTagList), 30000);
        Phone.runUntil(() -> false, 2000); // the images
        System.out.println("Started " + launcher.getSimpleName() + (loaded ? "; home lists loaded." : "; home lists NOT loaded within 30 s."));
        View screen = activity.getWindow().getDecorView();
        print(screen);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/phone-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/phone-start.png");
    }

    private static boolean hasItems(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
