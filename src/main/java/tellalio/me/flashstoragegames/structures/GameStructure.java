package tellalio.me.flashstoragegames.structures;

/**
 * A game of a list as the API sends it. premium is 1 for a premium game.
 */
public class GameStructure {
    private String name;
    private String slug;
    private String image;
    private int premium;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getImage() {
        return image;
    }

    public int getPremium() {
        return premium;
    }
}
