/*
 * Holds one compound-interest transaction for display and export: its customer, amount, date,
 * credit/debit flag, comment and total interest, plus CustomerTransactionWithInterest entries for
 * its interest periods. All values are kept as strings. CompoundInterestDetailActivity parses the
 * amount and interest with Double.valueOf, so they must hold numeric text, and it treats a flag of
 * "1" as credit. The fields are public and also wrapped by getters and setters.
 */
package com.FenbeTor.user.EasyAccounts;

import java.util.List;

public class CompoundTransactionListWithSubList {

    public String transactionCustomerName, transactionAmount, transactionTimeDate, transactionCrDr, transactionComment,
            transactionTotalInterestAmount;

    /**
     * The getter returns this same list object, and the detail screen uses it as a group's child
     * list; it must be non-null before the PDF export loops over it.
     */
    public List<CustomerTransactionWithInterest> transactionSubList;

    /**
     * Leaves every field null, so callers must set each one before the object reaches the detail
     * screen.
     */
    public CompoundTransactionListWithSubList() {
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

    public String getTransactionTotalInterestAmount() {
        return transactionTotalInterestAmount;
    }

    public void setTransactionTotalInterestAmount(String transactionTotalInterestAmount) {
        this.transactionTotalInterestAmount = transactionTotalInterestAmount;
    }

    public List<CustomerTransactionWithInterest> getTransactionSubList() {
        return transactionSubList;
    }

    public void setTransactionSubList(List<CustomerTransactionWithInterest> transactionSubList) {
        this.transactionSubList = transactionSubList;
    }

    /**
     * Assigns all seven values in the order given and stores the list reference as passed.
     */
    public CompoundTransactionListWithSubList(String transactionCustomerName, String transactionAmount, String transactionTimeDate, String transactionCrDr, String transactionComment, String transactionTotalInterestAmount, List<CustomerTransactionWithInterest> transactionSubList) {
        this.transactionCustomerName = transactionCustomerName;
        this.transactionAmount = transactionAmount;
        this.transactionTimeDate = transactionTimeDate;
        this.transactionCrDr = transactionCrDr;
        this.transactionComment = transactionComment;
        this.transactionTotalInterestAmount = transactionTotalInterestAmount;
        this.transactionSubList = transactionSubList;
    }
}
