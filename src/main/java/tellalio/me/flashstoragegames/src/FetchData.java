/*
 * Fetches game lists, tags, categories and single game details from a JSON service through
 * Retrofit and OkHttp, and binds them to views the constructor looks up in the given activity,
 * whose layout must already hold them. Most lists are read first from JSON kept in the activity's
 * private preferences for seven days, and are fetched and stored only on a miss. One family of
 * loaders takes an Activity; the other takes ad, purchase and payment objects and goes through
 * loadList, showList, showGrid and setPaging. Grid loaders share the nextPaging guard and the
 * totalItem count, and wire the paging buttons to reload themselves one page over.
 */
package tellalio.me.flashstoragegames.src;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tellalio.me.flashstoragegames.GamesGridViewAdapter;
import tellalio.me.flashstoragegames.GamesRecyclerViewAdapter;
import tellalio.me.flashstoragegames.R;
import tellalio.me.flashstoragegames.TagRecyclerViewAdapter;
import tellalio.me.flashstoragegames.adapters.CategoryRecyclerViewAdapter;
import tellalio.me.flashstoragegames.adapters.FeaturedGamesRecyclerViewAdapter;
import tellalio.me.flashstoragegames.interfaces.interfaceRetrofitAPI;
import tellalio.me.flashstoragegames.structures.CategoryStructure;
import tellalio.me.flashstoragegames.structures.GameFullStructure;
import tellalio.me.flashstoragegames.structures.GameStructure;

/**
 * One instance serves one activity: its views are fixed at construction, and the fields below
 * carry state between a loader call and the callbacks it enqueues.
 */
public class FetchData {
    /**
     * Hold the last list received by the older featured and grid loaders; each successful response
     * replaces them.
     */
    ArrayList<GameStructure> recyclerDataArrayList, gridDataArrayList;
    GamesRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Recreated on every bind, laying items out in flex columns packed toward the start edge.
     */
    FlexboxLayoutManager layoutManager;

    /**
     * Size of the last grid page loaded, set by each grid loader before binding; the paging scroll
     * listeners compare it with 50 to tell a full page from a short one.
     */
    private Integer totalItem;
    // nextPaging is true while a page request is in progress
    private Boolean nextPaging, nextPageNotFound;
    /**
     * Seven days in milliseconds, 7 × 86,400,000 = 604,800,000, which still fits in an int;
     * setLocalStore adds it to the current time to get each entry's expiry.
     */
    private final Integer cacheExpired = (int) (DateUtils.DAY_IN_MILLIS * 7);
    /**
     * Highest page the paging buttons offer; on this page the next button is withheld and the
     * alternate button shows instead.
     */
    private final Integer limitNumPage = 10;
    /**
     * Page marks appended to the label, indexed by page number: index 0 is blank and index n holds
     * the circled numeral n, so the page used for a lookup must lie between 0 and 10 or the array
     * access throws.
     */
    private final String[] listPageAlpha = {"", "①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩"};
    /**
     * Base address the paging click handlers prefix to "api/app/", so pages reached by the buttons
     * are fetched from there whatever urlDefault the first call used.
     */
    private final String baseUrlAPI = "https://games.example/";
    /**
     * Views looked up once by id in the constructor; every loader writes to these same views, so
     * calls for different lists share one progress bar, one label and one set of paging buttons.
     */
    private final RecyclerView homeFeaturedGamesList, homeTagList;
    private final GridView searchGamesGridDefault;
    private final RecyclerView searchTagList;
    private final Button searchNextPage, searchAltNextPage;
    private final Button searchPrevPage;
    private final ProgressBar progressBar;
    private final TextView searchLabel;
    /**
     * Activity whose preferences, cache directory and toasts the newer loaders use; the older
     * loaders take their own Activity argument, which shadows this field inside them.
     */
    private final Activity act;
    /**
     * Gson needs these captured generic types to rebuild ArrayList<GameStructure> and
     * ArrayList<CategoryStructure> from cached JSON, since a plain class literal would lose the
     * element type to erasure.
     */
    private static final Type GAME_LIST = new TypeToken<ArrayList<GameStructure>>() {}.getType();
    private static final Type CATEGORY_LIST = new TypeToken<ArrayList<CategoryStructure>>() {}.getType();

    /**
     * OkHttp timeouts in milliseconds: five seconds each for connecting, reading and writing.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;
    private static final int WRITE_TIMEOUT = 5000;
    private static final String CACHE_CONTROL = "Cache-Control";
    /**
     * Header values set on each request: online, a cached response up to 60 seconds old may be
     * used; offline, only the cache is consulted and a response up to 60 × 60 × 24 = 86,400
     * seconds (one day) stale is accepted.
     */
    private static final String TIME_CACHE_ONLINE = "public, max-age = 60";
    private static final String TIME_CACHE_OFFLINE = "public, only-if-cached, max-stale = " + 60 * 60 * 24;
    /**
     * Disk cache limit for OkHttp, 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    /**********************************************************************************************
     CONSTRUCTOR CLASS
     *********************************************************************************************/
    public FetchData(Activity act) {
        this.act = act;
        // initialize data and page
        nextPageNotFound = false;
        nextPaging = false;

        // view elements by id
        homeFeaturedGamesList = act.findViewById(R.id.homeFeaturedGamesList);
        homeTagList = act.findViewById(R.id.homeTagList);
        searchGamesGridDefault = act.findViewById(R.id.searchGamesGridDefault);
        searchTagList = act.findViewById(R.id.searchTagList);
        progressBar = act.findViewById(R.id.progressBar);
        searchLabel = act.findViewById(R.id.searchLabel);

        // The bar is visible from construction on; the loaders hide it when a load ends.
        progressBar.setVisibility(View.VISIBLE);

        searchNextPage = act.findViewById(R.id.searchNextPage);
        searchAltNextPage = act.findViewById(R.id.searchAltNextPage);
        searchPrevPage = act.findViewById(R.id.searchPrevPage);
    }

