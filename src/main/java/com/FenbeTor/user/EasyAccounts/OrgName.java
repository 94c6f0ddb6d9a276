/*
 * Settings screen that shows the organisation name and a set of app-wide toggles, keeping each
 * toggle in two places: a flag on the MyApplication object and a table in the CustomerDB SQLite
 * database. onCreate first refreshes the SMS flag from the database, then fills the widgets from
 * the application flags, and only then attaches the switch listeners, so setting the first states
 * writes nothing. Each listener updates its flag and rewrites its table on every toggle. onClick
 * saves the name either to the default OrgName table or to the selected firm's row in Firms, and
 * the date picker fills the financial-period button through updateLabel.
 */
package com.FenbeTor.user.EasyAccounts;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrgName extends AppCompatActivity implements View.OnClickListener {

    Button buttonSubmitOrgName;
    Button buttonSwitchFirms;
    EditText editTextOrgName;
    Switch aSwitchColorCode;
    Switch aSwitchClassicView;
    Switch aSwitchSingleLineComments;
    Switch aSwitchSMS;
    Switch aSwitchFinancialPeriod;
    Button buttonSetCurrentFinancialPeriod;
    Button buttonOtherSettings;
    /**
     * Callback handed to the DatePickerDialog in onClick; it copies the picked day into myCalendar
     * and then refreshes the button label through updateLabel.
     */
    DatePickerDialog.OnDateSetListener date;
    /**
     * Holds the last picked date and seeds the picker's starting day, so reopening the picker
     * shows the previous choice instead of today.
     */
    private Calendar myCalendar;
    Switch aSwitchLiteMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_name);

        buttonSubmitOrgName = findViewById(R.id.btnSubmitOrgName);
        buttonSwitchFirms = findViewById(R.id.btnSwitchFirm);
        editTextOrgName = findViewById(R.id.etSetOrgName);
        aSwitchColorCode = findViewById(R.id.switchColorCode);
        aSwitchClassicView = findViewById(R.id.switchClassicView);
        buttonSetCurrentFinancialPeriod = findViewById(R.id.btnSetCurrentFinancialPeriod);
        aSwitchFinancialPeriod = findViewById(R.id.switchFinancialPeriod);
        aSwitchSingleLineComments = findViewById(R.id.switchSingleLineComments);
        aSwitchLiteMode = findViewById(R.id.switchLiteMode);
        aSwitchSMS = findViewById(R.id.switchSMS);
        buttonOtherSettings = findViewById(R.id.btnOtherSettings);

        // Runs before the SMS switch is set below, so the switch reflects the stored SMS row
        // rather than an older application flag; it also seeds that table with a 0 row when it is
        // empty.
        CheckSmsSettings();

        // An empty stored name leaves the field blank, showing whatever hint the layout gives it.
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty())
        {
            editTextOrgName.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
        }

        // The firm-switch button is only revealed for premium users; otherwise it keeps the
        // visibility set in the layout.
        if (((MyApplication) this.getApplication()).isGlobalPremiumUser())
        {
            buttonSwitchFirms.setVisibility(View.VISIBLE);
        }

        // All switches are set here before any listener is attached below, so these setChecked
        // calls raise no toasts and write nothing to the database.
        if (((MyApplication) this.getApplication()).isGlobalColorCodingEnabled())
        {
            aSwitchColorCode.setChecked(true);
        }
        else
        {
            aSwitchColorCode.setChecked(false);
        }
        if (((MyApplication) this.getApplication()).isGlobalClassicViewEnabled())
        {
            aSwitchClassicView.setChecked(true);
        }
        else
        {
            aSwitchClassicView.setChecked(false);
        }
        if (((MyApplication) this.getApplication()).isGlobalSingleLineComments())
        {
            aSwitchSingleLineComments.setChecked(true);
        }
        else
        {
            aSwitchSingleLineComments.setChecked(false);
        }
        if (((MyApplication) this.getApplication()).isGlobalLiteMode())
        {
            aSwitchLiteMode.setChecked(true);
        }
        else
        {
            aSwitchLiteMode.setChecked(false);
        }
        if (((MyApplication) this.getApplication()).isGlobalSMS())
        {
            aSwitchSMS.setChecked(true);
        }
        else
        {
            aSwitchSMS.setChecked(false);
        }
        // Both branches put the stored start date on the button, so the date stays visible while
        // folding is off and is reused as-is if the switch is turned back on.
        if (((MyApplication) this.getApplication()).isGlobalFinancialPeriodFolding())
        {
            aSwitchFinancialPeriod.setChecked(true);
            buttonSetCurrentFinancialPeriod.setText(((MyApplication) this.getApplication()).getGlobalFinancialPeriodStartDate());
        }
        else
        {
            aSwitchFinancialPeriod.setChecked(false);
            buttonSetCurrentFinancialPeriod.setText(((MyApplication) this.getApplication()).getGlobalFinancialPeriodStartDate());
        }
        // Every switch listener follows this pattern: toast, update the MyApplication flag, create
        // the table if needed, then overwrite the flag column with 1 or 0. The UPDATE has no WHERE
        // clause, so it rewrites every row, and on a table with no rows it changes nothing.
        aSwitchColorCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Toast.makeText(OrgName.this, "Color Coding Enabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalColorCodingEnabled(true);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS ColorCoding(isColorCoded INTEGER);");
                    myDB.execSQL("UPDATE ColorCoding SET isColorCoded = '1';");
                    myDB.close();
                }
                else {
                    Toast.makeText(OrgName.this, "Color Coding Disabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalColorCodingEnabled(false);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS ColorCoding(isColorCoded INTEGER);");
                    myDB.execSQL("UPDATE ColorCoding SET isColorCoded = '0';");
                    myDB.close();
                }
            }
        });
        aSwitchClassicView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Toast.makeText(OrgName.this, "Classic View Enabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalClassicViewEnabled(true);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS ClassicView(isClassicView INTEGER);");
                    myDB.execSQL("UPDATE ClassicView SET isClassicView = '1';");
                    myDB.close();
                }
                else {
                    Toast.makeText(OrgName.this, "Classic View Disabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalClassicViewEnabled(false);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS ClassicView(isClassicView INTEGER);");
                    myDB.execSQL("UPDATE ClassicView SET isClassicView = '0';");
                    myDB.close();
                }
            }
        });
        // Enabling folding takes the start date from the button text, which is either the loaded
        // value or the dd/MM/yyyy string from updateLabel, and stores it with the flag; disabling
        // only clears the flag and leaves the stored start date untouched.
        aSwitchFinancialPeriod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Toast.makeText(OrgName.this, "Financial Period Folding Enabled!", Toast.LENGTH_SHORT).show();
                    String startDate = buttonSetCurrentFinancialPeriod.getText().toString();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalFinancialPeriodFolding(true);
                    ((MyApplication) OrgName.this.getApplication()).setGlobalFinancialPeriodStartDate(startDate);
                    String STMT = "UPDATE FinancialFolding SET isFinancialFolding = '1', FinancialPeriodStart = '" + startDate +"';";
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS FinancialFolding(FinancialPeriodStart TEXT, isFinancialFolding INTEGER);");
                    myDB.execSQL(STMT);
                    myDB.close();
                    // Second toast echoes the start date that was just saved.
                    Toast.makeText(OrgName.this, startDate, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(OrgName.this, "Financial Period Folding Disabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalFinancialPeriodFolding(false);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS FinancialFolding(FinancialPeriodStart TEXT, isFinancialFolding INTEGER);");
                    myDB.execSQL("UPDATE FinancialFolding SET isFinancialFolding = '0';");
                    myDB.close();
                }
            }
        });
        aSwitchSingleLineComments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Toast.makeText(OrgName.this, "Single Line Comments Enabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalSingleLineComments(true);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS SingleLineComments(isSingleLine INTEGER);");
                    myDB.execSQL("UPDATE SingleLineComments SET isSingleLine = '1';");
                    myDB.close();
                }
                else {
                    Toast.makeText(OrgName.this, "Single Line Comments Disabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalSingleLineComments(false);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS SingleLineComments(isSingleLine INTEGER);");
                    myDB.execSQL("UPDATE SingleLineComments SET isSingleLine = '0';");
                    myDB.close();
                }
            }
        });
        aSwitchLiteMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Toast.makeText(OrgName.this, "Lite Mode Enabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalLiteMode(true);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS LiteMode(isLiteMode INTEGER);");
                    myDB.execSQL("UPDATE LiteMode SET isLiteMode = '1';");
                    myDB.close();
                }
                else {
                    Toast.makeText(OrgName.this, "Lite Mode  Disabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalLiteMode(false);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS LiteMode(isLiteMode INTEGER);");
                    myDB.execSQL("UPDATE LiteMode SET isLiteMode = '0';");
                    myDB.close();
                }
            }
        });

        // CheckSmsSettings seeds SMSMode with a row when it is empty, so this UPDATE normally has
        // a row to change.
        aSwitchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Toast.makeText(OrgName.this, "Message Setting Enabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalSMS(true);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
                    myDB.execSQL("UPDATE SMSMode SET isSMSMode = '1';");
                    myDB.close();
                }
                else {
                    Toast.makeText(OrgName.this, "Message Setting  Disabled!", Toast.LENGTH_SHORT).show();
                    ((MyApplication) OrgName.this.getApplication()).setGlobalSMS(false);
                    SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
                    myDB.execSQL("UPDATE SMSMode SET isSMSMode = '0';");
                    myDB.close();
                }
            }
        });

        myCalendar = Calendar.getInstance();

        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months count from 0, the same as Calendar.MONTH, so monthOfYear is
                // stored unchanged.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        // All four buttons share onClick, which tells them apart by comparing the clicked view
        // with each field.
        buttonSubmitOrgName.setOnClickListener(this);
        buttonSwitchFirms.setOnClickListener(this);
        buttonSetCurrentFinancialPeriod.setOnClickListener(this);
        buttonOtherSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == buttonSubmitOrgName)
        {
            // Trimmed, so a name made only of spaces becomes empty and is reported as removed.
            String orgName = editTextOrgName.getText().toString().trim();

            // Firm id 0 means the default firm, whose name lives in the OrgName table; any other
            // id selects a row in Firms whose FirmDisplayName is updated instead.
            if (((MyApplication) OrgName.this.getApplication()).getGlobalFirmIDSelected() == 0)
            {
                SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                Cursor cursor = myDB.rawQuery("Select OrgNameCol from OrgName", null);

                // An existing row is overwritten and a row is inserted only when the table is
                // empty, so this screen never adds a second name.
                if (cursor.getCount() > 0)
                {
                    // Single quotes are doubled to fit inside the SQL string literal, so Joe's is
                    // written as 'Joe''s'.
                    String STMT = "UPDATE OrgName SET OrgNameCol = '" + orgName.replaceAll("'", "''") +"';";
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS OrgName(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, OrgNameCol VARCHAR);");
                    myDB.execSQL(STMT);
                    myDB.close();
                }
                else {
                    String STMT = "INSERT INTO OrgName (OrgNameCol) VALUES('"+ orgName.replaceAll("'", "''") +"');";
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS OrgName(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, OrgNameCol VARCHAR);");
                    myDB.execSQL(STMT);
                    myDB.close();
                }
                cursor.close();
            }
            else
            {
                SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                myDB.execSQL("CREATE TABLE IF NOT EXISTS Firms(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, FirmName TEXT,FirmDisplayName TEXT);");
                // The selected firm id is appended as a bare number, e.g. id 3 gives WHERE Id = 3.
                myDB.execSQL("UPDATE Firms SET FirmDisplayName = '" + orgName.replaceAll("'", "''") + "' WHERE Id = "+ ((MyApplication) OrgName.this.getApplication()).getGlobalFirmIDSelected() +";");
                myDB.close();
            }

            ((MyApplication) OrgName.this.getApplication()).setGlobalFirmName(orgName);

            if (!orgName.isEmpty())
            {
                Toast.makeText(OrgName.this, "Name Set : " + orgName, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(OrgName.this, "Name Removed.", Toast.LENGTH_SHORT).show();
            }

            // Starts MainActivity and finishes this screen, so it does not remain on the back
            // stack.
            startActivity(new Intent(OrgName.this, MainActivity.class));
            finish();
        }
        else if (view == buttonSwitchFirms)
        {
            startActivity(new Intent(OrgName.this, ListFirmsActivity.class));
        }
        else if (view == buttonSetCurrentFinancialPeriod)
        {
            // The picker opens on myCalendar's date, which is the current day at first and the
            // last picked day after that.
            new DatePickerDialog(OrgName.this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        }
        if (view == buttonOtherSettings) {
            startActivity(new Intent(OrgName.this, AppSettingsActivity.class));
        }
    }
    @Override
    public void onBackPressed() {
        // Back behaves like a save without saving: it opens MainActivity and closes this screen.
        startActivity(new Intent(OrgName.this, MainActivity.class));
        finish();
    }
    /**
     * Shows the picked date as two-digit day, two-digit month and four-digit year using English
     * digits, e.g. dayOfMonth 5 with monthOfYear 0 gives 05/01 followed by the year. Unchecking
     * the financial switch afterwards means only turning it on again stores the new start date; if
     * it was on, this uncheck runs the disable path and its database write.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        buttonSetCurrentFinancialPeriod.setText(sdf.format(myCalendar.getTime()));
        aSwitchFinancialPeriod.setChecked(false);
    }
    /**
     * Turns a dd/MM/yyyy string into milliseconds since the epoch, read in the device's default
     * time zone.
     */
    private long getDateTime(String dateValue) {
        SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
        Date dateDue = null;
        try {
            dateDue = dfDate.parse(dateValue);
        } catch (ParseException ignored) {
        }
        return dateDue.getTime();
    }

    /**
     * Loads the SMS flag from the first SMSMode row into MyApplication: a stored 1 enables it, any
     * other value disables it. With no row it disables the flag and inserts a 0 row, so the SMS
     * switch listener's UPDATE later finds a row to change.
     */
    public void CheckSmsSettings() {
        SQLiteDatabase myDB = OrgName.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        myDB.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
        Cursor cursor1 = myDB.rawQuery("Select isSMSMode from SMSMode", null);

        if (cursor1.getCount() > 0)
        {
            cursor1.moveToFirst();
            if (cursor1.getInt(0) == 1) {
                ((MyApplication) this.getApplication()).setGlobalSMS(true);
            } else {
                ((MyApplication) this.getApplication()).setGlobalSMS(false);
            }
        } else {
            ((MyApplication) this.getApplication()).setGlobalSMS(false);
            myDB.execSQL("CREATE TABLE IF NOT EXISTS SMSMode(isSMSMode INTEGER);");
            myDB.execSQL("INSERT INTO SMSMode (isSMSMode) VALUES('0');");
            myDB.close();
        }
        cursor1.close();
        myDB.close();
    }
}
