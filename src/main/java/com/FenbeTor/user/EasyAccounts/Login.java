/*
 * Checks the password typed on the login screen against the one stored in the RegisterUser table
 * of CustomerDB. On a match it marks the application logged in and opens MainActivity. isValid
 * runs the steps in order: checkMinimumValidity raises validity dates,
 * getLoginDetailForDeveloperPurpose copies registration details into MyApplication, and only then
 * are the passwords compared.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Login extends AppCompatActivity {
    String password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. No active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Parses dd/MM/yyyy to epoch milliseconds at midnight in the default time zone. A parse
     * failure leaves date null, and getTime then throws.
     */
    private long getDateTimeMinimumValidation(String dateValidate) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = formatter.parse(dateValidate);
        } catch (ParseException e) {

        }
        return date.getTime();

    }

    public String convertMilliToDate(String examDate) {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("dd/MM/yyyy");
        long newexamDate = Long.parseLong(examDate);
        //convert the milliseconds into a date
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(newexamDate);
        return formatter.format(calendar.getTime());
    }

    //Raises ValidTill to the minimum validity date when a registration expires on or before it
    public void checkMinimumValidity() {
        // Selects the registrations whose ValidTill is at or before the fixed minimum date. For
        // each one found, the UPDATE sets ValidTill on every row of RegisterUser, so a single
        // matching row moves all rows to that date.
        long minimumValidity = getDateTimeMinimumValidation("01/07/2027");
        String androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("Select ValidFrom,ValidTill from RegisterUser WHERE ValidTill <= "+getDateTimeMinimumValidation("01/07/2027"), null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String CheckValidFrom = cursor.getString(0);
                String validityFrom = convertMilliToDate(CheckValidFrom);
                String CheckValidTill = cursor.getString(1);
                String validityTill = convertMilliToDate(CheckValidTill);

                db.execSQL("UPDATE RegisterUser SET ValidTill = " + getDateTimeMinimumValidation("01/07/2027") + ";");
            }
        }
        cursor.close();
    }
    private long currentGetDateTime(String dateText){
        // Parses a 12-hour month-first timestamp with an AM/PM marker. A parse failure leaves date
        // null, and getTime then throws.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");

        Date date = null;
        try {
            date = formatter.parse(dateText);
        }
        catch (ParseException e) {

        }
        return date.getTime();
    }
    public void getLoginDetailForDeveloperPurpose()
    {
        TextView tv = (TextView) findViewById(R.id.FlagIncorrectPassword);
        String androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        SimpleDateFormat formatter5 = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        String strDate5 = formatter5.format(new Date());
        // The current time is formatted and parsed back through a seconds-only pattern, so the
        // stamp loses its milliseconds (30.789 s becomes 30.000 s).
        long CurrentDateTimeStamp = currentGetDateTime(strDate5);
        String MobileNum = " ";
        final SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("Select MobileNum,ValidFrom,ValidTill from RegisterUser", null);
        if (c.getCount() > 0) {
            // Each row overwrites the application values, so with several registrations the last
            // row read wins. With no rows the values stay unchanged.
            while (c.moveToNext()) {
                MobileNum = c.getString(0);
                String validityFrom = c.getString(1);
                String validityTill = c.getString(2);

                ((MyApplication) this.getApplication()).setGlobalUserIDMobileNum(MobileNum);
                ((MyApplication) this.getApplication()).setGlobalUserIDValidFrom(validityFrom);
            }
        }


        c.close();
        db.close();
    }
    public void isValid(View v) {

        // Validity is adjusted and registration details are published to MyApplication before the
        // password check, so both happen even when the login fails.
        checkMinimumValidity();
        getLoginDetailForDeveloperPurpose();

        final SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("Select Password from RegisterUser", null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // Only the last row's password is kept when several rows exist. With no rows the
                // whole check is skipped and no message is shown.
                password = c.getString(0);
            }


            EditText etxt = (EditText) findViewById(R.id.EtLoginPassword);
            String p = etxt.getText().toString();
            // An exact, case-sensitive string match. password.toString() throws if the stored
            // value is NULL.
            if (p.equals(password.toString())) {
                ((MyApplication) this.getApplication()).setLogIn(true);
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity, and finish
                // drops the login screen so that Back cannot return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                TextView tv = (TextView) findViewById(R.id.FlagIncorrectPassword);
                tv.setText("Login Failed");
            }
        }
        c.close();
        db.close();
    }
}
