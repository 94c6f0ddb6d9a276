/*
 * Carries one party's name together with its opening balance, total credit, total debit and
 * closing balance as int fields, filled through the full constructor or the setters.
 */
package com.FenbeTor.user.EasyAccounts;

public class PartySummaryForExpandable {
    String  partyName;
    int partyOpeningBalance;
    int partyTotalCredit;
    int partyTotalDebit;
    /**
     * Kept independently of the other amounts; nothing here checks that it equals the opening
     * balance adjusted by the credit and debit totals, so the caller supplies a consistent value.
     */
    int partyClosingBalance;

    /**
     * The empty constructor leaves the name null and every amount 0 until the setters run.
     */
    public PartySummaryForExpandable() {
    }

    public PartySummaryForExpandable(String partyName, int partyOpeningBalance, int partyTotalCredit, int partyTotalDebit, int partyClosingBalance) {
        this.partyName = partyName;
        this.partyOpeningBalance = partyOpeningBalance;
        this.partyTotalCredit = partyTotalCredit;
        this.partyTotalDebit = partyTotalDebit;
        this.partyClosingBalance = partyClosingBalance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getPartyOpeningBalance() {
        return partyOpeningBalance;
    }

    public void setPartyOpeningBalance(int partyOpeningBalance) {
        this.partyOpeningBalance = partyOpeningBalance;
    }

    public int getPartyTotalCredit() {
        return partyTotalCredit;
    }

    public void setPartyTotalCredit(int partyTotalCredit) {
        this.partyTotalCredit = partyTotalCredit;
    }

    public int getPartyTotalDebit() {
        return partyTotalDebit;
    }

    public void setPartyTotalDebit(int partyTotalDebit) {
        this.partyTotalDebit = partyTotalDebit;
    }

    public int getPartyClosingBalance() {
        return partyClosingBalance;
    }

    public void setPartyClosingBalance(int partyClosingBalance) {
        this.partyClosingBalance = partyClosingBalance;
    }
}
