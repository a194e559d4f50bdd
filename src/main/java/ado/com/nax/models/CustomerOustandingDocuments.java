/*
 * Holds one outstanding document for a customer: its number, posting date, currency and amounts,
 * plus two fields that the payment screen edits. CustomersInvoiceAdapter reads included and
 * amount_to_apply to set each row's checkbox and amount box, and writes back whatever the user
 * changes.
 */
package ado.com.nax.models;

import java.io.Serializable;
import java.util.Date;

/**An outstanding document of a customer, with whether it is included in a payment and the amount to apply*/

public class CustomerOustandingDocuments implements Serializable {
    String document_no;
    String CustomerNo;
    String Customer;
    Date posting_date;
    String currency_code;
    /**
     * The amounts are boxed Doubles; the initial and outstanding amounts are null until set.
     */
    Double initial_amount;
    Double outstanding_amount;
    /**
     * Starts false, so a new document stays out of a payment until its row is checked.
     */
    Boolean included = false;
    /**
     * Defaults to zero until set.
     */
    int entry_type;
    /**
     * Starts at 0.00; the invoice row sets it to 0.0 whenever the typed text does not parse as a
     * number.
     */
    Double amount_to_apply = 0.00;

    public Boolean getIncluded() {
        return included;
    }

    public void setIncluded(Boolean included) {
        this.included = included;
    }

    public String getDocument_no() {
        return document_no;
    }

    public void setDocument_no(String document_no) {
        this.document_no = document_no;
    }

    public String getCustomerNo() {
        return CustomerNo;
    }

    public void setCustomerNo(String customerNo) {
        CustomerNo = customerNo;
    }

    public String getCustomer() {
        return Customer;
    }

    public void setCustomer(String customer) {
        Customer = customer;
    }

    public Date getPosting_date() {
        return posting_date;
    }

    public void setPosting_date(Date posting_date) {
        this.posting_date = posting_date;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public Double getInitial_amount() {
        return initial_amount;
    }

    public void setInitial_amount(Double initial_amount) {
        this.initial_amount = initial_amount;
    }

    public Double getOutstanding_amount() {
        return outstanding_amount;
    }

    public void setOutstanding_amount(Double outstanding_amount) {
        this.outstanding_amount = outstanding_amount;
    }

    public Double getAmount_to_apply() {
        return amount_to_apply;
    }

    public void setAmount_to_apply(Double amount_to_apply) {
        this.amount_to_apply = amount_to_apply;
    }

    public int getEntry_type() {
        return entry_type;
    }

    public void setEntry_type(int entry_type) {
        this.entry_type = entry_type;
    }
}
