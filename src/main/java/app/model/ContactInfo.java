package app.model;

/**
 * A row of two texts, plus an id that is kept but not shown.
 */
public class ContactInfo {

    private String unusedPrimary;
    private String primary;
    private String secondary;

    public void setUnusedPrimary(String unusedPrimary) {
        this.unusedPrimary = unusedPrimary;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
}
