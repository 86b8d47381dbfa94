package dalnolio.dalnolio.com.models;

/**
 * A redemption option: its name, its type and its image URL.
 */
public class RedeemModel {

    private String name;
    private String type;
    private String image;

    public RedeemModel(String name, String type, String image) {
        this.name = name;
        this.type = type;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }
}
