package ado.com.nax.models;

/**
 * A customer's total discount offer: amount is the percent taken off each invoice line.
 */
public class TotalDiscount {
    Double amount;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
