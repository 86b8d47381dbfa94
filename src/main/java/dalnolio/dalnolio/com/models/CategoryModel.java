package dalnolio.dalnolio.com.models;

/**
 * A deal category (name, icon glyph, card colour) or a store of the all-stores list (name,
 * points, link, image). The category name and the store name are the one name field.
 */
public class CategoryModel {

    private String name;
    private String icon;
    private String color;
    private String points;
    private String link;
    private String imageUrl;

    public CategoryModel(String name, String icon, String color) {
        this.name = name;
        this.icon = icon;
        this.color = color;
    }

    public CategoryModel(String storeName, String points, String link, String imageUrl) {
        this.name = storeName;
        this.points = points;
        this.link = link;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return name;
    }

    public String getStoreName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getPoints() {
        return points;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
