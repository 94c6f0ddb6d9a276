package com.FenbeTor.user.EasyAccounts;

/**
 * One extra detail of an account (an e-mail, an address...): its row id, the account it belongs
 * to, the detail's type and its value.
 */
public class OtherDetailsOfCustomer {

    int id;
    String customerName;
    String detailType;
    String detailValue;

    public OtherDetailsOfCustomer(int id, String customerName, String detailType, String detailValue) {
        this.id = id;
        this.customerName = customerName;
        this.detailType = detailType;
        this.detailValue = detailValue;
    }

    public int getId() {
        return id;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getDetailValue() {
        return detailValue;
    }
}
