/*
 * Holds app-wide state for the whole process as plain in-memory fields behind getters and setters:
 * login status, user identity strings, reward balance, premium flag, firm selection, display
 * preferences and two shared interest-transaction lists. Activities reach it by casting
 * getApplication() to this class, as NewSummaryNavigationActivity does to read the premium flag.
 * Nothing here is saved, so every value goes back to its initializer or Java default when the
 * process restarts. onCreate switches on Firebase Realtime Database offline persistence before any
 * activity can touch the database.
 */
package com.FenbeTor.user.EasyAccounts;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.database.FirebaseDatabase;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends MultiDexApplication
{
    /**
     * Stays false until some caller runs setLogIn(true); the getter only reports what was last
     * set.
     */
    private boolean loggedIn=false;
    /**
     * Has no setter, so getVersionNo always returns this literal.
     */
    private String VersionNo="4.0";
    /**
     * Both user-identity strings start as null, not empty, until their setters run, so readers
     * must handle null.
     */
    private String GlobalUserIDValidFrom;
    private String GlobalUserIDMobileNum;
    /**
     * Package-private fields like this one can also be read or written directly by classes in the
     * same package, bypassing the accessors.
     */
    int globalRewardBalance;
    /**
     * Defaults to false, so a user counts as non-premium and sees ads until
     * setGlobalPremiumUser(true) is called.
     */
    boolean globalPremiumUser;
    String globalFirmName="";
    String globalFormalFirmName="";
    boolean globalColorCodingEnabled=false;
    boolean globalClassicViewEnabled=false;
    boolean globalFinancialPeriodFolding=false;
    boolean globalSingleLineComments=false;
    boolean globalLargeFontSize=false;
    boolean globalLiteMode=false;
    boolean globalSMS=false;

    /**
     * Kept as a plain string and never parsed or checked in this class; any date format rules are
     * left to the code that reads it.
     */
    String globalFinancialPeriodStartDate="01/04/2017";
    /**
     * Starts at 0 until a firm is chosen through setGlobalFirmIDSelected.
     */
    int globalFirmIDSelected=0;
    /**
     * The getter hands out this same list object, so changes a caller makes to it are seen by
     * every other screen that reads it.
     */
    List<CustomerTransactionLite> InterestTransactionList=new LinkedList<CustomerTransactionLite>();

    List<CompoundTransactionListWithSubList> InterestTransactionListCI=new LinkedList<CompoundTransactionListWithSubList>();

    public List<CompoundTransactionListWithSubList> getInterestTransactionListCI()
    {
        return InterestTransactionListCI;
    }

    /**
     * Swaps in the caller's list object itself, so later changes to that list also show up here.
     */
    public void setInterestTransactionListCI(List<CompoundTransactionListWithSubList> interestTransactionListCI)
    {
        InterestTransactionListCI = interestTransactionListCI;
    }
    public boolean getLogIn()
    {
        return loggedIn;
    }
    public String getGlobalUserIDValidFrom()
    {
        return GlobalUserIDValidFrom;
    }
    public String getGlobalUserIDMobileNum()
    {
        return GlobalUserIDMobileNum;
    }
    public String getVersionNo() {return VersionNo;}
    public void setLogIn(boolean status){
        loggedIn=status;
    }
    public void setGlobalUserIDValidFrom(String ValidFrom)
    {
        this.GlobalUserIDValidFrom=ValidFrom;
    }
    public void setGlobalUserIDMobileNum(String MobileNum)
    {
        this.GlobalUserIDMobileNum=MobileNum;
    }
    /**
     * Runs once per process before any activity is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase requires setPersistenceEnabled to be called before any other use of the
        // FirebaseDatabase instance, or it throws; doing it here is early enough for every screen.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }

    public int getGlobalRewardBalance()
    {
        return globalRewardBalance;
    }

    public void setGlobalRewardBalance(int balance)
    {
        this.globalRewardBalance=balance;
    }

    public boolean isGlobalPremiumUser() {
        return globalPremiumUser;
    }

    public void setGlobalPremiumUser(boolean globalPremiumUser) {
        this.globalPremiumUser = globalPremiumUser;
    }

    public String getGlobalFirmName() {
        return globalFirmName;
    }

    public void setGlobalFirmName(String globalFirmName) {
        this.globalFirmName = globalFirmName;
    }

    public int getGlobalFirmIDSelected() {
        return globalFirmIDSelected;
    }

    public void setGlobalFirmIDSelected(int globalFirmIDSelected) {
        this.globalFirmIDSelected = globalFirmIDSelected;
    }

    public boolean isGlobalColorCodingEnabled() {
        return globalColorCodingEnabled;
    }

    public void setGlobalColorCodingEnabled(boolean globalColorCodingEnabled) {
        this.globalColorCodingEnabled = globalColorCodingEnabled;
    }

    public boolean isGlobalClassicViewEnabled() {
        return globalClassicViewEnabled;
    }

    public void setGlobalClassicViewEnabled(boolean globalClassicViewEnabled) {
        this.globalClassicViewEnabled = globalClassicViewEnabled;
    }

    public String getGlobalFormalFirmName() {
        return globalFormalFirmName;
    }

    public void setGlobalFormalFirmName(String globalFormalFirmName) {
        this.globalFormalFirmName = globalFormalFirmName;
    }

    public boolean isGlobalFinancialPeriodFolding() {
        return globalFinancialPeriodFolding;
    }

    public void setGlobalFinancialPeriodFolding(boolean globalFinancialPeriodFolding) {
        this.globalFinancialPeriodFolding = globalFinancialPeriodFolding;
    }

    public String getGlobalFinancialPeriodStartDate() {
        return globalFinancialPeriodStartDate;
    }

    public void setGlobalFinancialPeriodStartDate(String globalFinancialPeriodStartDate) {
        this.globalFinancialPeriodStartDate = globalFinancialPeriodStartDate;
    }

    public boolean isGlobalSingleLineComments() {
        return globalSingleLineComments;
    }

    public void setGlobalSingleLineComments(boolean globalSingleLineComments) {
        this.globalSingleLineComments = globalSingleLineComments;
    }

    public boolean isGlobalLiteMode() {
        return globalLiteMode;
    }

    public void setGlobalLiteMode(boolean globalLiteMode) {
        this.globalLiteMode = globalLiteMode;
    }

    public List<CustomerTransactionLite> getInterestTransactionList() {
        return InterestTransactionList;
    }

    /**
     * Keeps a reference to the caller's list rather than copying it.
     */
    public void setInterestTransactionList(List<CustomerTransactionLite> interestTransactionList) {
        InterestTransactionList = interestTransactionList;
    }

    public boolean isGlobalLargeFontSize() {
        return globalLargeFontSize;
    }

    public void setGlobalLargeFontSize(boolean globalLargeFontSize) {
        this.globalLargeFontSize = globalLargeFontSize;
    }

    public boolean isGlobalSMS() {
        return globalSMS;
    }

    public void setGlobalSMS(boolean globalSMS) {
        this.globalSMS = globalSMS;
    }
}
