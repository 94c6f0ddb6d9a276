/*
 * Holds one reminder transaction as seven String values: customer name, amount, time and date,
 * transactionCrDr, comment, timestamp and reminder days. The fields are public and also have plain
 * getters and setters, so callers can read or write them either way. Nothing is parsed or checked,
 * so amounts and day counts stay exactly as the caller's text.
 */
package com.FenbeTor.user.EasyAccounts;

public class ReminderTransaction {
    public String transactionCustomerName;
    public String transactionAmount;
    public String transactionTimeDate;
    public String transactionCrDr;
    public String transactionComment;
    public String transactionTimeStamp;
    public String transactionReminderDays;

    /**
     * Assigns each argument to the field of the same name, in order; values are stored as given,
     * nulls included.
     */
    public ReminderTransaction(String transactionCustomerName, String transactionAmount, String transactionTimeDate, String transactionCrDr, String transactionComment, String transactionTimeStamp, String transactionReminderDays) {
        this.transactionCustomerName = transactionCustomerName;
        this.transactionAmount = transactionAmount;
        this.transactionTimeDate = transactionTimeDate;
        this.transactionCrDr = transactionCrDr;
        this.transactionComment = transactionComment;
        this.transactionTimeStamp = transactionTimeStamp;
        this.transactionReminderDays = transactionReminderDays;
    }

    /**
     * Leaves every field null until the setters or direct field writes fill it.
     */
    public ReminderTransaction() {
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

    public String getTransactionReminderDays() {
        return transactionReminderDays;
    }

    public void setTransactionReminderDays(String transactionReminderDays) {
        this.transactionReminderDays = transactionReminderDays;
    }
}
