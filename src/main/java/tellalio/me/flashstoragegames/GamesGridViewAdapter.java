/*
 * Supplies the grid cells for the search panel, one inflated game_box per GameStructure, and turns
 * a tap on a cell into a launch of GamePlayerPage. Besides the game's slug and name, each launch
 * carries the search context the adapter was built with (page, query, tag name, search type) and
 * the whole list as JSON, marked as coming from "SEARCH_PAGE", so the player's back action can
 * repeat the same search.
 */
package tellalio.me.flashstoragegames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tellalio.me.flashstoragegames.structures.GameStructure;

public class GamesGridViewAdapter  extends ArrayAdapter {
    /**
     * Holds the same list object passed to the superclass, so positions used in getView match
     * getCount.
     */
    ArrayList gamesList = new ArrayList();
    ProgressBar progressBar;
    /**
     * Search context copied into every launch Intent, set once in the constructor.
     */
    Integer currentPage;
    String typeSearch;
    String queryString;
    String tagName;

    public GamesGridViewAdapter(Context context, int textViewResourceId,  ArrayList<GameStructure> objects, Integer currentPageX, String queryStringX, String typeSearchX, String tagNameX) {
        super(context, textViewResourceId, objects);
        gamesList = objects;
        currentPage = currentPageX;
        queryString = queryStringX;
        typeSearch = typeSearchX;
        tagName = tagNameX;
        // The cast requires an Activity context; the bar is looked up in that activity's layout
        // and shown once a game is launched.
        progressBar = ((Activity)context).findViewById(R.id.progressBar);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @SuppressLint({"ResourceType", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call rather than reusing convertView, so each cell's
        // click listener is bound to the game at its current position.
        View view = layoutInflater.inflate(R.layout.game_box, null);
        GameStructure modal = (GameStructure) gamesList.get(position);
        TextView gameName = view.findViewById(R.id.gameName);
        TextView gameSlug = view.findViewById(R.id.gameSlug);
        ImageView gameImage = view.findViewById(R.id.gameImage);
        View gameBox = view.findViewById(R.id.gameBox);
        //Picasso
        Picasso.get().load("https://games.example/public/storage/" + modal.getImage()).placeholder(R.drawable.no_game_image).error(R.drawable.no_game_image).into(gameImage);
        gameName.setText(modal.getName());
        gameSlug.setText(modal.getSlug());
        gameBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Punch out to OPEN GAME
                Context context = v.getContext();
                Intent intent = new Intent(context, GamePlayerPage.class);
                //Game Variables
                intent.putExtra("slug", modal.getSlug());
                intent.putExtra("name", modal.getName());
                //Last Page Arrays
                intent.putExtra("fromPage", "SEARCH_PAGE");
                intent.putExtra("queryString", queryString);
                intent.putExtra("tagName", tagName);
                intent.putExtra("currentPage", currentPage);
                intent.putExtra("typeSearch", typeSearch);
                //Covert Arrays to string dto use on back button
                Gson gson = new Gson();
                // The full list is serialized so GamePlayerPage can hold the list the game was
                // opened from.
                intent.putExtra("lastData", gson.toJson(gamesList));
                //Open Game
                context.startActivity(intent);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }
}
