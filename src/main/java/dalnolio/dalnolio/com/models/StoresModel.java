package dalnolio.dalnolio.com.models;

/**
 * A store or brand tile: its name, the query that opens its listing, and its image, read as
 * image or image URL.
 */
public class StoresModel {

    private String name;
    private String query;
    private String image;

    public StoresModel(String name, String query, String image) {
        this.name = name;
        this.query = query;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return image;
    }
}
