/*
 * Plain data holder for a recurring transaction: its id, account name, comments, amount,
 * credit/debit code, frequency and last update time. All are public fields with matching getters
 * and setters, and nothing here computes or checks their values.
 */
package com.FenbeTor.user.EasyAccounts;

public class RecurringTransaction {
    public int recurringTransactionId;
    public String accountName;
    public String comments;
    public int amount;
    /**
     * An int code with no range enforced here, so what each value means rests with the code that
     * reads it.
     */
    public int crDr;
    public int frequency;
    /**
     * Held as a long, unlike the other numbers. The class never changes it on its own: it is set
     * only through the constructor or setLastUpdate.
     */
    public long lastUpdate;

    /**
     * The empty constructor leaves both strings null and every number 0, so callers fill the
     * fields through the setters.
     */
    public RecurringTransaction(){

    }

    public RecurringTransaction(int recurringTransactionId, String accountName, String comments, int amount, int crDr, int frequency, long lastUpdate) {
        this.recurringTransactionId = recurringTransactionId;
        this.accountName = accountName;
        this.comments = comments;
        this.amount = amount;
        this.crDr = crDr;
        this.frequency = frequency;
        this.lastUpdate = lastUpdate;
    }

    public int getRecurringTransactionId() {
        return recurringTransactionId;
    }

    public void setRecurringTransactionId(int recurringTransactionId) {
        this.recurringTransactionId = recurringTransactionId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCrDr() {
        return crDr;
    }

    public void setCrDr(int crDr) {
        this.crDr = crDr;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
