/*
 * Shows each category as a row with its name and slug and, on tap, opens CategoryActivity for that
 * category. onCreateViewHolder inflates category_list rows, and onBindViewHolder fills them from
 * the list at the bound position. The ViewHolder handles taps itself: it first notifies the
 * optional ItemClickListener, then builds an intent carrying the category, the search context and
 * the whole list as JSON. If isPurchased is true the activity starts at once; otherwise the start
 * is handed to InterstitialAdManager.showAd as a callback.
 */
package tellalio.me.flashstoragegames.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import tellalio.me.flashstoragegames.CategoryActivity;
import tellalio.me.flashstoragegames.R;
import tellalio.me.flashstoragegames.src.InterstitialAdManager;
import tellalio.me.flashstoragegames.src.PaymentManager;
import tellalio.me.flashstoragegames.structures.CategoryStructure;

import java.util.ArrayList;

public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder>{

    private final LayoutInflater mInflater;
    private final ArrayList<CategoryStructure> tagData;
    private final Context context;
    /**
     * currentPage and queryString are never displayed; they are only copied into the intent extras
     * so the opened screen receives the search state.
     */
    private final Integer currentPage;
    private final String queryString;
    private ItemClickListener mClickListener;
    private final InterstitialAdManager interstitialAdManager;
    /**
     * This is final and set only in the constructor, so a purchase made while this adapter exists
     * does not change how taps behave until a new adapter is built.
     */
    private final boolean isPurchased;
    private final PaymentManager paymentManager;

    public CategoryRecyclerViewAdapter(Context context, ArrayList<CategoryStructure> data, Integer currentPage, String queryString, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.tagData = data;
        this.currentPage = currentPage;
        this.queryString = queryString;
        this.interstitialAdManager = interstitialAdManager;
        this.isPurchased = isPurchased;
        this.paymentManager = paymentManager;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryRecyclerViewAdapter.ViewHolder holder, int position) {
        CategoryStructure categoryStructure = tagData.get(position);

        holder.tagName.setText(categoryStructure.getName());
        holder.tagSlug.setText(categoryStructure.getSlug());
    }

    @Override
    public int getItemCount() {
        return tagData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tagName;
        TextView tagSlug;

        ViewHolder(View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tagName);
            tagSlug = itemView.findViewById(R.id.tagSlug);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row tapped while the list changes has no position, and opens nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The listener, if set, runs before the activity is launched and cannot cancel it.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

            final Intent intent = createIntent(tagData.get(getAdapterPosition()));

            if (isPurchased) {
                context.startActivity(intent);
            } else {
                handleAdAndStartActivity(intent);
            }
        }

        /**
         * The parameter shadows the tagData field: inside this method tagData is the single tapped
         * category, so the full list has to be reached as
         * CategoryRecyclerViewAdapter.this.tagData.
         */
        private Intent createIntent(final CategoryStructure tagData) {
            Intent intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("slug", tagData.getSlug());
            intent.putExtra("tagName", tagData.getName());
            // fromPage is always SEARCH_PAGE here, whichever screen created the adapter.
            intent.putExtra("fromPage", "SEARCH_PAGE");
            intent.putExtra("queryString", queryString);
            intent.putExtra("currentPage", currentPage);

            Gson gson=new Gson();
            // The whole list is serialized, not just the tapped row; for example, a 20-row list
            // sends all 20 categories under lastData.
            String lastDataJson = gson.toJson(CategoryRecyclerViewAdapter.this.tagData);
            intent.putExtra("lastData", lastDataJson);

            return intent;
        }

        private void handleAdAndStartActivity(final Intent intent) {
            // The activity starts only when showAd runs this Runnable; this method never starts it
            // itself.
            interstitialAdManager.showAd(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    }

    // convenience method for getting data at click position
    CategoryStructure getItem(int id) {
        // The argument is an adapter position; an index outside 0..size-1 throws from
        // ArrayList.get.
        return tagData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
