/*
 * Models one sale line: item identity and labels, quantity, net and gross prices, cost prices, a
 * discount and three line totals. The discount is kept as both an amount and a percent.
 * setDiscountAmount and setDiscountPercent each derive the other from quantity times the price
 * chosen by itemSalesPriceIncludesVAT, and both refresh discountAmountExcludingVat on the net
 * price. The quantity and price setters rescale the amount by re-running setDiscountPercent with
 * the stored percent. calculateTotal builds the line totals, but among the setters only
 * setItemSalesPriceIncludesVAT calls it, so callers must run it after other changes.
 */
package ado.com.nax.models;

import java.io.Serializable;
import java.util.Date;

public class Item implements Serializable {
    /**
     * Text fields start as empty strings, so their getters return "" rather than null until a
     * value is set.
     */
    String id = new String();
    String description = new String();
    int lineNo = 0;
    long lineId;
    String category = new String();
    String categoryDescription = new String();
    String itemStore = new String();
    String itemStoreDescription = new String();
    String unitOfMeasureCode = new String();
    String unitOfMeasureDescription = new String();
    /**
     * Picks the price that discounts and lineTotal are measured against: priceIncludingVAT when
     * true, priceExcludingVAT when false. It is unboxed in setDiscountAmount, setDiscountPercent
     * and calculateTotal, so a null here makes those methods throw NullPointerException.
     */
    Boolean itemSalesPriceIncludesVAT = false;
    String taxesApplicationGroup = new String();
    String taxesApplicationGroupID = new String();
    /**
     * A new line is one unit, and quantity multiplies both prices in every discount and total
     * calculation.
     */
    Double quantity = 1.0;
    Double priceExcludingVAT = 0.0;
    /**
     * This price is not derived from priceExcludingVAT: the two prices are set separately, and
     * calculateTotal reads the VAT rate off their ratio.
     */
    Double priceIncludingVAT = 0.0;
    Double costExcludingVAT = 0.0;
    Double costIncludingVAT = 0.0;
    Boolean itemCostIncludesVAT = false;
    /**
     * discountAmount and discountPercent also back the getCostDiscount and setCostDiscount
     * accessors, so a cost discount and a sale discount share one value.
     */
    Double discountAmount = 0.0;
    Double discountPercent = 0.0;
    /**
     * Only setVatAmount writes this field, and calculateTotal leaves it as it was.
     */
    Double vatAmount = 0.0;
    Double lineTotal = 0.0;
    Double lineTotalExcludingVat = 0.0;
    Double lineTotalIncludingVat = 0.0;
    /**
     * This is the discount measured on the net price, whichever basis itemSalesPriceIncludesVAT
     * picks, and both setDiscountAmount and setDiscountPercent refresh it.
     */
    Double discountAmountExcludingVat = 0.0;
    String createdByID = new String();
    String createdBy = new String();
    /**
     * This stays null until setCreatedDate is called.
     */
    Date createdDate;

    Boolean enable = true;
    String languageID = new String();
    String language = new String();
    /**
     * This stays null until it is set, and no calculation here reads or writes it.
     */
    Double lineDiscountAmountExcludingVar;
    Boolean included = false;

    public Item() {

    }

    /**
     * @return the code
     */
    public String getId() {
        return id;
    }

