package com.FenbeTor.user.EasyAccounts;

/**
 * Data holder for one customer entry that also carries a tax rate and a tax amount. These sit
 * alongside the same name, amount, date-time, crdr, comment and timestamp fields as
 * CustomerTransaction. All eight fields are public Strings, settable by the eight-argument
 * constructor, the setters or direct assignment; the empty constructor leaves them null. Tax rate
 * and tax amount are stored independently: nothing here derives one from the other or from the
 * amount.
 */
public class CustomerTransactionWithTax {

    public String transactionCustomerName;
    public String transactionAmount;
    public String transactionTimeDate;
    public String transactionCrDr;
    public String transactionComment;
    public String transactionTimeStamp;
    /**
     * Held as text, so any calculation with it needs parsing first, as for the amount.
     */
    public String transactionTaxRate;
    public String transactionTaxAmount;

    /**
     * Leaves all eight fields null.
     */
    public CustomerTransactionWithTax() {
        // empty constructor
    }

    /**
     * With eight String parameters, a misordered call still compiles. Values are assigned in the
     * order name, amount, date-time, crdr, comment, timestamp, tax rate, tax amount.
     */
    public CustomerTransactionWithTax(String customerName, String amount, String timedate, String crdr,
                                      String comment, String timestamp, String taxrate, String taxamount) {
        // initialize fields
        this.transactionCustomerName = customerName;
        this.transactionAmount = amount;
        this.transactionTimeDate = timedate;
        this.transactionCrDr = crdr;
        this.transactionComment = comment;
        this.transactionTimeStamp = timestamp;
        this.transactionTaxRate = taxrate;
        this.transactionTaxAmount = taxamount;
    }

    public String getTransactionCustomerName() {
        return transactionCustomerName;
    }

    public void setTransactionCustomerName(String transactionCustomerName) {
        this.transactionCustomerName = transactionCustomerName;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionTimeDate() {
        return transactionTimeDate;
    }

    public void setTransactionTimeDate(String transactionTimeDate) {
        this.transactionTimeDate = transactionTimeDate;
    }

    public String getTransactionCrDr() {
        return transactionCrDr;
    }

    public void setTransactionCrDr(String transactionCrDr) {
        this.transactionCrDr = transactionCrDr;
    }

    public String getTransactionComment() {
        return transactionComment;
    }

    public void setTransactionComment(String transactionComment) {
        this.transactionComment = transactionComment;
    }

    public String getTransactionTimeStamp() {
        return transactionTimeStamp;
    }

    public void setTransactionTimeStamp(String transactionTimeStamp) {
        this.transactionTimeStamp = transactionTimeStamp;
    }

    public String getTransactionTaxRate() {
        return transactionTaxRate;
    }

    public void setTransactionTaxRate(String transactionTaxRate) {
        this.transactionTaxRate = transactionTaxRate;
    }

    public String getTransactionTaxAmount() {
        return transactionTaxAmount;
    }

    public void setTransactionTaxAmount(String transactionTaxAmount) {
        this.transactionTaxAmount = transactionTaxAmount;
    }
}
