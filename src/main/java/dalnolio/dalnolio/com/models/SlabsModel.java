package dalnolio.dalnolio.com.models;

/**
 * A cashback slab of a deal: its name, its payout and the "For ... Users." description.
 */
public class SlabsModel {

    private String title;
    private String percentage;
    private String description;

    public SlabsModel(String title, String percentage, String description) {
        this.title = title;
        this.percentage = percentage;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getDescription() {
        return description;
    }
}
