package dalnolio.dalnolio.com.models;

/**
 * A price alert of the account: the product (slug as group id, product name as model name), the
 * alert id (product id), its status and target price, and the contact it notifies.
 */
public class AccountModel {

    private String email;
    private String groupId;
    private String modelName;
    private String mobile;
    private String productId;
    private String status;
    private String targetPrice;

    public AccountModel(String email, String groupId, String modelName, String mobile, String productId, String status, String targetPrice) {
        this.email = email;
        this.groupId = groupId;
        this.modelName = modelName;
        this.mobile = mobile;
        this.productId = productId;
        this.status = status;
        this.targetPrice = targetPrice;
    }

    public String getEmail() {
        return email;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProductId() {
        return productId;
    }

    public String getStatus() {
        return status;
    }

    public String getTargetPrice() {
        return targetPrice;
    }

    /**
     * The alerts carry no category, so this is empty.
     */
    public String getCategory() {
        return "";
    }
}
