package dalnolio.dalnolio.com.models;

/**
 * One row of the filter screens: either a facet (left-hand list) or one value of a facet.
 * The filter screens name the same data differently: name, key, title and display name are one
 * label, and facet name, attribute and type are one facet field.
 */
public class FacetItem {

    private String name;
    private String value;
    private String count;
    private String facetName;
    private int selectedCount;
    private String selectedValues;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return name;
    }

    public void setKey(String key) {
        this.name = key;
    }

    public String getTitle() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getFacetName() {
        return facetName;
    }

    public void setFacetName(String facetName) {
        this.facetName = facetName;
    }

    public String getAttribute() {
        return facetName;
    }

    public void setAttribute(String attribute) {
        this.facetName = attribute;
    }

    public void setType(String type) {
        this.facetName = type;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setSelectedValues(String selectedValues) {
        this.selectedValues = selectedValues;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
