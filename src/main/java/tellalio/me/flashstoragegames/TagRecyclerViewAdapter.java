/*
 * Feeds a RecyclerView with one row per CategoryStructure in the given list, showing each tag's
 * name and slug. Tapping a row first reports its position to an optional ItemClickListener. Then
 * it starts TagListPage for that tag, passing the constructor's page number and query string and
 * the whole list as Gson JSON. Last, it shows the hosting activity's progress bar.
 */
package tellalio.me.flashstoragegames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import tellalio.me.flashstoragegames.structures.CategoryStructure;

public class TagRecyclerViewAdapter extends RecyclerView.Adapter<TagRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference; adapter positions index straight into it.
     */
    private final ArrayList<CategoryStructure> tagData;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Integer currentPage;
    private String queryString;
    private ProgressBar progressBar;

    public TagRecyclerViewAdapter(Context context, ArrayList<CategoryStructure> data, Integer currentPage, String queryString) {
        this.mInflater = LayoutInflater.from(context);
        this.tagData = data;
        this.currentPage = currentPage;
        this.queryString = queryString;
        // The context must be an Activity whose layout contains R.id.progressBar, or the cast
        // fails or the field holds null.
        this.progressBar = ((Activity) context).findViewById(R.id.progressBar);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryStructure modal = tagData.get(position);

        holder.tagName.setText(modal.getName());
        holder.tagSlug.setText(modal.getSlug());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return tagData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tagName, tagSlug;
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
            // The optional listener runs before the new screen starts, so it sees the tap even
            // though navigation always follows.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

            CategoryStructure modal = tagData.get(getAdapterPosition());

            Context context = view.getContext();
            Intent intent = new Intent(context, TagListPage.class);

            // The extra keys "slug", "tagName", "fromPage" and "lastData" must match the names
            // TagListPage reads in onCreate.
            intent.putExtra("slug", modal.getSlug());
            intent.putExtra("tagName", modal.getName());
            intent.putExtra("fromPage", "SEARCH_PAGE");
            intent.putExtra("queryString", queryString);
            intent.putExtra("currentPage", currentPage);
            // Serializes the full tag list, not only the tapped row.
            intent.putExtra("lastData", new Gson().toJson(tagData));

            context.startActivity(intent);

            // startActivity returns without waiting, so the bar appears on this screen while the
            // new one opens.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index straight into the list; an id outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    CategoryStructure getItem(int id) {
        return tagData.get(id);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
