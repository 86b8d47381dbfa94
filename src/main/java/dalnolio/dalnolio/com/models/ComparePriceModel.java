package dalnolio.dalnolio.com.models;

/**
 * One store's offer on the compare page. The group id is the store's product URL, which the
 * buy click opens through the redirect.
 */
public class ComparePriceModel {

    private int cashback;
    private int price;
    private String groupId;
    private String storeName;

    public ComparePriceModel(int cashback, int price, String groupId, String storeName) {
        this.cashback = cashback;
        this.price = price;
        this.groupId = groupId;
        this.storeName = storeName;
    }

    public int getCashback() {
        return cashback;
    }

    public int getPrice() {
        return price;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * The offers carry no store image, so this is null and the image view stays empty.
     */
    public String getImageUrl() {
        return null;
    }
}
