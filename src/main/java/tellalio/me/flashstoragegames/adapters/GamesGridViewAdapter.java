/*
 * Builds game_box grid cells for a list of games and opens GamePlayerActivity when a cell is
 * tapped. getView reuses a recycled view when one is given, caching its child views in a
 * ViewHolder stored as the view's tag. It then fills in the name, slug, image and premium star for
 * the position. Each cell gets a fresh click listener that builds an intent carrying the game, the
 * search context (query, tag name, page, search type) and the whole list as JSON. A starred
 * premium game opens the payment sheet, an unstarred one starts at once, and any other case starts
 * after an ad.
 */
package tellalio.me.flashstoragegames.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import tellalio.me.flashstoragegames.GamePlayerActivity;
import tellalio.me.flashstoragegames.R;
import tellalio.me.flashstoragegames.src.InterstitialAdManager;
import tellalio.me.flashstoragegames.src.LockedGameList;
import tellalio.me.flashstoragegames.src.PaymentManager;
import tellalio.me.flashstoragegames.src.RoundedTransformation;
import tellalio.me.flashstoragegames.structures.GameStructure;

import java.util.ArrayList;

public class GamesGridViewAdapter extends ArrayAdapter<GameStructure> {

    private final Context context;
    private final InterstitialAdManager interstitialAdManager;
    private final ArrayList<GameStructure> gamesList;
    private final Integer currentPage;
    private final String queryString;
    private final String typeSearch;
    private final String tagName;
    private final LockedGameList lockedGameList;
    private PaymentManager paymentManager;
    private boolean isPurchased;

    public GamesGridViewAdapter(Context context, int resource, ArrayList<GameStructure> gamesList, Integer currentPage, String queryString, String typeSearch, String tagName, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        // The same list goes to ArrayAdapter, which uses it as its backing list, so the adapter's
        // count matches the gamesList that getView reads directly.
        super(context, resource, gamesList);
        this.interstitialAdManager = interstitialAdManager;
        this.gamesList = gamesList;
        this.currentPage = currentPage;
        this.queryString = queryString;
        this.typeSearch = typeSearch;
        this.tagName = tagName;
        this.lockedGameList = new LockedGameList();
        this.context = context;
        this.paymentManager = paymentManager;
        this.isPurchased = isPurchased;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;
        // inflate the layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation with no parent happens only when no recycled view is offered; later calls
            // skip both inflation and the findViewById lookups.
            convertView = inflater.inflate(R.layout.game_box, null,false);

            // cache the child views
            viewHolder = new ViewHolder();
            viewHolder.gameName = convertView.findViewById(R.id.gameName);
            viewHolder.gameSlug = convertView.findViewById(R.id.gameSlug);
            viewHolder.gameImage = convertView.findViewById(R.id.gameImage);
            viewHolder.gameStar = convertView.findViewById(R.id.gameStar);
            viewHolder.gameBox = convertView.findViewById(R.id.gameBox);
            // Storing the holder as the tag lets the else branch recover it from a recycled view
            // without looking up the children again.
            convertView.setTag(viewHolder);
        }
        else {
            // avoid storing the holder again and again
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // get the game at this position
        final GameStructure model = gamesList.get(position);

        // get the image from url
        // & set the name and slug
        Picasso
            .get()
            .load("https://games.example/public/storage/"+model.getImage())
            .placeholder(R.drawable.no_game_image)
            .error(R.drawable.no_game_image)
            .transform(new RoundedTransformation(6, 0))
            .into(viewHolder.gameImage);
        // Text, image and star are rewritten on every call because a recycled cell still shows the
        // values of its previous position.
        viewHolder.gameName.setText(model.getName());
        viewHolder.gameSlug.setText(model.getSlug());

        // Example: premium 1 with isPurchased false shows the star. When isPurchased is true,
        // every star is hidden because the first operand is false.
        if (!isPurchased && model.getPremium() == 1) {
            viewHolder.gameStar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gameStar.setVisibility(View.GONE);
        }

        // The listener is set on gameBox, replaced on each call, and bound to this position's
        // model, so a recycled cell never opens the game it showed before.
        viewHolder.gameBox.setOnClickListener(view -> {
            // set a intent and show the data of the list to new activity
            final Intent intent = new Intent(context, GamePlayerActivity.class);
            intent.putExtra("slug", model.getSlug());
            intent.putExtra("name", model.getName());
            // fromPage is SEARCH_PAGE, and the constructor's search fields go along so
            // GamePlayerActivity receives the search state this grid came from.
            intent.putExtra("fromPage", "SEARCH_PAGE");

            intent.putExtra("queryString", queryString);
            intent.putExtra("tagName", tagName);
            intent.putExtra("currentPage", currentPage);
            intent.putExtra("typeSearch", typeSearch);

            Gson gson=new Gson();
            // The list is serialized at tap time, so the JSON reflects its contents when the tap
            // happens.
            String lastDataJson = gson.toJson(gamesList);
            intent.putExtra("lastData", lastDataJson);

            // The star's visibility set above drives this branch: with isPurchased false and
            // premium 1, the payment sheet for premium_package opens and the game is not started.
            if (viewHolder.gameStar.getVisibility() == View.VISIBLE) {
                if (model.getPremium() == 1) {
                    paymentManager.showPaymentBottomSheet("premium_package");
                } else {
                    // The game starts only when the ad manager runs this callback.
                    interstitialAdManager.showAd(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                context.startActivity(intent);
            }
        });

        // return the view
        return convertView;
    }

    // hold the data
    static class ViewHolder {
        View gameBox;
        TextView gameName;
        TextView gameSlug;
        ImageView gameImage;
        ImageView gameStar;
    }
}
