/*
 * Holds one payment as plain fields, each with a getter and a setter, and has no checks or logic
 * of its own. The fields are package-private, so other classes in the models package can read and
 * set them without the accessors.
 */
package ado.com.nax.models;

import java.util.Date;

/**
 * A customer payment registered in a payment box, as the receipts and the history print it.
 * amountBeforeTransactionInLocalCurrency is the customer's debt before this payment.
 */
public class CustomerPaymentInBox {
    String id;
    /**
     * The getter and setter pass the same Date object through, and Date is mutable, so a caller
     * that changes the returned Date changes this payment's date too.
     */
    Date postingDate;
    String customerID;
    String customerDescription;
    /**
     * Boxed, so a payment whose amount was never set reads as null rather than zero, and a caller
     * that unboxes it must check for null first.
     */
    Double amount;
    String currencyCode;
    /**
     * Also boxed and null until set; nothing here relates it to amount, so any debt after the
     * payment has to be worked out by the caller.
     */
    Double amountBeforeTransactionInLocalCurrency;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getPostingDate() {
        return postingDate;
    }

    public void setPostingDate(Date postingDate) {
        this.postingDate = postingDate;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCustomerDescription() {
        return customerDescription;
    }

    public void setCustomerDescription(String customerDescription) {
        this.customerDescription = customerDescription;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Double getAmountBeforeTransactionInLocalCurrency() {
        return amountBeforeTransactionInLocalCurrency;
    }

    public void setAmountBeforeTransactionInLocalCurrency(Double amountBeforeTransactionInLocalCurrency) {
        this.amountBeforeTransactionInLocalCurrency = amountBeforeTransactionInLocalCurrency;
    }
}
