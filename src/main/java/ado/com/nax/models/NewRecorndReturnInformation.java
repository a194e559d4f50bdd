package ado.com.nax.models;

/**
 * What the server answers when it registers a record: the new record's id.
 */
public class NewRecorndReturnInformation {
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
