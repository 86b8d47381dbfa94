/*
 * Immutable holder for one reported missing transaction: five strings set only by the constructor
 * and read through getters.
 */
package dalnolio.dalnolio.com.models;

/**
 * A reported missing transaction; the reference id is the order name the user typed.
 */
public class AccountActivityMissingTranModel {

    private String orderId;
    private String status;
    private String amount;
    private String referenceId;
    private String storeName;

    /**
     * All five parameters are strings, so a caller that swaps two still compiles; values are
     * stored as given, nulls included.
     */
    public AccountActivityMissingTranModel(String orderId, String status, String amount, String referenceId, String storeName) {
        this.orderId = orderId;
        this.status = status;
        this.amount = amount;
        this.referenceId = referenceId;
        this.storeName = storeName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getStoreName() {
        return storeName;
    }
}
