package dalnolio.dalnolio.com.models;

/**
 * One line of a product description; the key is always empty and never shown.
 */
public class ProductDescriptionModel {

    private String key;
    private String description;

    public ProductDescriptionModel(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
