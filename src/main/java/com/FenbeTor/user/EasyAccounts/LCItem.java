package com.FenbeTor.user.EasyAccounts;

/**
 * One line of an invoice: item name, rate and count. The amount is rate times count, worked out
 * by the callers.
 */
public class LCItem {

    int id;
    String itemName;
    double itemRate;
    double itemCount;

    public LCItem(int id, String itemName, double itemRate, double itemCount) {
        this.id = id;
        this.itemName = itemName;
        this.itemRate = itemRate;
        this.itemCount = itemCount;
    }

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public double getItemRate() {
        return itemRate;
    }

    public double getItemCount() {
        return itemCount;
    }
}
