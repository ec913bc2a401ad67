/*
 * Binds the featured-games list on the home panel, one featured_game_box per GameStructure, and
 * launches GamePlayerPage when an item is tapped. Each launch marks the origin as "HOME_PAGE" and
 * sends the whole list as JSON in lastData, which lets GamePlayerPage rebuild this same list on
 * return without refetching. The query, page and search type are reset to empty, 1 and empty, so
 * the player treats the launch as having no search to restore.
 */
package tellalio.me.flashstoragegames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import tellalio.me.flashstoragegames.adapters.FeaturedGamesRecyclerViewAdapter.RecyclerViewHolder;
import tellalio.me.flashstoragegames.interfaces.interfaceItemClickListener;
import tellalio.me.flashstoragegames.structures.GameStructure;

public class GamesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder>{
    private final ArrayList<GameStructure> featuredDataArrayList;
    private final Context mcontext;
    private ProgressBar progressBar;

    public GamesRecyclerViewAdapter(ArrayList<GameStructure> featuredDataArrayList, Context mcontext) {
        this.featuredDataArrayList = featuredDataArrayList;
        this.mcontext = mcontext;
        // The cast requires an Activity context; the bar comes from that activity's layout and is
        // shown after a launch.
        progressBar = ((Activity)mcontext).findViewById(R.id.progressBar);
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches holder views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_game_box, parent, false);
        return new RecyclerViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerViewHolder holder, int position) {
        final GameStructure modal = featuredDataArrayList.get(position);
        holder.gameName.setText(modal.getName());
        Picasso.get().load("https://games.example/public/storage/" + modal.getImage()).placeholder(R.drawable.no_game_image).error(R.drawable.no_game_image).into(holder.gameImage);
        // The listener launches the game of the modal captured at bind time and does not use its
        // own position argument.
        holder.setItemClickListener(new interfaceItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                //Open Elements
                Context context = view.getContext();
                Intent intent = new Intent(context, GamePlayerPage.class);
                //Games Variable
                intent.putExtra("slug", modal.getSlug());
                intent.putExtra("name", modal.getName());
                //Last Page Arrays
                intent.putExtra("fromPage", "HOME_PAGE");
                //Covert Arrays to string dto use on back button
                Gson gson = new Gson();
                intent.putExtra("lastData", gson.toJson(featuredDataArrayList));
                //Set Search Query Empty
                intent.putExtra("queryString", "");
                //Reset current page to the first page
                intent.putExtra("currentPage", 1);
                // Empty query and type keep GamePlayerPage on the home path; tagName is not sent,
                // so getStringExtra yields null for it there.
                intent.putExtra("typeSearch", "");
                //Open Game
                context.startActivity(intent);
                //Progress bar
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts the list held by reference from the constructor, so changes the caller makes to
        // that list show up here after a notify.
        return featuredDataArrayList.size();
    }
}
