/*
 * Plain data holder for one invoice's header fields, with a getter and a setter for each. The
 * taxable flag and the tax type are ints; the tax rate, number, date and total are kept as
 * strings.
 */
package com.FenbeTor.user.EasyAccounts;

public class InvoiceMetaDetail {
    String AccountName;
    String InvoiceId;
    /**
     * Int flag paired with the tax type below; its values are set by callers.
     */
    int InoiceTaxable;
    int InoiceTaxType;
    /**
     * Kept as text, so callers must parse it before doing arithmetic.
     */
    String InvoiceTaxRate;
    String InvoiceNumber;
    String InvoiceDate;
    /**
     * Also kept as text, so totals must be parsed before they are summed or compared.
     */
    String InvoiceTotal;

    /**
     * Leaves the strings null and the ints 0, so callers fill the fields through the setters.
     */
    public InvoiceMetaDetail(){

    }

    /**
     * Parameters follow the field order, with the two int fields in third and fourth place among
     * the strings.
     */
    public InvoiceMetaDetail(String AccountName,
                             String InvoiceId,
                             int InoiceTaxable,
                             int InoiceTaxType,
                             String InvoiceTaxRate,
                             String InvoiceNumber,
                             String InvoiceDate,
                             String InvoiceTotal){
        this.AccountName=AccountName;
        this.InvoiceId=InvoiceId;
        this.InoiceTaxable=InoiceTaxable;
        this.InoiceTaxType=InoiceTaxType;
        this.InvoiceTaxRate=InvoiceTaxRate;
        this.InvoiceNumber=InvoiceNumber;
        this.InvoiceDate=InvoiceDate;
        this.InvoiceTotal=InvoiceTotal;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public String getInvoiceId() {
        return InvoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        InvoiceId = invoiceId;
    }

    public int getInoiceTaxable() {
        return InoiceTaxable;
    }

    public void setInoiceTaxable(int inoiceTaxable) {
        InoiceTaxable = inoiceTaxable;
    }

    public int getInoiceTaxType() {
        return InoiceTaxType;
    }

    public void setInoiceTaxType(int inoiceTaxType) {
        InoiceTaxType = inoiceTaxType;
    }

    public String getInvoiceTaxRate() {
        return InvoiceTaxRate;
    }

    public void setInvoiceTaxRate(String invoiceTaxRate) {
        InvoiceTaxRate = invoiceTaxRate;
    }

    public String getInvoiceNumber() {
        return InvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        InvoiceNumber = invoiceNumber;
    }

    public String getInvoiceDate() {
        return InvoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        InvoiceDate = invoiceDate;
    }

    public String getInvoiceTotal() {
        return InvoiceTotal;
    }

    public void setInvoiceTotal(String invoiceTotal) {
        InvoiceTotal = invoiceTotal;
    }
}
