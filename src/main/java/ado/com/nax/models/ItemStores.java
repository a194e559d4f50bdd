package ado.com.nax.models;

/**
 * A store (warehouse) that holds an item.
 */
public class ItemStores {
    String storeID;
    String store;

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    @Override
    public String toString() {
        // The store spinner shows this name, as ItemUnitOfMeasure shows its unit.
        return store;
    }
}
