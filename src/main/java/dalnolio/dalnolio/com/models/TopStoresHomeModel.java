/*
 * Immutable holder of a top store's name, link and image URL, set once by the constructor.
 */
package dalnolio.dalnolio.com.models;

/**
 * A top store of the home page feed.
 */
public class TopStoresHomeModel {

    private String storeName;
    private String link;
    private String imageUrl;

    /**
     * Values are stored without checks, so a null passed in comes back from the matching getter.
     */
    public TopStoresHomeModel(String storeName, String link, String imageUrl) {
        this.storeName = storeName;
        this.link = link;
        this.imageUrl = imageUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
