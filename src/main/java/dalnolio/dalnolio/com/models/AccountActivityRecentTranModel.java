/*
 * Immutable holder for one history row: five strings set by the constructor and read back
 * unchanged.
 */
package dalnolio.dalnolio.com.models;

/**
 * A row of the account's points, cashback or redemption history.
 */
public class AccountActivityRecentTranModel {

    private String referenceId;
    private String status;
    private String storeName;
    private String date;
    private String points;

    /**
     * Callers must pass referenceId, status, storeName, date and points in this order, since a
     * mix-up compiles. Date and points stay as text and are never parsed.
     */
    public AccountActivityRecentTranModel(String referenceId, String status, String storeName, String date, String points) {
        this.referenceId = referenceId;
        this.status = status;
        this.storeName = storeName;
        this.date = date;
        this.points = points;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getStatus() {
        return status;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getDate() {
        return date;
    }

    public String getPoints() {
        return points;
    }
}
