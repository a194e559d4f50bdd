package ado.com.nax.models;

/**
 * A box in which customer payments are collected, as the server sends it: an id and the description that the spinners show.
 */
public class CustomerBoxOfPayment {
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
