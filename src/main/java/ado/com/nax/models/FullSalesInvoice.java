/*
 * Holds an invoice's header, customer, item lines and totals as plain fields, each with a getter
 * and a setter. Nothing here computes or checks the values, so each total holds exactly what was
 * last set. No rule ties totalAmountIncludingVAT to the excluding-VAT amount plus vatAmount
 * either, and an invoice that has lines can still carry null totals.
 */
package ado.com.nax.models;

import java.util.Date;
import java.util.List;

/**
 * A sales invoice with its customer and item lines. The app fills the customer and the lines and
 * posts it; the server answers with the registered invoice: its number, date, NCF and NCF due
 * date, payment term, currency and totals.
 */
public class FullSalesInvoice {
    String id;
    /**
     * Both dates pass through their accessors as the same mutable Date objects, so changing a
     * returned Date changes the invoice.
     */
    Date date;
    String ncf;
    Date ncfDueDate;
    /**
     * setCustomer stores the given object itself, with no copy, so later changes to that Customer
     * show in this invoice.
     */
    Customer customer;
    String paymentTerm;
    String currencyCode;
    /**
     * Null until setItems is called. getItems returns the very list held, so adding to the
     * returned list adds lines to this invoice.
     */
    List<Item> items;
    /**
     * The three totals are boxed Doubles, null until set; an invoice with no lines does not get
     * zeros from this class.
     */
    Double totalAmountExcludingVAT;
    Double vatAmount;
    Double totalAmountIncludingVAT;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNcf() {
        return ncf;
    }

    public void setNcf(String ncf) {
        this.ncf = ncf;
    }

    public Date getNcfDueDate() {
        return ncfDueDate;
    }

    public void setNcfDueDate(Date ncfDueDate) {
        this.ncfDueDate = ncfDueDate;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(String paymentTerm) {
        this.paymentTerm = paymentTerm;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public Double getTotalAmountExcludingVAT() {
        return totalAmountExcludingVAT;
    }

    public void setTotalAmountExcludingVAT(Double totalAmountExcludingVAT) {
        this.totalAmountExcludingVAT = totalAmountExcludingVAT;
    }

    public Double getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(Double vatAmount) {
        this.vatAmount = vatAmount;
    }

    public Double getTotalAmountIncludingVAT() {
        return totalAmountIncludingVAT;
    }

    public void setTotalAmountIncludingVAT(Double totalAmountIncludingVAT) {
        this.totalAmountIncludingVAT = totalAmountIncludingVAT;
    }
}
