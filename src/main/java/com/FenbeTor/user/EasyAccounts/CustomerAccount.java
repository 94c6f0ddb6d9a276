package com.FenbeTor.user.EasyAccounts;

/**
 * An account as it is kept in the cloud backup: name, location and phone number. The getters'
 * names give the keys under which the cloud database stores them.
 */
public class CustomerAccount {

    String customerName;
    String customerLocation;
    String phoneNumber;

    public CustomerAccount() {
    }

    public CustomerAccount(String customerName, String customerLocation, String phoneNumber) {
        this.customerName = customerName;
        this.customerLocation = customerLocation;
        this.phoneNumber = phoneNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerLocation() {
        return customerLocation;
    }

    public void setCustomerLocation(String customerLocation) {
        this.customerLocation = customerLocation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
