/*
 * Describes one unit of measure offered for an item: the item and unit IDs it links, a unit label,
 * a conversion quantity, a position, audit fields and an enable flag. It only stores values, and
 * no method checks or derives any field. toString returns the unit label alone, so any code that
 * formats an instance as text shows just that label.
 */
package ado.com.nax.models;

import java.util.Date;

public class ItemUnitOfMeasure {
    String itemID;
    String unitOfMeasureID;
    String unitOfMeasure;
    Double quantityPerUnitOfMeasure;
    /**
     * This is a plain int, so it reads 0 when not set, and nothing here sorts by it or checks it
     * for duplicates.
     */
    int ordinalPosition;
    String createdByID;
    String createdBy;
    /**
     * The setters and constructor store the caller's Date objects as given rather than copies, so
     * later changes to those objects show through here.
     */
    Date createdDate;
    String lastModifiedByID;
    String lastModified;
    Date lastModificationDate;
    /**
     * This flag is boxed and left unset by the no-argument constructor, so getEnable can return
     * null.
     */
    Boolean enable;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getUnitOfMeasureID() {
        return unitOfMeasureID;
    }

    public void setUnitOfMeasureID(String unitOfMeasureID) {
        this.unitOfMeasureID = unitOfMeasureID;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public Double getQuantityPerUnitOfMeasure() {
        return quantityPerUnitOfMeasure;
    }

    public void setQuantityPerUnitOfMeasure(Double quantityPerUnitOfMeasure) {
        this.quantityPerUnitOfMeasure = quantityPerUnitOfMeasure;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public void setOrdinalPosition(int ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }

    public String getCreatedByID() {
        return createdByID;
    }

    public void setCreatedByID(String createdByID) {
        this.createdByID = createdByID;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastModifiedByID() {
        return lastModifiedByID;
    }

    public void setLastModifiedByID(String lastModifiedByID) {
        this.lastModifiedByID = lastModifiedByID;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }



    /**
     * This constructor leaves every reference field null and ordinalPosition at 0, and callers
     * fill them through the setters.
     */
    public ItemUnitOfMeasure() {

    }

    /**
     * Fills every field except quantityPerUnitOfMeasure, which stays null until
     * setQuantityPerUnitOfMeasure is called.
     */
    public ItemUnitOfMeasure(String itemID, String unitOfMeasureID, String unitOfMeasure, int ordinalPosition,
                             String createdByID, String createdBy, Date createdDate, String lastModifiedByID,
                             String lastModified, Date lastModificationDate, Boolean enable) {
        this.itemID = itemID;
        this.unitOfMeasureID = unitOfMeasureID;
        this.unitOfMeasure = unitOfMeasure;
        this.ordinalPosition = ordinalPosition;
        this.createdByID = createdByID;
        this.createdBy = createdBy;
        this.createdDate = createdDate;
        this.lastModifiedByID = lastModifiedByID;
        this.lastModified = lastModified;
        this.lastModificationDate = lastModificationDate;
        this.enable = enable;
    }

    @Override
    public String toString() {
        // Returns null when unitOfMeasure was never set, so string concatenation would print
        // "null".
        return unitOfMeasure;
    }
}
