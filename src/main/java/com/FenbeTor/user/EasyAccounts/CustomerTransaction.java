package com.FenbeTor.user.EasyAccounts;

/**
 * Plain data holder for one customer entry with six public String fields. They can be filled
 * through the all-arguments constructor, through the setters, or by direct assignment. Amount,
 * date-time and timestamp are kept as text, so callers parse or format them themselves.
 */
public class CustomerTransaction {

    /*
      * Holds a sales/transaction/journal entry of a customer
     */

    public String transactionCustomerName;
    public String transactionAmount;
    public String transactionTimeDate;
    /**
     * Stored exactly as passed; nothing here checks which crdr value it holds.
     */
    public String transactionCrDr;
    public String transactionComment;
    public String transactionTimeStamp;

    /**
     * Leaves every field null until it is set.
     */
    public CustomerTransaction() {
        // empty constructor
    }

    /**
     * All six parameters are Strings, so the compiler cannot catch arguments passed in the wrong
     * order. They must follow name, amount, date-time, crdr, comment, timestamp.
     */
    public CustomerTransaction(String customerName, String amount, String timedate, String crdr, String comment, String timestamp) {
        // initialize fields
        this.transactionCustomerName = customerName;
        this.transactionAmount = amount;
        this.transactionTimeDate = timedate;
        this.transactionCrDr = crdr;
        this.transactionComment = comment;
        this.transactionTimeStamp = timestamp;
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
}
