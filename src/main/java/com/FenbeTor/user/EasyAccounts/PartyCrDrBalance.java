/*
 * Holds one month's credit total, debit total and balance for a party in public int fields,
 * readable directly or through the getters and setters.
 */
package com.FenbeTor.user.EasyAccounts;

public class PartyCrDrBalance {

    public String MonthName;
    public int CrAmount;
    public int DrAmount;
    /**
     * Stored exactly as given; nothing here derives it from CrAmount and DrAmount, so the caller
     * keeps the three consistent.
     */
    public int Balance;

    /**
     * The empty constructor leaves MonthName null and every amount 0.
     */
    public PartyCrDrBalance() {
    }

    public PartyCrDrBalance(String monthName, int crAmount, int drAmount, int balance) {
        MonthName = monthName;
        CrAmount = crAmount;
        DrAmount = drAmount;
        Balance = balance;
    }

    public String getMonthName() {
        return MonthName;
    }

    public void setMonthName(String monthName) {
        MonthName = monthName;
    }

    public int getCrAmount() {
        return CrAmount;
    }

    public void setCrAmount(int crAmount) {
        CrAmount = crAmount;
    }

    public int getDrAmount() {
        return DrAmount;
    }

    public void setDrAmount(int drAmount) {
        DrAmount = drAmount;
    }

    public int getBalance() {
        return Balance;
    }

    public void setBalance(int balance) {
        Balance = balance;
    }
}
