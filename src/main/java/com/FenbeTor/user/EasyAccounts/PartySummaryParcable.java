/*
 * Holds a party name, its balance and a flag that marks a totals row, and implements Parcelable so
 * it can travel in Intent extras or Bundles. writeToParcel writes the name, the balance and then
 * the flag. The Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.FenbeTor.user.EasyAccounts;

import android.os.Parcel;
import android.os.Parcelable;

public class PartySummaryParcable implements Parcelable {


    protected String partyName;
    protected int partyBalance;
    /**
     * False unless the three-argument constructor or setTotal sets it.
     */
    boolean isTotal = false;


    public PartySummaryParcable() {
    }

    /**
     * The read order must match writeToParcel exactly, or values land in the wrong fields.
     */
    protected PartySummaryParcable(Parcel in) {
        partyName = in.readString();
        partyBalance = in.readInt();
        // The flag travels as a byte, 1 for true and 0 for false, matching how writeToParcel
        // stores it.
        isTotal = in.readByte() != 0;
    }

    public PartySummaryParcable(String partyName, int partyBalance) {
        this.partyName = partyName;
        this.partyBalance = partyBalance;
    }

    public PartySummaryParcable(String partyName, int partyBalance, boolean isTotal) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.partyName);
        parcel.writeInt(this.partyBalance);
        parcel.writeByte((byte) (isTotal ? 1 : 0));
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<PartySummaryParcable> CREATOR = new Creator<PartySummaryParcable>() {
        @Override
        public PartySummaryParcable createFromParcel(Parcel in) {
            return new PartySummaryParcable(in);
        }

        @Override
        public PartySummaryParcable[] newArray(int size) {
            return new PartySummaryParcable[size];
        }
    };

}
