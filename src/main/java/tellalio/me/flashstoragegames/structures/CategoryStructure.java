package tellalio.me.flashstoragegames.structures;

/**
 * A tag or category as the API sends it.
 */
public class CategoryStructure {
    private String name;
    private String slug;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
