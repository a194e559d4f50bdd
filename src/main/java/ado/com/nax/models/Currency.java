package ado.com.nax.models;

/**
 * A currency, as the server sends it: its code in id, and the description that the spinners show.
 */
public class Currency {
    String id;
    String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
