package com.FenbeTor.user.EasyAccounts;

/**
 * Data holder for a customer entry extended with a days-difference value and an interest amount.
 * All seven fields are public Strings, reachable through the fields or the matching getters and
 * setters. The seven-argument constructor fills them, and the empty one leaves them null. Its
 * layout matches CustomerTransactionLite field for field. No value is checked or converted, so
 * numeric fields arrive and leave as text.
 */
public class CustomerTransactionWithInterest {

    public String transactionCustomerName;
    public String transactionAmount;
    public String transactionTimeDate;
    public String transactionCrDr;
    public String transactionComment;
    /**
     * Kept as a String, so a caller comparing or summing days must parse it first.
     */
    public String transactionDaysDifference;
    /**
     * Stored exactly as passed; nothing here derives it from the amount or the days value.
     */
    public String transactionInterestAmount;

    public CustomerTransactionWithInterest() {
        // empty constructor
    }

    /**
     * Since all parameters are Strings, the compiler will not flag arguments given in the wrong
     * order. They are assigned by position to name, amount, date-time, crdr, comment, days
     * difference, interest amount.
     */
    public CustomerTransactionWithInterest(String customerName, String amount, String timedate,
                                           String crdr, String comment, String daysdifference,
                                           String interestamount) {
        // initialize fields
        this.transactionCustomerName = customerName;
        this.transactionAmount = amount;
        this.transactionTimeDate = timedate;
        this.transactionCrDr = crdr;
        this.transactionComment = comment;
        this.transactionDaysDifference = daysdifference;
        this.transactionInterestAmount = interestamount;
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

    public String getTransactionDaysDifference() {
        return transactionDaysDifference;
    }

    public void setTransactionDaysDifference(String transactionDaysDifference) {
        this.transactionDaysDifference = transactionDaysDifference;
    }

    public String getTransactionInterestAmount() {
        return transactionInterestAmount;
    }

    public void setTransactionInterestAmount(String transactionInterestAmount) {
        this.transactionInterestAmount = transactionInterestAmount;
    }
}