    /**
     * @param code the code to set
     */
    public void setId(String code) {
        this.id = code;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the lineNo
     */
    public int getLineNo() {
        return lineNo;
    }

    /**
     * @param lineNo the lineNo to set
     */
    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the categoryDescription
     */
    public String getCategoryDescription() {
        return categoryDescription;
    }

    /**
     * @param categoryDescription the categoryDescription to set
     */
    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    /**
     * @return the itemStore
     */
    public String getItemStore() {
        return itemStore;
    }

    /**
     * @param itemStore the itemStore to set
     */
    public void setItemStore(String itemStore) {
        this.itemStore = itemStore;
    }

    /**
     * @return the itemStoreDescription
     */
    public String getItemStoreDescription() {
        return itemStoreDescription;
    }

    /**
     * @param itemStoreDescription the itemStoreDescription to set
     */
    public void setItemStoreDescription(String itemStoreDescription) {
        this.itemStoreDescription = itemStoreDescription;
    }

    /**
     * @return the unitOfMeasureCode
     */
    public String getUnitOfMeasureCode() {
        return unitOfMeasureCode;
    }

    /**
     * @param unitOfMeasureCode the unitOfMeasureCode to set
     */
    public void setUnitOfMeasureCode(String unitOfMeasureCode) {
        this.unitOfMeasureCode = unitOfMeasureCode;
    }

    public String getUnitOfMeasureDescription() {
        return unitOfMeasureDescription;
    }

    public void setUnitOfMeasureDescription(String unitOfMeasureDescription) {
        this.unitOfMeasureDescription = unitOfMeasureDescription;
    }

    /**
     * @return the itemSalesPriceIncludesVAT
     */
    public Boolean getItemSalesPriceIncludesVAT() {
        return itemSalesPriceIncludesVAT;
    }

    /**
     * @param itemSalesPriceIncludesVAT the itemSalesPriceIncludesVAT to set
     */
    public void setItemSalesPriceIncludesVAT(Boolean itemSalesPriceIncludesVAT) {
        // Re-running setDiscountPercent with the unchanged percent recomputes discountAmount on
        // the newly chosen price, and then calculateTotal rebuilds the line totals. Example: 10
        // percent of 2 units moves discountAmount from 2.0 (at 10 net) to 2.42 (at 12.1 gross).
        this.itemSalesPriceIncludesVAT = itemSalesPriceIncludesVAT;
        //calculating prices
        setDiscountPercent(discountPercent);
        calculateTotal();

    }

    /**
     * @return the taxesApplicationGroup
     */
    public String getTaxesApplicationGroup() {
        return taxesApplicationGroup;
    }

    /**
     * @param taxesApplicationGroup the taxesApplicationGroup to set
     */
    public void setTaxesApplicationGroup(String taxesApplicationGroup) {
        this.taxesApplicationGroup = taxesApplicationGroup;
    }

    public String getTaxesApplicationGroupID() {
        return taxesApplicationGroupID;
    }

    public void setTaxesApplicationGroupID(String taxesApplicationGroupID) {
        this.taxesApplicationGroupID = taxesApplicationGroupID;
    }


    /**
     * @return the quantity
     */
    public Double getQuantity() {
        return quantity;
    }

    /**
     * @param quantity the quantity to set
     */
    public void setQuantity(Double quantity) {
        // The discount percent stays fixed while discountAmount and discountAmountExcludingVat are
        // rescaled to the new quantity. The line totals are not recomputed until calculateTotal is
        // called.
        this.quantity = quantity;
        //calculating prices
        setDiscountPercent(discountPercent);
    }

    /**
     * @return the priceExcludingVAT
     */
    public Double getPriceExcludingVAT() {
        return priceExcludingVAT;
    }

    /**
     * @param priceExcludingVAT the priceExcludingVAT to set
     */
    public void setPriceExcludingVAT(Double priceExcludingVAT) {
        // The net price always feeds discountAmountExcludingVat, and it feeds discountAmount only
        // when itemSalesPriceIncludesVAT is false. As with the other price setters, call
        // calculateTotal afterwards to refresh the totals.
        this.priceExcludingVAT = priceExcludingVAT;
        //calculating prices
        setDiscountPercent(discountPercent);
    }

    /**
     * @return the priceIncludingVAT
     */
    public Double getPriceIncludingVAT() {
        return priceIncludingVAT;
    }

    /**
     * @param priceIncludingVAT the priceIncludingVAT to set
     */
    public void setPriceIncludingVAT(Double priceIncludingVAT) {
        // The gross price changes discountAmount only when itemSalesPriceIncludesVAT is true, and
        // discountAmountExcludingVat does not depend on it.
        this.priceIncludingVAT = priceIncludingVAT;
        //calculating prices
        setDiscountPercent(discountPercent);
    }

    /**
     * @return the discountAmount
     */
    public Double getDiscountAmount() {
        return discountAmount;
    }

    /**
     * @param discountAmount the discountAmount to set
     */
    public void setDiscountAmount(Double discountAmount) {
        // discountPercent is derived as the amount's share of quantity times the chosen price.
        // Example: 2.42 off 2 units at 12.1 gross gives 2.42 / 24.2 * 100 = 10 percent. A zero
        // quantity or price makes the Double division yield Infinity or NaN rather than throw.
        this.discountAmount = discountAmount;

        if(itemSalesPriceIncludesVAT) {
           discountPercent = (discountAmount / (quantity * priceIncludingVAT)) * 100;
        } else {
            discountPercent = (discountAmount / (quantity * priceExcludingVAT)) * 100;
        }
        // This is recomputed from the new percent on the net price, giving 10 * 2 * 10 / 100 = 2.0
        // for the example above.
        setDiscountAmountExcludingVat((priceExcludingVAT * quantity) * discountPercent / 100);
    }

    /**
     * @return the discountPercent
     */
    public Double getDiscountPercent() {
        return discountPercent;
    }

    /**
     * @param discountPercent the discountPercent to set
     */
    public void setDiscountPercent(Double discountPercent) {
        // This is the reverse of setDiscountAmount: the amount is the percent of quantity times
        // the chosen price, so 10 percent of 2 units at 10 net is 2.0. Other setters call this
        // with the stored percent to rescale the amount after a quantity, price or basis change.
        this.discountPercent = discountPercent;
        if(itemSalesPriceIncludesVAT) {
         discountAmount = (discountPercent / 100) * (quantity * priceIncludingVAT);
        } else {
            discountAmount = (discountPercent / 100) * (quantity * priceExcludingVAT);
        }
        setDiscountAmountExcludingVat((priceExcludingVAT * quantity) * discountPercent / 100);
    }

    /**
     * @return the vatAmount
     */
    public Double getVatAmount() {
        return vatAmount;
    }

    /**
     * @param vatAmount the vatAmount to set
     */
    public void setVatAmount(Double vatAmount) {
        this.vatAmount = vatAmount;
    }

    /**
     * @return the lineTotal
     */
    public Double getLineTotal() {
        return lineTotal;
    }

    /**
     * @param lineTotal the lineTotal to set
     */
    public void setLineTotal(Double lineTotal) {
        this.lineTotal = lineTotal;
    }

    /**
     * @return the lineTotalExcludingVat
     */
    public Double getLineTotalExcludingVat() {
        return lineTotalExcludingVat;
    }

    /**
     * @param lineTotalExcludingVat the lineTotalExcludingVat to set
     */
    public void setLineTotalExcludingVat(Double lineTotalExcludingVat) {
        this.lineTotalExcludingVat = lineTotalExcludingVat;
    }

    /**
     * @return the lineTotalIncludingVat
     */
    public Double getLineTotalIncludingVat() {
        return lineTotalIncludingVat;
    }

    /**
     * @param lineTotalIncludingVat the lineTotalIncludingVat to set
     */
    public void setLineTotalIncludingVat(Double lineTotalIncludingVat) {
        this.lineTotalIncludingVat = lineTotalIncludingVat;
    }

    /**
     * @return the discountAmountExcludingVat
     */
    public Double getDiscountAmountExcludingVat() {
        return discountAmountExcludingVat;
    }

    /**
     * @param discountAmountExcludingVat the discountAmountExcludingVat to set
     */
    public void setDiscountAmountExcludingVat(Double discountAmountExcludingVat) {
        this.discountAmountExcludingVat = discountAmountExcludingVat;
    }

    /**
     * @return the createdByID
     */
    public String getCreatedByID() {
        return createdByID;
    }

    /**
     * @param createdByID the createdByID to set
     */
    public void setCreatedByID(String createdByID) {
        this.createdByID = createdByID;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getLanguageID() {
        return languageID;
    }

    public void setLanguageID(String languageID) {
        this.languageID = languageID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public Boolean getItemCostIncludesVAT() {
        return itemCostIncludesVAT;
    }

    public void setItemCostIncludesVAT(Boolean itemCostIncludesVAT) {
        this.itemCostIncludesVAT = itemCostIncludesVAT;
    }

    public Double getCostExcludingVAT() {
        return costExcludingVAT;
    }

    public void setCostExcludingVAT(Double costExcludingVAT) {
        this.costExcludingVAT = costExcludingVAT;
    }

    public Double getCostIncludingVAT() {
        return costIncludingVAT;
    }

    public void setCostIncludingVAT(Double costIncludingVAT) {
        this.costIncludingVAT = costIncludingVAT;
    }

    public Boolean getIncluded() {
        return included;
    }

    public void setIncluded(Boolean included) {
        this.included = included;
    }

    /**
     * Reads the same discountAmount field as getDiscountAmount.
     */
    public Double getCostDiscountAmount() {
        return discountAmount;
    }

    /**
     * Writes discountAmount directly, without recomputing discountPercent or
     * discountAmountExcludingVat as setDiscountAmount does.
     */
    public void setCostDiscountAmount(Double dicountAmount) {
        this.discountAmount = dicountAmount;
    }

    public Double getCostDiscountPercent() {
        return discountPercent;
    }

    /**
     * Writes discountPercent directly, so discountAmount keeps its old value.
     */
    public void setCostDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public Double getLineDiscountAmountExcludingVar() {
        return lineDiscountAmountExcludingVar;
    }

    public void setLineDiscountAmountExcludingVar(Double lineDiscountAmountExcludingVar) {
        this.lineDiscountAmountExcludingVar = lineDiscountAmountExcludingVar;
    }

    /**
     * The totals use discountPercent, not discountAmount, so an amount set only through
     * setCostDiscountAmount has no effect on them.
     */
    public void calculateTotal(){
        // VAT rate as a fraction of the two prices: (12.1 - 10) / 10 = 0.21. A line without a
        // priceExcludingVAT has no rate to derive, and counts no VAT.
        Double percentageVat = priceExcludingVAT == 0 ? 0.0 : ((priceIncludingVAT-priceExcludingVAT)/priceExcludingVAT);
        // This is the VAT on the discounted net line value. Example: for 2 units at 10 net and
        // 12.1 gross with 10 percent off, (20 - 2) * 0.21 = 3.78.
        Double VatDiscount = ((priceExcludingVAT*quantity)-(priceExcludingVAT*quantity*discountPercent/100))*percentageVat;

        if (itemSalesPriceIncludesVAT)
        {
            // On the gross basis, the totals come from the gross price, and the net total is the
            // gross total less the VAT just computed: 24.2 - 2.42 = 21.78 gross, then 21.78 - 3.78
            // = 18.0 net. lineTotal equals the gross total.
            lineTotal = ((priceIncludingVAT*quantity)-((priceIncludingVAT*quantity)*discountPercent/100));
            setLineTotalExcludingVat(((priceIncludingVAT*quantity)-((priceIncludingVAT*quantity)*discountPercent/100))-VatDiscount);
            setLineTotalIncludingVat((priceIncludingVAT*quantity)-((priceIncludingVAT*quantity)*discountPercent/100));
        }
        else
        {
            // On the net basis, 20 - 2 = 18.0 is both lineTotal and the net total, and the gross
            // total adds the VAT: 18.0 + 3.78 = 21.78.
            lineTotal = ((priceExcludingVAT*quantity)-((priceExcludingVAT*quantity)*discountPercent/100));
            setLineTotalExcludingVat((priceExcludingVAT*quantity)-((priceExcludingVAT*quantity)*discountPercent/100));
            setLineTotalIncludingVat(((priceExcludingVAT*quantity)-((priceExcludingVAT*quantity)*discountPercent/100))+VatDiscount);
        }

    }
}