    private String capitalize(String str) {
        // Turns each run of whitespace and each single hyphen into a space, trims, then splits on
        // single spaces; two hyphens in a row leave an empty word that adds nothing, so "a--b"
        // gives "A B ", and an empty input gives an empty result.
        String[] words = str.replaceAll("\\s+|\\-", " ").trim().split(" ");
        String newstr = "";
        // First letter upper case, the rest lower case, and a space after the last letter of each
        // word, one-letter words included: "action-ADVENTURE" gives "Action Adventure " with a
        // trailing space.
        for (String word : words)
            for (int j = 0; j < word.length(); j++)
                newstr += (j == 0 ? word.substring(j, j + 1).toUpperCase() : word.substring(j, j + 1).toLowerCase())
                        + (j == word.length() - 1 ? " " : "");

        return newstr;
    }

    // save value by key to shared preference
    public void setLocalStore(String key, String value, Integer expiredTime, Activity act) {
        // getPreferences returns the preference file private to this activity, so entries written
        // through one activity are not seen through another.
        SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);

        // Expiry is absolute: now plus expiredTime milliseconds, stored beside the value under key
        // + "_expired"; with the seven-day setting, a write at time t stays readable until t +
        // 604,800,000.
        Long changeTime = new Date().getTime() + expiredTime;
        editor.putLong(key + "_expired", changeTime);

        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a read right after this call already sees the new value.
        editor.apply();
    }

    // get value from shared preference by key
    public String getLocalStore(String key, String defaultValue, Activity act) {
        SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);

        // A key never written has expiry 0, which the test below rejects.
        Long lastExpired = sharedPref.getLong(key + "_expired", 0);
        String result = "";
        // An expired or missing entry yields an empty string, not defaultValue; defaultValue only
        // comes back when the expiry lies in the future but the value itself is absent.
        if (lastExpired > new Date().getTime() && lastExpired != 0)
            result = sharedPref.getString(key, defaultValue);

        return result;
    }

    private static OkHttpClient initClient (final Context context) {
        // Each call builds a new client whose responses are kept in the app's cache directory,
        // with connection failures retried.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .cache(new Cache(context.getCacheDir(), CACHE_SIZE))
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The Cache-Control header is chosen when each request is sent, so a request
                    // made while offline is answered only from the disk cache, accepting anything
                    // up to a day stale.
                    request = isNetworkAvailable(context) ?
                            request.newBuilder().header(CACHE_CONTROL, TIME_CACHE_ONLINE).build() :
                            request.newBuilder().header(CACHE_CONTROL, TIME_CACHE_OFFLINE).build();

                    HttpUrl url = request.url()
                            .newBuilder()
                            .build();

                    Request.Builder builderRequest = request.newBuilder().url(url);
                    return chain.proceed(builderRequest.build());
                });

        return builder.build();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    private int dpToPixel(int dp, Activity act) {
        DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
        // Scale is densityDpi over the 160 dpi baseline: 116 dp on a 480 dpi screen gives 116 ×
        // 3.0 = 348 px, truncated toward zero by the cast.
        float screenDensity = displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (int) (dp * screenDensity);
    }

    public void percentFeaturedGamesList(Activity act) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int percentWidth = (int)(width * 0.75);
        int boxesPerRow = (int)Math.floor(percentWidth / dpToPixel(116, act));
        int rowWidth = dpToPixel(116, act) * boxesPerRow;
    }

    // get data Featured Games from server and put to recycler view
    public void getFeaturedGames(String urlDefault, Activity act) {
        // A fresh cached copy skips the network entirely; an empty string here means the entry is
        // missing or older than seven days.
        String lastFeaturedGames = getLocalStore("featured_games", "", act);
        progressBar.setVisibility(View.VISIBLE);

        if (lastFeaturedGames.equals("")) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(urlDefault)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(initClient(act.getApplicationContext()))
                    .build();

            interfaceRetrofitAPI retrofitAPI = retrofit.create(interfaceRetrofitAPI.class);
            Call<ArrayList<GameStructure>> call = retrofitAPI.getFeaturedGamesAPI();
            call.enqueue(new Callback<ArrayList<GameStructure>>() {
                @Override
                public void onResponse(Call<ArrayList<GameStructure>> call, Response<ArrayList<GameStructure>> response) {
                    if (response.isSuccessful()) {
                        recyclerDataArrayList = response.body();

                        // save to local storage
                        String json = new Gson().toJson(recyclerDataArrayList);
                        // Stores the whole list as JSON, so calls within the next seven days take
                        // the else branch below.
                        setLocalStore("featured_games", json, cacheExpired, act);

                        // An empty list binds nothing and leaves whatever adapter the view already
                        // had.
                        for (int i = 0; i < recyclerDataArrayList.size(); i++) {
                            recyclerViewAdapter = new GamesRecyclerViewAdapter(recyclerDataArrayList, act);
                            layoutManager = new FlexboxLayoutManager(act);
                            layoutManager.setFlexDirection(FlexDirection.COLUMN);
                            layoutManager.setJustifyContent(JustifyContent.FLEX_START);

                            homeFeaturedGamesList.setLayoutManager(layoutManager);
                            homeFeaturedGamesList.setAdapter(recyclerViewAdapter);
                        }
                    }
                    // Runs for error statuses too, so the bar is hidden for any reply.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ArrayList<GameStructure>> call, Throwable t) {
                    // Only transport failures reach here; an error status arrives in onResponse
                    // and shows no toast.
                    Toast.makeText(act, "Get Featured Games Failed", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Type listType = new TypeToken<ArrayList<GameStructure>>() {
            }.getType();
            // The cached JSON is turned back into GameStructure objects and bound synchronously,
            // so the bar can be hidden straight after.
            ArrayList<GameStructure> cachedGames = new Gson().fromJson(lastFeaturedGames, listType);
            for (int i = 0; i < cachedGames.size(); i++) {
                recyclerViewAdapter = new GamesRecyclerViewAdapter(cachedGames, act);
                layoutManager = new FlexboxLayoutManager(act);
                layoutManager.setFlexDirection(FlexDirection.COLUMN);
                layoutManager.setJustifyContent(JustifyContent.FLEX_START);

                homeFeaturedGamesList.setLayoutManager(layoutManager);
                homeFeaturedGamesList.setAdapter(recyclerViewAdapter);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    // get data Featured Tags from server and put to recycler view
    public void getFeaturedTags(String urlDefault, Activity act) {
        // Same flow as the featured games above, under the key "featured_tags", bound to
        // homeTagList through a TagRecyclerViewAdapter.
        String lastFeaturedTags = getLocalStore("featured_tags", "", act);
        progressBar.setVisibility(View.VISIBLE);

        if (lastFeaturedTags.equals("")) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(urlDefault)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(initClient(act.getApplicationContext()))
                    .build();

            interfaceRetrofitAPI retrofitAPI = retrofit.create(interfaceRetrofitAPI.class);
            Call<ArrayList<CategoryStructure>> call = retrofitAPI.getFeaturedTagsAPI();
            call.enqueue(new Callback<ArrayList<CategoryStructure>>() {
                @Override
                public void onResponse(Call<ArrayList<CategoryStructure>> call, Response<ArrayList<CategoryStructure>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<CategoryStructure> tagRecyclerDataArrayList = response.body();

                        // save to local storage
                        String json = new Gson().toJson(tagRecyclerDataArrayList);
                        setLocalStore("featured_tags", json, cacheExpired, act);

                        for (int i = 0; i < tagRecyclerDataArrayList.size(); i++) {
                            TagRecyclerViewAdapter tagRecyclerViewAdapter = new TagRecyclerViewAdapter(act, tagRecyclerDataArrayList, 1, "");
                            layoutManager = new FlexboxLayoutManager(act);
                            layoutManager.setFlexDirection(FlexDirection.COLUMN);
                            layoutManager.setJustifyContent(JustifyContent.FLEX_START);

                            homeTagList.setLayoutManager(layoutManager);
                            homeTagList.setAdapter(tagRecyclerViewAdapter);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ArrayList<CategoryStructure>> call, Throwable t) {
                    Toast.makeText(act, "Get Tags Failed", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Type listType = new TypeToken<ArrayList<CategoryStructure>>() {
            }.getType();
            ArrayList<CategoryStructure> tagRecyclerDataArrayList = new Gson().fromJson(lastFeaturedTags, listType);
            for (int i = 0; i < tagRecyclerDataArrayList.size(); i++) {
                TagRecyclerViewAdapter tagRecyclerViewAdapter = new TagRecyclerViewAdapter(act, tagRecyclerDataArrayList, 1, "");
                layoutManager = new FlexboxLayoutManager(act);
                layoutManager.setFlexDirection(FlexDirection.COLUMN);
                layoutManager.setJustifyContent(JustifyContent.FLEX_START);

                homeTagList.setLayoutManager(layoutManager);
                homeTagList.setAdapter(tagRecyclerViewAdapter);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    // get data Games for default in grid view from server
    public void getGridGames(String urlDefault, final Integer currentPage, final Activity act) {
        // Only one page load runs at a time. Calls made while nextPaging is true skip the load but
        // still rebind the scroll and click listeners for the page they were given. nextPaging is
        // cleared when the load ends, whether or not it succeeded.
        if (nextPaging.equals(false)) {
            nextPaging = true;
            // The label reads "Popular" and the page mark, so page 2 shows "Popular ②".
            searchLabel.setText("Popular " + listPageAlpha[currentPage]);
            searchLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // One cache entry per page, such as "popular_games_3", so each page expires on its
            // own.
            String cacheId = "popular_games_" + currentPage;
            String lastPopularGames = getLocalStore(cacheId, "", act);
            if (lastPopularGames.equals("")) {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(urlDefault)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(initClient(act.getApplicationContext()))
                        .build();

                interfaceRetrofitAPI retrofitAPI = retrofit.create(interfaceRetrofitAPI.class);
                Call<ArrayList<GameStructure>> call = retrofitAPI.getAllGamesAPI(currentPage);
                call.enqueue(new Callback<ArrayList<GameStructure>>() {
                    @Override
                    public void onResponse(Call<ArrayList<GameStructure>> call, Response<ArrayList<GameStructure>> response) {
                        if (response.isSuccessful()) {
                            gridDataArrayList = response.body();

                            // save to local storage
                            String json = new Gson().toJson(gridDataArrayList);
                            setLocalStore(cacheId, json, cacheExpired, act);

                            // Records the page size before binding; the scroll listener below
                            // reads it to choose which paging button to show.
                            totalItem = gridDataArrayList.size();
                            for (int i = 0; i < gridDataArrayList.size(); i++) {
                                GamesGridViewAdapter dataAdapter = new GamesGridViewAdapter(act, R.layout.game_box, gridDataArrayList, currentPage, "", "", "");
                                searchGamesGridDefault.setAdapter(dataAdapter);

                                if (currentPage > 1) dataAdapter.notifyDataSetChanged();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared on success and on an error status alike, so the next paging
                        // request is not blocked.
                        nextPaging = false;
                    }

                    @Override
                    public void onFailure(Call<ArrayList<GameStructure>> call, Throwable t) {
                        Toast.makeText(act, "Get All Games Failed", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        nextPaging = false;
                    }
                });
            } else {
                Type listType = new TypeToken<ArrayList<GameStructure>>() {
                }.getType();
                ArrayList<GameStructure> cachedGames = new Gson().fromJson(lastPopularGames, listType);
                totalItem = cachedGames.size();
                for (int i = 0; i < cachedGames.size(); i++) {
                    GamesGridViewAdapter dataAdapter = new GamesGridViewAdapter(act, R.layout.game_box, cachedGames, currentPage, "", "", "");
                    searchGamesGridDefault.setAdapter(dataAdapter);
                    if (currentPage > 1) dataAdapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
                nextPaging = false;
            }
        }

        // A grid keeps a single scroll listener, so this replaces the one set by any earlier
        // loader call and fixes the button rules to this call's page.
        searchGamesGridDefault.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // show the paging buttons once the end of the grid is reached
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first test holds once the last item is on screen: 50 items with item 38
                // first and 12 visible gives 38 + 12 = 50 ≥ 50. Hiding every button while
                // nextPaging is true keeps a second click from starting during a load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && currentPage <= limitNumPage && !nextPaging) {
                    if (currentPage < limitNumPage) {
                        // Page 1 with a full 50 shows only next; page 1 with fewer shows no
                        // button; later pages show next on a full page and the alternate button on
                        // a short one, such as page 4 with 37 items.
                        if (currentPage.equals(1) && totalItem.equals(50)) {
                            searchNextPage.setVisibility(View.VISIBLE);
                            searchAltNextPage.setVisibility(View.GONE);
                        } else if (currentPage.equals(1) && totalItem < 50) {
                            searchNextPage.setVisibility(View.GONE);
                            searchAltNextPage.setVisibility(View.GONE);
                        } else if (totalItem.equals(50)) {
                            searchNextPage.setVisibility(View.VISIBLE);
                            searchAltNextPage.setVisibility(View.GONE);
                        }  else {
                            searchNextPage.setVisibility(View.GONE);
                            searchAltNextPage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On page 10 next is withheld and only the alternate button shows.
                        searchNextPage.setVisibility(View.GONE);
                        searchAltNextPage.setVisibility(View.VISIBLE);
                    }

                    if (currentPage > 1) searchPrevPage.setVisibility(View.VISIBLE);
                    else searchPrevPage.setVisibility(View.GONE);
                } else {
                    searchPrevPage.setVisibility(View.GONE);
                    searchNextPage.setVisibility(View.GONE);
                    searchAltNextPage.setVisibility(View.GONE);
                }
            }
        });

        searchNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads one page later through baseUrlAPI rather than the urlDefault this call
                // received; the new call rebinds these listeners for that page.
                getGridGames(baseUrlAPI + "api/app/", currentPage + 1, act);
            }
        });

        searchPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGridGames(baseUrlAPI + "api/app/", currentPage - 1, act);
            }
        });
    }

    // get data Games by Tag in grid view from server
    public void getSearchGamesByTag(String urlDefault, final Integer currentPage, final String queryString, Activity act, String label) {
        // Same single-load guard and paging listeners as getGridGames, but each cache entry is
        // keyed by tag and page.
        if (nextPaging.equals(false)) {
            nextPaging = true;
            progressBar.setVisibility(View.VISIBLE);
            if (queryString.isEmpty()) {
                searchLabel.setVisibility(View.GONE);
            } else {
                // A given label wins over the capitalized slug; because capitalize ends with a
                // space, slug "action-adventure" on page 2 reads "Action Adventure  ②" with two
                // spaces.
                String labelData = label.isEmpty() ? capitalize(queryString) : label;
                labelData = labelData + " " + listPageAlpha[currentPage];
                searchLabel.setText(labelData);
                searchLabel.setVisibility(View.VISIBLE);
            }

            // Hyphens in the slug become underscores in the key: slug "action-adventure" on page 2
            // gives "search_games_by_tag_action_adventure_2".
            String cacheId = "search_games_by_tag_" + queryString.replace("-", "_") + "_" + currentPage;
            String lastSearchGamesByTag = getLocalStore(cacheId, "", act);
            if (lastSearchGamesByTag.equals("")) {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(urlDefault)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(initClient(act.getApplicationContext()))
                        .build();

                interfaceRetrofitAPI retrofitAPI = retrofit.create(interfaceRetrofitAPI.class);
                Call<ArrayList<GameStructure>> call = retrofitAPI.getSearchGamesByTagAPI(queryString, currentPage);
                call.enqueue(new Callback<ArrayList<GameStructure>>() {
                    @Override
                    public void onResponse(Call<ArrayList<GameStructure>> call, Response<ArrayList<GameStructure>> response) {
                        if (response.isSuccessful()) {
                            gridDataArrayList = response.body();
                            totalItem = gridDataArrayList.size();

                            // save to local storage
                            if (totalItem > 0) {
                                String json = new Gson().toJson(gridDataArrayList);
                                setLocalStore(cacheId, json, cacheExpired, act);
                            }

                            for (int i = 0; i < gridDataArrayList.size(); i++) {
                                GamesGridViewAdapter dataAdapter = new GamesGridViewAdapter(act, R.layout.game_box, gridDataArrayList, currentPage, queryString, "TAG", label);
                                searchGamesGridDefault.setAdapter(dataAdapter);
                                dataAdapter.notifyDataSetChanged();
                            }
                            // With no games a toast warns; page 1 also swaps in an empty adapter
                            // so the previous list leaves the screen, while a later empty page
                            // leaves the earlier grid showing.
                            if (totalItem == 0) {
                                Toast.makeText(act, "Not found for: " + queryString, Toast.LENGTH_LONG).show();
                                nextPageNotFound = true;

                                if (currentPage.equals(1)) {
                                    GamesGridViewAdapter dataAdapter = new GamesGridViewAdapter(act, R.layout.game_box, gridDataArrayList, currentPage, queryString, "TAG", label);
                                    searchGamesGridDefault.setAdapter(dataAdapter);
                                    dataAdapter.clear();
                                }
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        nextPaging = false;
                    }

                    @Override
                    public void onFailure(Call<ArrayList<GameStructure>> call, Throwable t) {
                        Toast.makeText(act, "Get Games by Category Failed", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        nextPaging = false;
                    }
                });
            } else {
                Type listType = new TypeToken<ArrayList<GameStructure>>() {
                }.getType();
                ArrayList<GameStructure> cachedGames = new Gson().fromJson(lastSearchGamesByTag, listType);
                totalItem = cachedGames.size();
                for (int i = 0; i < cachedGames.size(); i++) {
                    GamesGridViewAdapter dataAdapter = new GamesGridViewAdapter(act, R.layout.game_box, cachedGames, currentPage, queryString, "TAG", label);
                    searchGamesGridDefault.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
                nextPaging = false;
            }
        }

        searchGamesGridDefault.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // show the paging buttons once the end of the grid is reached
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount && currentPage <= limitNumPage && !nextPaging) {
                    if (currentPage < limitNumPage) {
                        if (currentPage.equals(1) && totalItem.equals(50)) {
                            searchNextPage.setVisibility(View.VISIBLE);
                            searchAltNextPage.setVisibility(View.GONE);
                        } else if (currentPage.equals(1) && totalItem < 50) {
                            searchNextPage.setVisibility(View.GONE);
                            searchAltNextPage.setVisibility(View.GONE);
                        } else if (totalItem.equals(50)) {
                            searchNextPage.setVisibility(View.VISIBLE);
                            searchAltNextPage.setVisibility(View.GONE);
                        }  else {
                            searchNextPage.setVisibility(View.GONE);
                            searchAltNextPage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        searchNextPage.setVisibility(View.GONE);
                        searchAltNextPage.setVisibility(View.VISIBLE);
                    }

                    if (currentPage > 1) searchPrevPage.setVisibility(View.VISIBLE);
                    else searchPrevPage.setVisibility(View.GONE);
                } else {
                    searchPrevPage.setVisibility(View.GONE);
                    searchNextPage.setVisibility(View.GONE);
                    searchAltNextPage.setVisibility(View.GONE);
                }
            }
        });

        searchNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging keeps the same tag and label and moves one page over, fetched through
                // baseUrlAPI.
                getSearchGamesByTag(baseUrlAPI + "api/app/", currentPage + 1, queryString, act, label);
            }
        });

        searchPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchGamesByTag(baseUrlAPI + "api/app/", currentPage - 1, queryString, act, label);
            }
        });
    }

    // get data Games by Query string in grid view from server
    public void getSearchGames(String urlDefault, final Integer currentPage, String queryString, final Activity act) {
        if (nextPaging.equals(false)) {
            nextPaging = true;
            // Free-text searches keep no local copy; every call goes to the server.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(urlDefault)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(initClient(act.getApplicationContext()))
                    .build();

            interfaceRetrofitAPI retrofitAPI = retrofit.create(interfaceRetrofitAPI.class);
            progressBar.setVisibility(View.VISIBLE);
            if (queryString.isEmpty()) {
                searchLabel.setVisibility(View.GONE);
            } else {
                // The raw query labels the results without capitalizing, so "chess" on page 1
                // reads "chess ①".
                String labelData = queryString + " " + listPageAlpha[currentPage];
                searchLabel.setText(labelData);
                searchLabel.setVisibility(View.VISIBLE);
            }

            Call<ArrayList<GameStructure>> call = retrofitAPI.getSearchGamesAPI(queryString, currentPage);
            call.enqueue(new Callback<ArrayList<GameStructure>>() {
                @Override
                public void onResponse(Call<ArrayList<GameStructure>> call, Response<ArrayList<GameStructure>> response) {
                    if (response.isSuccessful()) {
                        gridDataArrayList = response.body();
                        for (int i = 0; i < gridDataArrayList.size(); i++) {
                            GamesGridViewAdapter dataAdapter = new GamesGridViewAdapter(act, R.layout.game_box, gridDataArrayList, currentPage, queryString, "GAME", "");
                            searchGamesGridDefault.setAdapter(dataAdapter);
                            dataAdapter.notifyDataSetChanged();
                        }

                        // An empty result swaps in an empty adapter on every page, not only on
                        // page 1 as the tag search does.
                        if (gridDataArrayList.size() == 0) {
                            GamesGridViewAdapter dataAdapter = new GamesGridViewAdapter(act, R.layout.game_box, gridDataArrayList, currentPage, queryString, "GAME", "");
                            Toast.makeText(act, "Not found for: " + queryString, Toast.LENGTH_LONG).show();
                            searchGamesGridDefault.setAdapter(dataAdapter);
                            dataAdapter.clear();
                            nextPageNotFound = true;
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    nextPaging = false;
                }

                @Override
                public void onFailure(Call<ArrayList<GameStructure>> call, Throwable t) {
                    Toast.makeText(act, "Search Game Failed", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    nextPaging = false;
                }
            });
        }

        // Replaces any paging listener left by the other grid loaders with one that does nothing,
        // and hides the page buttons, which belong to the list shown before.
        searchGamesGridDefault.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchPrevPage.setVisibility(View.GONE);
        searchNextPage.setVisibility(View.GONE);
        searchAltNextPage.setVisibility(View.GONE);
    }

    // get data list of Category from server, put in recycler view
    public void getCategories(String urlDefault, Activity act) {
        // Unlike the other list loaders, the progress bar is shown only when the server is asked;
        // a cached list binds without touching it.
        String lastCategories = getLocalStore("categories", "", act);
        if (lastCategories.equals("")) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(urlDefault)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(initClient(act.getApplicationContext()))
                    .build();

            interfaceRetrofitAPI retrofitAPI = retrofit.create(interfaceRetrofitAPI.class);
            progressBar.setVisibility(View.VISIBLE);

            Call<ArrayList<CategoryStructure>> call = retrofitAPI.getCategorisAPI();
            call.enqueue(new Callback<ArrayList<CategoryStructure>>() {
                @Override
                public void onResponse(Call<ArrayList<CategoryStructure>> call, Response<ArrayList<CategoryStructure>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<CategoryStructure> categoryRecyclerDataArrayList = response.body();

                        // save to local storage
                        String json = new Gson().toJson(categoryRecyclerDataArrayList);
                        setLocalStore("categories", json, cacheExpired, act);

                        for (int i = 0; i < categoryRecyclerDataArrayList.size(); i++) {
                            TagRecyclerViewAdapter categoryRecyclerViewAdapter = new TagRecyclerViewAdapter(act, categoryRecyclerDataArrayList, 1, "");
                            layoutManager = new FlexboxLayoutManager(act);
                            layoutManager.setFlexDirection(FlexDirection.COLUMN);
                            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                            searchTagList.setLayoutManager(layoutManager);
                            searchTagList.setAdapter(categoryRecyclerViewAdapter);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ArrayList<CategoryStructure>> call, Throwable t) {
                    Toast.makeText(act, "Get Categories Failed", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Type listType = new TypeToken<ArrayList<CategoryStructure>>() {
            }.getType();
            ArrayList<CategoryStructure> categoryRecyclerDataArrayList = new Gson().fromJson(lastCategories, listType);

            for (int i = 0; i < categoryRecyclerDataArrayList.size(); i++) {
                TagRecyclerViewAdapter categoryRecyclerViewAdapter = new TagRecyclerViewAdapter(act, categoryRecyclerDataArrayList, 1, "");
                layoutManager = new FlexboxLayoutManager(act);
                layoutManager.setFlexDirection(FlexDirection.COLUMN);
                layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                searchTagList.setLayoutManager(layoutManager);
                searchTagList.setAdapter(categoryRecyclerViewAdapter);
            }
        }
    }

    /**********************************************************************************************
     FORMS OF THE CURRENT SCREENS: the loads above, for the activity given to the constructor, into
     the current adapters, which take the ad manager, the purchase state and the payment manager
     *********************************************************************************************/

    public interface GameDetailsCallback {
        /**
         * Receives the parsed game details, and is called only after a successful response.
         */
        void onGameDetailsRetrieved(GameFullStructure gameData);
    }

    private interface ListCallback<T> {
        /**
         * Receives a loaded list inside loadList, whether it came from the cache or from the
         * server.
         */
        void onList(ArrayList<T> list);
    }

    private interfaceRetrofitAPI retrofitAPI(String urlDefault) {
        // Builds a fresh Retrofit instance and OkHttp client on each call for the given base URL,
        // using the activity held by this object.
        return new Retrofit.Builder().baseUrl(urlDefault)
                .addConverterFactory(GsonConverterFactory.create())
                .client(initClient(act.getApplicationContext()))
                .build()
                .create(interfaceRetrofitAPI.class);
    }

    /**
     * Hands on the list cached under cacheId while it is less than seven days old, else asks the
     * server and caches its answer (an empty one only when cacheEmpty). A null cacheId never caches.
     * When the server fails or answers with an error, failed runs instead of show.
     */
    private <T> void loadList(String cacheId, Type listType, boolean cacheEmpty, Call<ArrayList<T>> call, String failure, Runnable failed, ListCallback<T> show) {
        // A null cacheId skips the lookup, so the server is asked every time.
        String cached = cacheId == null ? "" : getLocalStore(cacheId, "", act);
        if (!cached.equals("")) {
            // On a hit, show runs before loadList returns, so a caller's code after the call runs
            // after the binding; on a miss it runs later from the callback.
            show.onList(new Gson().fromJson(cached, listType));
            return;
        }
        call.enqueue(new Callback<ArrayList<T>>() {
            @Override
            public void onResponse(Call<ArrayList<T>> call, Response<ArrayList<T>> response) {
                if (response.isSuccessful()) {
                    ArrayList<T> list = response.body();
                    // With cacheEmpty false an empty answer is not stored and the next call asks
                    // again; featured lists, categories and popular pages pass true, while tag
                    // searches pass false.
                    if (cacheId != null && (cacheEmpty || list.size() > 0)) {
                        setLocalStore(cacheId, new Gson().toJson(list), cacheExpired, act);
                    }
                    show.onList(list);
                } else {
                    // An error status runs failed without a toast; only a transport failure shows
                    // the failure text.
                    failed.run();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<T>> call, Throwable t) {
                Toast.makeText(act, failure, Toast.LENGTH_SHORT).show();
                failed.run();
            }
        });
    }

    /**
     * Ends a grid load: it is passed to loadList as the failure action and called at the end of
     * each success handler, so nextPaging is cleared whatever the outcome.
     */
    private void pageLoadEnded() {
        progressBar.setVisibility(View.GONE);
        nextPaging = false;
    }

    private void showList(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        // A new layout manager on each call, because RecyclerView rejects a manager already
        // attached to another list; items flow in columns packed toward the start.
        layoutManager = new FlexboxLayoutManager(act);
        layoutManager.setFlexDirection(FlexDirection.COLUMN);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    private void showGrid(ArrayList<GameStructure> games, Integer currentPage, String queryString, String typeSearch, String tagName, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        // Names the adapter in the adapters package in full, because the import at the top brings
        // in a different class with the same simple name; the new adapter replaces the grid's
        // contents.
        searchGamesGridDefault.setAdapter(new tellalio.me.flashstoragegames.adapters.GamesGridViewAdapter(act, R.layout.game_box, games, currentPage, queryString, typeSearch, tagName, interstitialAdManager, isPurchased, paymentManager));
    }

    // An empty query hides the label; otherwise it reads the text and the page mark.
    private void showLabel(String queryString, String text, Integer currentPage) {
        if (queryString.isEmpty()) {
            searchLabel.setVisibility(View.GONE);
        } else {
            searchLabel.setText(text + " " + listPageAlpha[currentPage]);
            searchLabel.setVisibility(View.VISIBLE);
        }
    }

    private void showNotFound(String queryString, boolean emptyGrid, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        // Used when a search returns nothing; with emptyGrid an empty adapter, built for page 1
        // with no search type or tag, replaces the old results.
        Toast.makeText(act, "Not found for: " + queryString, Toast.LENGTH_LONG).show();
        nextPageNotFound = true;
        if (emptyGrid) {
            showGrid(new ArrayList<>(), 1, queryString, "", "", interstitialAdManager, isPurchased, paymentManager);
        }
    }

    /**
     * The paging buttons of the grid loaders above, by their rules: at the end of the grid, with no
     * load running, a full page of 50 below page 10 offers next, a short page after the first or
     * page 10 shows the alternate button, and previous shows after page 1. Elsewhere all three hide.
     */
    private void setPaging(Integer currentPage, View.OnClickListener next, View.OnClickListener previous) {
        searchGamesGridDefault.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same test as the older loaders: the last item is on screen, the page is at most
                // 10 and no load is running.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && currentPage <= limitNumPage && !nextPaging) {
                    // Traces: page 1 with 50 shows next; page 1 with 20 shows none; page 4 with 37
                    // shows the alternate button and previous; page 10 with 50 shows the alternate
                    // button and previous, since full needs a page below 10.
                    boolean full = currentPage < limitNumPage && totalItem.equals(50);
                    boolean shortFirst = currentPage.equals(1) && totalItem < 50;
                    searchNextPage.setVisibility(full ? View.VISIBLE : View.GONE);
                    searchAltNextPage.setVisibility(full || shortFirst ? View.GONE : View.VISIBLE);
                    searchPrevPage.setVisibility(currentPage > 1 ? View.VISIBLE : View.GONE);
                } else {
                    searchPrevPage.setVisibility(View.GONE);
                    searchNextPage.setVisibility(View.GONE);
                    searchAltNextPage.setVisibility(View.GONE);
                }
            }
        });
        // Replacing the click listeners drops those bound for the previous page, so each button
        // moves relative to the page just requested.
        searchNextPage.setOnClickListener(next);
        searchPrevPage.setOnClickListener(previous);
    }

    public void getFeaturedGames(String urlDefault, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        progressBar.setVisibility(View.VISIBLE);
        // The failure action only hides the bar; an empty list keeps whatever the view showed
        // before, and is still cached because cacheEmpty is true.
        loadList("featured_games", GAME_LIST, true, retrofitAPI(urlDefault).getFeaturedGamesAPI(), "Get Featured Games Failed", () -> progressBar.setVisibility(View.GONE), (ArrayList<GameStructure> games) -> {
            if (games.size() > 0) {
                showList(homeFeaturedGamesList, new FeaturedGamesRecyclerViewAdapter(games, act, interstitialAdManager, isPurchased, paymentManager));
            }
            progressBar.setVisibility(View.GONE);
        });
    }

    public void getFeaturedTags(String urlDefault, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        progressBar.setVisibility(View.VISIBLE);
        // Same flow as the featured games, bound to homeTagList through a
        // CategoryRecyclerViewAdapter.
        loadList("featured_tags", CATEGORY_LIST, true, retrofitAPI(urlDefault).getFeaturedTagsAPI(), "Get Tags Failed", () -> progressBar.setVisibility(View.GONE), (ArrayList<CategoryStructure> tags) -> {
            if (tags.size() > 0) {
                showList(homeTagList, new CategoryRecyclerViewAdapter(act, tags, 1, "", interstitialAdManager, isPurchased, paymentManager));
            }
            progressBar.setVisibility(View.GONE);
        });
    }

    public void getGridGames(String urlDefault, final Integer currentPage, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        // Same guard as the older loader: a call made during a running load changes nothing but
        // the paging listeners below.
        if (nextPaging.equals(false)) {
            nextPaging = true;
            searchLabel.setText("Popular " + listPageAlpha[currentPage]);
            searchLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadList("popular_games_" + currentPage, GAME_LIST, true, retrofitAPI(urlDefault).getAllGamesAPI(currentPage), "Get All Games Failed", this::pageLoadEnded, (ArrayList<GameStructure> games) -> {
                // totalItem is set even for an empty page, so the buttons then work from 0: page 1
                // shows none, later pages the alternate button.
                totalItem = games.size();
                if (totalItem > 0) {
                    showGrid(games, currentPage, "", "", "", interstitialAdManager, isPurchased, paymentManager);
                }
                pageLoadEnded();
            });
        }
        // The click handlers keep this call's managers and purchase flag, and fetch through
        // baseUrlAPI rather than urlDefault.
        setPaging(currentPage,
                v -> getGridGames(baseUrlAPI + "api/app/", currentPage + 1, interstitialAdManager, isPurchased, paymentManager),
                v -> getGridGames(baseUrlAPI + "api/app/", currentPage - 1, interstitialAdManager, isPurchased, paymentManager));
    }

    public void getSearchGamesByTag(String urlDefault, final Integer currentPage, String tagSlug, String tagName, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        if (nextPaging.equals(false)) {
            nextPaging = true;
            progressBar.setVisibility(View.VISIBLE);
            // The label falls back to the capitalized slug when tagName is empty; an empty slug
            // hides the label altogether.
            showLabel(tagSlug, tagName.isEmpty() ? capitalize(tagSlug) : tagName, currentPage);
            String cacheId = "search_games_by_tag_" + tagSlug.replace("-", "_") + "_" + currentPage;
            // cacheEmpty is false, so a tag page with no games is never stored.
            loadList(cacheId, GAME_LIST, false, retrofitAPI(urlDefault).getSearchGamesByTagAPI(tagSlug, currentPage), "Get Games by Category Failed", this::pageLoadEnded, (ArrayList<GameStructure> games) -> {
                totalItem = games.size();
                if (totalItem > 0) {
                    showGrid(games, currentPage, tagSlug, "TAG", tagName, interstitialAdManager, isPurchased, paymentManager);
                } else {
                    // Only page 1 blanks the grid; an empty later page leaves the previous page's
                    // games on screen.
                    showNotFound(tagSlug, currentPage.equals(1), interstitialAdManager, isPurchased, paymentManager);
                }
                pageLoadEnded();
            });
        }
        setPaging(currentPage,
                v -> getSearchGamesByTag(baseUrlAPI + "api/app/", currentPage + 1, tagSlug, tagName, interstitialAdManager, isPurchased, paymentManager),
                v -> getSearchGamesByTag(baseUrlAPI + "api/app/", currentPage - 1, tagSlug, tagName, interstitialAdManager, isPurchased, paymentManager));
    }

    public void getSearchGames(String urlDefault, final Integer currentPage, String queryString, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        if (nextPaging.equals(false)) {
            nextPaging = true;
            progressBar.setVisibility(View.VISIBLE);
            showLabel(queryString, queryString, currentPage);
            // A null cacheId means search results are never cached.
            loadList(null, GAME_LIST, false, retrofitAPI(urlDefault).getSearchGamesAPI(queryString, currentPage), "Search Game Failed", this::pageLoadEnded, (ArrayList<GameStructure> games) -> {
                if (games.size() > 0) {
                    showGrid(games, currentPage, queryString, "GAME", "", interstitialAdManager, isPurchased, paymentManager);
                } else {
                    showNotFound(queryString, true, interstitialAdManager, isPurchased, paymentManager);
                }
                pageLoadEnded();
            });
        }
        // As above, searches hide the paging buttons.
        searchGamesGridDefault.setOnScrollListener(null);
        searchPrevPage.setVisibility(View.GONE);
        searchNextPage.setVisibility(View.GONE);
        searchAltNextPage.setVisibility(View.GONE);
    }

    public void getCategories(String urlDefault, InterstitialAdManager interstitialAdManager, boolean isPurchased, PaymentManager paymentManager) {
        // As above, a cached list leaves the progress bar as it is.
        boolean fromServer = getLocalStore("categories", "", act).equals("");
        if (fromServer) progressBar.setVisibility(View.VISIBLE);
        // loadList checks the cache again itself; fromServer only decides whether this call shows
        // and hides the progress bar.
        loadList("categories", CATEGORY_LIST, true, retrofitAPI(urlDefault).getCategorisAPI(), "Get Categories Failed", () -> progressBar.setVisibility(View.GONE), (ArrayList<CategoryStructure> categories) -> {
            if (categories.size() > 0) {
                showList(searchTagList, new CategoryRecyclerViewAdapter(act, categories, 1, "", interstitialAdManager, isPurchased, paymentManager));
            }
            if (fromServer) progressBar.setVisibility(View.GONE);
        });
    }

    // get one game's details by slug from server and hand them to the callback
    public void getSearchGameBySlug(String urlDefault, String slug, GameDetailsCallback callback) {
        // Single-game requests skip the local preference cache; only OkHttp's HTTP cache applies
        // to them.
        retrofitAPI(urlDefault).getSearchGameBySlugAPI(slug).enqueue(new Callback<GameFullStructure>() {
            @Override
            public void onResponse(Call<GameFullStructure> call, Response<GameFullStructure> response) {
                // An error status calls nothing and shows nothing, so the callback may never run
                // for this request.
                if (response.isSuccessful()) {
                    callback.onGameDetailsRetrieved(response.body());
                }
            }

            @Override
            public void onFailure(Call<GameFullStructure> call, Throwable t) {
                Toast.makeText(act, "Get Game Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
