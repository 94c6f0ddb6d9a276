/*
 * Holds a party name, its balance and a flag that marks a totals row, with the same fields and
 * accessors as PartySummaryParcable but without its Parcel methods.
 */
package com.FenbeTor.user.EasyAccounts;

public class PartySummery {


    protected String partyName;
    protected int partyBalance;
    /**
     * Defaults to false, so the two-argument constructor always makes an ordinary, non-total row.
     */
    boolean isTotal = false;


    public PartySummery() {
    }


    public PartySummery(String partyName, int partyBalance) {
        this.partyName = partyName;
        this.partyBalance = partyBalance;
    }

    public PartySummery(String partyName, int partyBalance, boolean isTotal) {
        this.partyName = partyName;
        this.partyBalance = partyBalance;
        this.isTotal = isTotal;
    }

    public boolean isTotal() {
        return isTotal;
    }

    public void setTotal(boolean total) {
        isTotal = total;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getPartyBalance() {
        return partyBalance;
    }

    public void setPartyBalance(int partyBalance) {
        this.partyBalance = partyBalance;
    }


}
