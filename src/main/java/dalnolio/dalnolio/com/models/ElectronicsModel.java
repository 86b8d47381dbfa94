package dalnolio.dalnolio.com.models;

/**
 * A product card of the listing, search and similar-products lists. The screens fill it with
 * setTitle, setSlug, setImageUrl and setCashback, and the adapters read the same fields under
 * other names: name, product name and title name are the title, title slug is the slug, image is
 * the image URL, and points and munafa points are the cashback.
 */
public class ElectronicsModel {

    private String title;
    private String slug;
    private String imageUrl;
    private String cashback;
    private String storeName;
    private int price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public String getProductName() {
        return title;
    }

    public String getTitleName() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitleSlug() {
        return slug;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImage() {
        return imageUrl;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }

    public String getPoints() {
        return cashback;
    }

    public String getMunafaPoints() {
        return cashback;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
