/*
 * Fills featured_game_box cards with each game's name and image, and opens GamePlayerActivity for
 * a tapped game. onBindViewHolder loads the image through Picasso, shows the star only for premium
 * games when nothing has been purchased, and installs a click listener on the holder. The holder
 * forwards both taps and long presses to that listener along with the adapter position. The
 * listener builds an intent tagged HOME_PAGE with the whole featured list as JSON. Based on the
 * star, it then opens the payment sheet, shows an ad before starting, or starts directly.
 */
package tellalio.me.flashstoragegames.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import tellalio.me.flashstoragegames.GamePlayerActivity;
import tellalio.me.flashstoragegames.R;
import tellalio.me.flashstoragegames.interfaces.interfaceItemClickListener;
import tellalio.me.flashstoragegames.src.InterstitialAdManager;
import tellalio.me.flashstoragegames.src.LockedGameList;
import tellalio.me.flashstoragegames.src.PaymentManager;
import tellalio.me.flashstoragegames.src.RoundedTransformation;
import tellalio.me.flashstoragegames.structures.GameStructure;

import java.util.ArrayList;

public class FeaturedGamesRecyclerViewAdapter extends RecyclerView.Adapter<FeaturedGamesRecyclerViewAdapter.RecyclerViewHolder> {

    private final ArrayList<GameStructure> featuredDataArrayList;
    private final Context context;
    private final InterstitialAdManager interstitialAdManager;
    private final LockedGameList lockedGameList;
    private PaymentManager paymentManager;
    /**
     * This is read only while binding, so rows reflect the value passed to the constructor.
     */
    private boolean isPurchased;
    private Handler handler;

    public FeaturedGamesRecyclerViewAdapter(ArrayList<GameStructure> featuredDataArrayList, Context context, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager)
    {
        this.featuredDataArrayList = featuredDataArrayList;
        this.context = context;
        this.interstitialAdManager = interstitialAdManager;
        this.lockedGameList = new LockedGameList();
        this.paymentManager = paymentManager;
        this.isPurchased = isPurchased;
        this.handler = new Handler();
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_game_box,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        // to set data to TextView and ImageView of each card layout
        GameStructure model = featuredDataArrayList.get(position);

        holder.gameName.setText(model.getName());

        // The model's image path is appended to a fixed storage URL. no_game_image shows while the
        // image loads and replaces it if the load fails.
        Picasso
                .get()
                .load("https://games.example/public/storage/"+model.getImage())
                .placeholder(R.drawable.no_game_image)
                .error(R.drawable.no_game_image)
                .transform(new RoundedTransformation(6, 0))
                .into(holder.gameImage);

        // Example: premium 1 with isPurchased false shows the star. Premium 1 after purchase, or
        // any premium value other than 1, hides it. Both branches set visibility because holders
        // are reused across positions.
        if (!isPurchased && model.getPremium() == 1) {
            holder.gameStar.setVisibility(View.VISIBLE);
        } else {
            holder.gameStar.setVisibility(View.GONE);
        }

        // implement setOnClickListener event on item view.
        holder.setItemClickListener((view, position1, isLongClick) -> {
            // open a new activity on item click
            Intent i = new Intent(context, GamePlayerActivity.class);
            // The listener is replaced on every bind, so the lambda uses the model captured for
            // this position and ignores both position1 and isLongClick.
            i.putExtra("slug",model.getSlug());
            i.putExtra("name",model.getName());
            i.putExtra("fromPage","HOME_PAGE");

            Gson gson=new Gson();
            // This adapter holds no search state, so queryString, currentPage and typeSearch are
            // sent as empty, 1 and empty.
            String lastDataJson = gson.toJson(featuredDataArrayList);
            i.putExtra("lastData", lastDataJson);
            i.putExtra("queryString", "");
            i.putExtra("currentPage", 1);
            i.putExtra("typeSearch", "");


            // The decision reads the star's visibility as set at bind time. A visible star with
            // premium 1 opens the payment sheet for premium_package and does not start the game.
            if (holder.gameStar.getVisibility() == View.VISIBLE) {
                if (model.getPremium() == 1) {
                    paymentManager.showPaymentBottomSheet("premium_package");
                } else {
                    // On this path the game starts only from the ad manager's callback.
                    interstitialAdManager.showAd(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(i);
                        }
                    });
                }
            } else {
                context.startActivity(i);
            }

        });

    }

    @Override
    public int getItemCount() {
        // it return the size of arraylist
        return featuredDataArrayList.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        // create variable for text view and image view
        public final ImageView gameImage;
        public final TextView gameName;
        public final ImageView gameStar;

        private interfaceItemClickListener itemClickListener;
        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

        // initialize the View of the Card
            gameName = itemView.findViewById(R.id.gameName);
            gameImage = itemView.findViewById(R.id.gameImage);
            gameStar = itemView.findViewById(R.id.gameStar);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onClick(view , getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so it does not also fire as a click. The
            // listener installed in onBindViewHolder treats both the same way.
            itemClickListener.onClick(view, getAdapterPosition(), true);
            return true;
        }

        /**
         * This is called on every bind and replaces the listener from the holder's previous
         * position.
         */
        public void setItemClickListener(interfaceItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
