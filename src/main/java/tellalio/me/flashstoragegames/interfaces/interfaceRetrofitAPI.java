/*
 * Declares the server endpoints as Retrofit calls, each returning an unstarted Call whose JSON
 * body the converter turns into a list of games, a list of categories or one game's full record.
 * The paged endpoints take the page number as a query parameter.
 */
package tellalio.me.flashstoragegames.interfaces;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import tellalio.me.flashstoragegames.structures.CategoryStructure;
import tellalio.me.flashstoragegames.structures.GameFullStructure;
import tellalio.me.flashstoragegames.structures.GameStructure;

/**
 * The games API, relative to ".../api/app/".
 */
public interface interfaceRetrofitAPI {
    @GET("featured-games")
    Call<ArrayList<GameStructure>> getFeaturedGamesAPI();

    @GET("featured-tags")
    Call<ArrayList<CategoryStructure>> getFeaturedTagsAPI();

    @GET("games")
    Call<ArrayList<GameStructure>> getAllGamesAPI(@Query("page") Integer page);

    /**
     * Retrofit URL-encodes the tag before placing it in the path, so a tag stays one path segment.
     */
    @GET("tags/{tag}/games")
    Call<ArrayList<GameStructure>> getSearchGamesByTagAPI(@Path("tag") String tag, @Query("page") Integer page);

    @GET("search")
    Call<ArrayList<GameStructure>> getSearchGamesAPI(@Query("query") String query, @Query("page") Integer page);

    @GET("categories")
    Call<ArrayList<CategoryStructure>> getCategorisAPI();

    @GET("games/{slug}")
    Call<GameFullStructure> getSearchGameBySlugAPI(@Path("slug") String slug);
}
