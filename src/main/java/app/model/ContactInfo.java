package app.model;

/**
 * A row of two texts, plus an id that is kept but not shown.
 */
public class ContactInfo {

    private String id;
    private String primary;
    private String secondary;

    public void setId(String id) {
        this.id = id;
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
