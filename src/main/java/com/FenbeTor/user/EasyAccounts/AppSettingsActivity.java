/*
 * Shows two on/off settings, one for hiding nil-balance accounts and one for the balance display
 * option, each kept as the value of a one-row table in the local SQLite database. onCreate first
 * reads both stored values into the switches, seeding a 0 row when a table is empty. Only
 * afterwards does it attach the change listeners, so setting the initial state neither writes back
 * nor shows a toast. Each listener then rewrites its table's value to 1 or 0, and
 * AccountsListViewActivity reads the FIlterNills value to decide whether to drop zero-balance
 * accounts.
 */
package com.FenbeTor.user.EasyAccounts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AppSettingsActivity extends AppCompatActivity {

    Switch aSwitchFIlterNillBalanceAccounts,aSwitchAccountsWithBalance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        aSwitchFIlterNillBalanceAccounts = findViewById(R.id.switchFilterNillBalanceAppSettings);
        aSwitchAccountsWithBalance = findViewById(R.id.switchAccountsWithBalanceView);
        // These reads must run before the listeners are attached below. They also make sure a row
        // exists for the listeners' UPDATE statements, which change nothing on an empty table.
        CheckNIllFIlter();
        CheckShowBalanceSetting();
        aSwitchFIlterNillBalanceAccounts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(AppSettingsActivity.this, "Nill Filter Enabled!", Toast.LENGTH_SHORT).show();
                    SQLiteDatabase dB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                    dB.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
                    // The UPDATE has no WHERE clause, so it sets every row. The quoted '1' is
                    // stored as integer 1 through the column's INTEGER affinity, which is the
                    // value the getInt(0) == 1 checks compare against.
                    dB.execSQL("UPDATE FIlterNills SET isFilter = '1';");
                    dB.close();
                }else{
                    Toast.makeText(AppSettingsActivity.this, "Nill FIlter Disabled!", Toast.LENGTH_SHORT).show();
                    SQLiteDatabase dB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                    dB.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
                    dB.execSQL("UPDATE FIlterNills SET isFilter = '0';");
                    dB.close();
                }
            }
        });
        aSwitchAccountsWithBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(AppSettingsActivity.this, "Enabled!", Toast.LENGTH_SHORT).show();
                    SQLiteDatabase dB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                    dB.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
                    // This is the same single-row update, here for the balance display setting
                    // kept in ShowBalanceRecycler.
                    dB.execSQL("UPDATE ShowBalanceRecycler SET isActive = '1';");
                    dB.close();
                }else{
                    Toast.makeText(AppSettingsActivity.this, "Disabled!", Toast.LENGTH_SHORT).show();
                    SQLiteDatabase dB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                    dB.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
                    dB.execSQL("UPDATE ShowBalanceRecycler SET isActive = '0';");
                    dB.close();
                }
            }
        });
    }

    /**
     * Sets the nil-filter switch from the first row of FIlterNills: 1 turns it on, and any other
     * value or an empty table leaves it off. An empty table is seeded with a 0 row.
     */
    public void CheckNIllFIlter(){
        SQLiteDatabase dB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        dB.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
        Cursor c = dB.rawQuery("Select isFilter from FIlterNills", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            if(c.getInt(0) == 1){
                aSwitchFIlterNillBalanceAccounts.setChecked(true);
            }else{
                aSwitchFIlterNillBalanceAccounts.setChecked(false);
            }
        }else{
            dB.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
            dB.execSQL("INSERT INTO FIlterNills (isFilter) VALUES('0');");
            dB.close();
            aSwitchFIlterNillBalanceAccounts.setChecked(false);
        }
        c.close();
        dB.close();
    }

    /**
     * Works like CheckNIllFIlter but for ShowBalanceRecycler: only a stored 1 turns the switch on,
     * and an empty table gets a 0 row.
     */
    public void CheckShowBalanceSetting(){
        SQLiteDatabase dB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        dB.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        Cursor c = dB.rawQuery("Select isActive from ShowBalanceRecycler", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            if(c.getInt(0) == 1){
                aSwitchAccountsWithBalance.setChecked(true);
            }else{
                aSwitchAccountsWithBalance.setChecked(false);
            }
        }else{
            dB.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
            dB.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES('0');");
            dB.close();
            aSwitchAccountsWithBalance.setChecked(false);
        }
        c.close();
        dB.close();
    }
}
