package dalnolio.dalnolio.com.models;

/**
 * A deal card. The slug is also read as the product name and the title slug (the similar-deals
 * click sends it as TitleSlug), and the points are read as points and as munafa points.
 */
public class DealsModel {

    private String image;
    private String points;
    private String storeName;
    private String title;
    private String slug;

    public DealsModel(String image, String points, String storeName, String title, String slug) {
        this.image = image;
        this.points = points;
        this.storeName = storeName;
        this.title = title;
        this.slug = slug;
    }

    public String getImage() {
        return image;
    }

    public String getPoints() {
        return points;
    }

    public String getMunafaPoints() {
        return points;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleSlug() {
        return slug;
    }

    public String getProductName() {
        return slug;
    }
}
