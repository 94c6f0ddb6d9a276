/*
 * Plain holder for one backup entry: a date string and an ID string, set through the two-argument
 * constructor or the setters; the no-argument constructor leaves both null.
 */
package com.FenbeTor.user.EasyAccounts;

public class BackupRecord {

    String backupDate;
    String backupID;

    public BackupRecord() {
    }

    public BackupRecord(String backupDate, String backupID) {
        this.backupDate = backupDate;
        this.backupID = backupID;
    }

    public String getBackupDate() {
        return backupDate;
    }

    public void setBackupDate(String backupDate) {
        this.backupDate = backupDate;
    }

    public String getBackupID() {
        return backupID;
    }

    public void setBackupID(String backupID) {
        this.backupID = backupID;
    }
}
