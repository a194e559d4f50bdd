/*
 * Carries one customer's record as plain fields with getters and setters, and can be serialized
 * whole, including its list of discount groups. The no-argument constructor leaves every field
 * null except enable, which starts true. The full constructor sets every field from its arguments.
 */
package ado.com.nax.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**This a representation of a customer*/

public class Customer implements Serializable {
    String id;
    String description;
    String payment_term;
    String payment_method;
    /**
     * The credit limit is kept as text, so any arithmetic on it needs the caller to parse it
     * first.
     */
    String credit_limit;
    /**
     * price_group and priceGroupId are separate fields; setting one does not change the other.
     */
    String price_group;
    String priceGroupId;
    /**
     * Boolean rather than boolean, so it is null when null is passed to the constructor or setter,
     * and unboxing it then throws.
     */
    Boolean enable = true;
    Date birthDate;
    /**
     * Serializing a Customer also serializes this list, so every element must be serializable or
     * writing fails with NotSerializableException.
     */
    List<CustomerDiscountsGroup> discountGroups;

    public Customer(){

    }

    public Customer(String customerID, String customerDescription, String payment_term, String payment_method, String credit_limit, String price_group, String priceGroupId, Boolean enable, Date birthDate,List<CustomerDiscountsGroup> discountGroups) {
        this.id = customerID;
        this.description = customerDescription;
        this.payment_term = payment_term;
        this.payment_method = payment_method;
        this.credit_limit = credit_limit;
        this.price_group = price_group;
        this.priceGroupId = priceGroupId;
        this.enable = enable;
        this.birthDate = birthDate;
        this.discountGroups = discountGroups;
    }


    public String getId() {
        return id;
    }

    public void setId(String cusCustNo) {
        this.id = cusCustNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String cusDescription) {
        this.description = cusDescription;
    }

    public String getPayment_term() {
        return payment_term;
    }

    public void setPayment_term(String cusPayment_term) {
        this.payment_term = cusPayment_term;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String cusPayment_method) {
        this.payment_method = cusPayment_method;
    }

    public String getCredit_limit() {
        return credit_limit;
    }

    public void setCredit_limit(String cusCredit_limit) {
        this.credit_limit = cusCredit_limit;
    }

    public String getPrice_group() {
        return price_group;
    }

    public void setPrice_group(String cusPrice_group) {
        this.price_group = cusPrice_group;
    }

    public String getPriceGroupId() {
        return priceGroupId;
    }

    public void setPriceGroupId(String priceGroupId) {
        this.priceGroupId = priceGroupId;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this customer.
     */
    public List<CustomerDiscountsGroup> getDiscountGroups() {
        return discountGroups;
    }

    public void setDiscountGroups(List<CustomerDiscountsGroup> discountGroups) {
        this.discountGroups = discountGroups;
    }
}
