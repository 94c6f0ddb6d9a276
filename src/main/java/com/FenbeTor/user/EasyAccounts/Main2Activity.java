/*
 * Shows one customer's ledger: it looks up the customer named in the "Name" extra, totals their
 * credits and debits, and lists every transaction in a table with monthly subtotals and
 * carried-forward balances. All data lives in the CustomerDB SQLite database, in the base tables
 * when MyApplication's selected firm id is 0 and in tables with that id appended otherwise.
 * onCreate runs manageDatabase, manageBalance and GridView in that order, filling fields (contact,
 * location, credit and debit totals) that the menu actions, the CSV export and the balance labels
 * read later. Rows can be ticked to collect timestamps for deletion, long-pressed to edit, or
 * narrowed to a date range. The table can be exported as a PDF, a CSV or a shared JPEG once
 * storage permission is granted.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen state is kept in plain fields and nothing is written to a saved-instance bundle, so every
 * field is rebuilt by onCreate and by the refresh methods below whenever the activity is created
 * again.
 */
public class Main2Activity extends AppCompatActivity {
    LinearLayout linearLayoutMain2;
    LinearLayout linearLayoutFilters;
    TextView DuplicateBalance;
    /**
     * Customer name taken from the launching intent; it keys every query here and is forwarded as
     * the "Name" extra to the screens opened from here, except the related-customers list, which
     * gets village instead.
     */
    String crCustomerName = null;
    /**
     * Starts empty rather than null, so dialling before manageDatabase finds a customer row opens
     * the dialer with just "tel:".
     */
    String globalContactNumber = "";
    String globalLocation = null;
    /**
     * Holds the same Gov column value as globalLocation; it is sent as the "Name" extra to
     * DisplayMessageActivity to list related customers.
     */
    String village = null;
    /**
     * File name of the most recent screenshot, or null when the capture failed;
     * shareImageWatsappMethod checks it before building the share intent.
     */
    String tempImage=null;
    /**
     * Timestamps of the ticked rows, read from each row's IdTimeStamp text. GridView clears the
     * list because it rebuilds every row unticked, and deleteTransactionMethod turns it into a
     * DELETE ... IN list.
     */
    List<String> TrIds =new ArrayList<String>();
    TextView textViewOrgNameMain2;
    FloatingActionButton floatingActionButtonAttachments;
    private TableLayout tableLayout;
    private TableLayout tableLayoutHeader;
    TextToSpeech tts;
    boolean isStartDateFilled=false;
    boolean isEndDateFilled=false;
    /**
     * Request codes send the permission result back to the action that asked for it: 1 resumes the
     * PDF export, 2 the CSV export and 3 the image share.
     */
    protected static final int WRITE_REQUEST_CODE = 1;
    protected static final int WRITE_REQUEST_CODE2 = 2;
    protected static final int WRITE_REQUEST_CODE3 = 3;
    /**
     * Credit and debit sums over all of the customer's transactions, set by manageBalance.
     * ExportCSV reads them for its balance and total rows, so the CSV totals ignore any date
     * filter.
     */
    int GlobalCrbalance=0;
    int GlobalDrbalance=0;
    /**
     * "MMM yyyy" label of the row GridView added last; an empty value marks that no data row has
     * been added yet, which is how the first row is recognised.
     */
    String LastEntryListedForMonth="";
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The launching intent must carry a "Name" extra; that name identifies the customer for
        // the whole screen.
        Bundle extras = getIntent().getExtras();
        String crName = extras.getString("Name");
        crCustomerName=crName;

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitle("");
        linearLayoutMain2=(LinearLayout)findViewById(R.id.linearLayoutMain2);
        linearLayoutFilters=(LinearLayout)findViewById(R.id.llFilters);
        DuplicateBalance=(TextView)findViewById(R.id.TvBalanceDuplicate);
        textViewOrgNameMain2=(TextView)findViewById(R.id.tvOrgHeaderMain2);
        floatingActionButtonAttachments = (FloatingActionButton) findViewById(R.id.fabAttachments);
        // At 0.65 alpha the attachments button lets the table rows under it show through.
        floatingActionButtonAttachments.setAlpha(0.65f);
        floatingActionButtonAttachments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this, AttachmentViewActivity.class);
                intent.putExtra("Name", crCustomerName);
                startActivity(intent);
            }
        });
        // The firm header shows only when a firm name is set; otherwise it is removed from the
        // layout with GONE so it takes no space.
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()){
            textViewOrgNameMain2.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
        }
        else
        {
            textViewOrgNameMain2.setVisibility(View.GONE);
        }

        TextView tvCustomerName = (TextView)findViewById(R.id.customerName);

        tvCustomerName.setText("Name : "+crName);
        // These run before GridView so location, contact and the global totals are already filled
        // when any menu action or export reads them.
        manageDatabase(crName);
        manageBalance(crName);
        // With financial-period folding on, the start-date button is preset to the period start
        // and the table opens filtered from that date, using whatever text the end-date button
        // already holds; the filter panel stays hidden.
        if (((MyApplication) this.getApplication()).isGlobalFinancialPeriodFolding())
        {
            Button btFrom =(Button)findViewById(R.id.imageButton4);
            btFrom.setText(((MyApplication) this.getApplication()).getGlobalFinancialPeriodStartDate());
            GridView(crName,true);
            linearLayoutFilters.setVisibility(View.GONE);
        }
        else {
            GridView(crName,false);
        }

        mAdView = (AdView)findViewById(R.id.adView);
        if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            // addTestDevice marks requests from the device whose id is stored in the test_device
            // string resource as test requests.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(this.getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }
        else
        {
            // INVISIBLE alone would still reserve the banner's space, so the height is also cut to
            // 1 pixel to give that room back to the content.
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled menu id returns true to consume the click; any other id falls through to
        // the superclass.
        switch (id){
            case R.id.AddTransactionMenu:
                Intent intent = new Intent(this, CreditMoney.class);
                intent.putExtra("Name", crCustomerName);
                startActivity(intent);
                return true;

            case R.id.EditMenu:
                // Location and phone come from manageDatabase and stay null or empty if no
                // customer row matched.
                Intent edit = new Intent(this, UpdateAccountDetails.class);
                edit.putExtra("Name",crCustomerName);
                edit.putExtra("Location",globalLocation);
                edit.putExtra("PhoneNumber",globalContactNumber);
                startActivity(edit);
                return true;

            case R.id.MakeACallMenu:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                String dummy = "tel:"+globalContactNumber;
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dummy)));
                return true;

            case R.id.InterestMenu:
                Intent dummy1 = new Intent(this, InterestCalculation.class);
                dummy1.putExtra("Name", crCustomerName);
                startActivity(dummy1);
                return true;

            case R.id.ReceiptVoucher:
                // The menu entry only points the user to the long-press action, which opens
                // EditTransaction for that row.
                Toast.makeText(this, "Please Long Press On Any Transaction for this Option.", Toast.LENGTH_LONG).show();
                return true;

            case R.id.AddReminder:
                Intent dummy2 = new Intent(this,CreateReminderActivity.class);
                dummy2.putExtra("Name", crCustomerName);
                startActivity(dummy2);
                return true;

            case R.id.ExportPdfMenu:
                try {
                    // Without storage permission, both branches show the same toast and request
                    // permission with code 1; onRequestPermissionsResult then runs the export if
                    // access is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);

                        } else {
                            Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);

                        }
                    }
                    else {
                        ExportAsPDF();
                    }

                }catch (IOException e){
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.ExportCsvMenu:
                // Same permission flow as the PDF export, using code 2 so the result resumes
                // ExportCSV.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.",   Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE2);

                    } else {
                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.",   Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE2);

                    }
                }
                else {
                    ExportCSV();
                }

                return true;

            case R.id.AddReminder2:
                Intent reminderToActivity = new Intent(this,CreateReminderActivity.class);
                reminderToActivity.putExtra("Name", crCustomerName);
                startActivity(reminderToActivity);
                return true;
            case R.id.FilterMenu:
                // Only reveals the date-filter panel; the filtering itself runs when the panel's
                // button calls filterGridView.
                linearLayoutFilters.setVisibility(View.VISIBLE);
                return true;
            case R.id.RelatedCustomersMenu:
                Intent RelatedActivity = new Intent(Main2Activity.this, DisplayMessageActivity.class);
                // Passes the customer's location, not a name, so the list screen shows customers
                // from the same place.
                RelatedActivity.putExtra("Name", village);
                startActivity(RelatedActivity);
                return true;
            case R.id.ShareMenu:
                // Same permission flow, with code 3 so the result resumes the image share.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.",   Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE3);

                    } else {
                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.",   Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE3);

                    }
                }
                else {
                    shareImageWatsappMethod();
                }

                return true;
            case R.id.OtherDetails:
                Intent intentAccountsDetail = new Intent(Main2Activity.this, OtherAcDetailsViewActivity.class);
                intentAccountsDetail.putExtra("Name", crCustomerName);
                startActivity(intentAccountsDetail);
                // finish() removes this ledger from the back stack, so leaving the details screen
                // does not return to it.
                finish();
                return true;

            case R.id.DeleteTransactionMenu:
                // Deletes the rows ticked in the table; with none ticked it only shows a toast.
                deleteTransactionMethod();
                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code resumes the action that asked for storage access; only the first result is
        // checked because each request asks for a single permission.
        switch (requestCode)
        {
            case WRITE_REQUEST_CODE:
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                try {
                    ExportAsPDF();
                }catch (IOException e){
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
            else
            {
                // permission denied
                Toast.makeText(getApplicationContext(), "File can not be exported.",   Toast.LENGTH_LONG).show();
            }
            return;
            case WRITE_REQUEST_CODE2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    ExportCSV();

                }
                else
                {
                    // permission denied
                    Toast.makeText(getApplicationContext(), "File can not be exported.",   Toast.LENGTH_LONG).show();
                }
                return;
            // This last case has no return, but it is the final branch of the switch, so control
            // leaves the method the same way.
            case WRITE_REQUEST_CODE3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    shareImageWatsappMethod();

                }
                else
                {
                    // permission denied
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!",   Toast.LENGTH_LONG).show();
                }


        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is replaced: the setting picks which list screen to open, and this
        // activity is finished so it is not stacked under it.
        if (CheckShowBalanceSetting()){
            startActivity(new Intent(this, AccountsListViewActivity.class));
            finish();
        }
        else {
            startActivity(new Intent(this, DisplayMessageActivity.class));
            finish();
        }

    }

    /**
     * Returns true only when the first row of ShowBalanceRecycler holds 1. If the table is empty
     * it is seeded with 0 and false is returned, so the first call on a fresh database always
     * gives false.
     */
    public boolean CheckShowBalanceSetting(){
        boolean isActive = false;
        SQLiteDatabase myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        // CREATE IF NOT EXISTS lets the query below run on a fresh database that has never had
        // this table.
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        final Cursor c=myDatabase.rawQuery("Select isActive from ShowBalanceRecycler",null);
        if(c.getCount()>0)
        {

            // Only the first row is read, even if more rows exist.
            c.moveToFirst();


            if (c.getInt(0)==1)
            {
                isActive = true;
            }
            else {
                isActive = false;
            }
            c.close();
            myDatabase.close();
            return isActive;
        }
        else
        {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
            // The text '0' is stored as the integer 0 by the column's INTEGER affinity, so later
            // calls read 0 and return false until the value is changed elsewhere.
            myDatabase.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES('0');");
            c.close();
            myDatabase.close();
            return false;
        }

    }
    /**
     * Reads the customer's location and phone into the labels and fields; if no row matches, the
     * labels and fields keep their previous values.
     */
    public void manageDatabase(String selectedCustomer){
        SQLiteDatabase myDatabase=openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);
        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0){
        // Single quotes in the name are doubled so the SQL literal stays closed; a name like a'b
        // is sent as 'a''b'.
        Cursor c=myDatabase.rawQuery("Select Username,Gov,PhoneNumber from Customers Where Username ='"+selectedCustomer.replaceAll("'", "''")+"';",null);
        if (c.getCount()>0){
            c.moveToFirst();
            String nameCheck=c.getString(0);
            String location=c.getString(1);
            String contactNumber=c.getString(2);
            // village and globalLocation both take the Gov column, so the related-customers list
            // and the edit screen get the same value.
            village=location;

            TextView textViewLocation = (TextView)findViewById(R.id.Gov);
            TextView textViewContactNumber = (TextView)findViewById(R.id.phoneNumber);
            TextView heading = (TextView)findViewById(R.id.TransactionHistory);
            globalContactNumber=contactNumber;
            globalLocation=location;
            textViewLocation.setText("Location : "+location);
            textViewContactNumber.setText("Contact Number : "+contactNumber);
        }
            c.close();
        }
        else
        {
            // With a firm selected, the id is appended to the table name; firm 3 reads Customers3.
            Cursor c=myDatabase.rawQuery("Select Username,Gov,PhoneNumber from Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='"+selectedCustomer.replaceAll("'", "''")+"';",null);
            if (c.getCount()>0){
                c.moveToFirst();
                String nameCheck=c.getString(0);
                String location=c.getString(1);
                String contactNumber=c.getString(2);
                village=location;

                TextView textViewLocation = (TextView)findViewById(R.id.Gov);
                TextView textViewContactNumber = (TextView)findViewById(R.id.phoneNumber);
                TextView heading = (TextView)findViewById(R.id.TransactionHistory);
                globalContactNumber=contactNumber;
                globalLocation=location;
                textViewLocation.setText("Location : "+location);
                textViewContactNumber.setText("Contact Number : "+contactNumber);
            }
            c.close();
        }
        myDatabase.close();

    }
    /**
     * Gets credits (CrDr = 1) and debits (CrDr = 2) with two SUM queries and shows credit minus
     * debit; credits 1500 and debits 400 give "Total Balance : 1500 -400 = 1100".
     */
    public void manageBalance(String selectedName){
        TextView textViewTotalBalance = (TextView)findViewById(R.id.TvBalance);
        SQLiteDatabase myDatabaseAccountBalance = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {
            // The table is created if absent so a customer with no transactions yet still gets a
            // result; a zero total then shows as a zero balance.
            myDatabaseAccountBalance.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            Cursor getBalanceCR = myDatabaseAccountBalance.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='" + selectedName.replaceAll("'", "''") + "' AND CrDr = 1", null);
            getBalanceCR.moveToFirst();
            Integer balanceCredit = getBalanceCR.getInt(0);
            getBalanceCR.close();
            Cursor getBalanceDR = myDatabaseAccountBalance.rawQuery("Select SUM(Amount) from CreditDebitMoney Where Username ='" + selectedName.replaceAll("'", "''") + "' AND CrDr = 2", null);
            getBalanceDR.moveToFirst();
            Integer balanceDebit = getBalanceDR.getInt(0);
            getBalanceDR.close();
            Integer balance = 0;
            balance = balanceCredit - balanceDebit;
            // Stored for ExportCSV, which writes these sums as its balance and total rows.
            GlobalCrbalance = balanceCredit;
            GlobalDrbalance = balanceDebit;
            textViewTotalBalance.setText("Total Balance : " + balanceCredit.toString() + " -" + balanceDebit.toString() + " = " + balance.toString());
            // The second label gets the same text; a filtered GridView later replaces it with the
            // closing balance.
            DuplicateBalance.setText("Total Balance : " + balanceCredit.toString() + " -" + balanceDebit.toString() + " = " + balance.toString());
        }
        else
        {
            // With a firm selected, the id is appended to the table name, as in manageDatabase.
            myDatabaseAccountBalance.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            Cursor getBalanceCR = myDatabaseAccountBalance.rawQuery("Select SUM(Amount) from CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='" + selectedName.replaceAll("'", "''") + "' AND CrDr = 1", null);
            getBalanceCR.moveToFirst();
            Integer balanceCredit = getBalanceCR.getInt(0);
            getBalanceCR.close();
            Cursor getBalanceDR = myDatabaseAccountBalance.rawQuery("Select SUM(Amount) from CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='" + selectedName.replaceAll("'", "''") + "' AND CrDr = 2", null);
            getBalanceDR.moveToFirst();
            Integer balanceDebit = getBalanceDR.getInt(0);
            getBalanceDR.close();
            Integer balance = 0;
            balance = balanceCredit - balanceDebit;
            GlobalCrbalance = balanceCredit;
            GlobalDrbalance = balanceDebit;
            textViewTotalBalance.setText("Total Balance : " + balanceCredit.toString() + " -" + balanceDebit.toString() + " = " + balance.toString());
            DuplicateBalance.setText("Total Balance : " + balanceCredit.toString() + " -" + balanceDebit.toString() + " = " + balance.toString());
        }
        myDatabaseAccountBalance.close();
    }
    /**
     * Has the View parameter that a layout click handler needs, and does the same as the
     * add-transaction menu item.
     */
    public void AddMoney(View view) {
        Intent intent = new Intent(this, CreditMoney.class);
        intent.putExtra("Name", crCustomerName);
        startActivity(intent);
    }



    /**
     * Layout click handler with the same effect as the interest menu item.
     */
    public void redirectInterestCalculation(View view) {        //Start of Interest Calculation Redirect
        Intent dummy = new Intent(this, InterestCalculation.class);
        dummy.putExtra("Name", crCustomerName);
        startActivity(dummy);
    }

    /**
     * Layout click handler with the same effect as the related-customers menu item, keyed by
     * village.
     */
    public void relatedGiraak(View view) {
        Intent intent = new Intent(this, DisplayMessageActivity.class);
        intent.putExtra("Name", village);
        startActivity(intent);
    }

    /**
     * TimeDate is stored as epoch milliseconds in text form; it is formatted in the device's
     * default time zone, so local midnight of 5 March 2024 gives "05/03/2024". Non-numeric text
     * makes Long.parseLong throw NumberFormatException.
     */
    public String convertMilliToDate(String millisecond){
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        long mili =Long.parseLong(millisecond);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(mili);
        String date=dateFormat.format(calendar.getTime());
        return date;
    }
    public String convertMilliToDateMonthYear(String millisecond){
        // Produces a month label such as "Mar 2024" in the default locale; GridView compares these
        // labels to spot where one month ends and the next begins.
        DateFormat dateFormat = new SimpleDateFormat("MMM yyyy");
        long mili =Long.parseLong(millisecond);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(mili);
        String date=dateFormat.format(calendar.getTime());
        return date;
    }
    /**
     * Turns a "dd/MM/yyyy" button text into epoch milliseconds at local midnight. Lenient parsing
     * also accepts the unpadded "5/3/2024" that showDate writes, reading it as 5 March 2024.
     */
    private long getDateTime(String fDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(fDate);
        } catch (ParseException e) {

        }
        long timestamp = date.getTime();
        return timestamp;
    }


    /**
     * Redraws the table limited to the dates on the two buttons; the total-balance label is not
     * recomputed, but the closing balance replaces the duplicate label.
     */
    public void filterGridView(View view) {
        GridView(crCustomerName,true);
    }

    /**
     * Goes back to the full, unfiltered list, recomputes both balance labels and hides the filter
     * panel again.
     */
    public void refreshGridView(View view) {
        GridView(crCustomerName,false);
        manageBalance(crCustomerName);
        linearLayoutFilters.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the transaction table from the database. Rows arrive ordered by TimeDate; each new
     * month gets a header with the previous month's totals and the balance carried in. A running
     * balance is kept for the closing figure. Filtered calls also open with the balance from
     * before the start date.
     */
    public void GridView(String selectedName, boolean isFilterRequest) {
        // Both are reset because every row view is recreated, unticked, and month grouping has to
        // start fresh.
        LastEntryListedForMonth="";
        TrIds.clear();
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        tableLayoutHeader = (TableLayout) findViewById(R.id.TbHeader);
        tableLayout.removeAllViews();
        // v1 is a one-pixel black divider placed under the header row; each data row gets its own
        // divider below.
        View v1 = new View(this);
        v1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
        v1.setBackgroundColor(Color.BLACK);
        SQLiteDatabase myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
            Cursor resultSet;
        String query;
        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0){
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
             // Ordering by TimeDate is required: month grouping and the running balance assume
             // rows come in date order.
             query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='" + selectedName.replaceAll("'", "''") + "' ORDER BY TimeDate";
        }else
        {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
             query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='" + selectedName.replaceAll("'", "''") + "' ORDER BY TimeDate";
        }

        // The filter replaces the query with inclusive bounds taken from the two button texts,
        // each read as local midnight by getDateTime.
        if (isFilterRequest) {
            Button txtFromDate = (Button) findViewById(R.id.imageButton4);
            Button txtEndDate = (Button) findViewById(R.id.imageButton5);
            Long timeStampFrom = getDateTime(txtFromDate.getText().toString());
            Long timeStampTo = getDateTime(txtEndDate.getText().toString());
            if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {
                query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='" + selectedName.replaceAll("'", "''") + "' AND TimeDate >= " + timeStampFrom + " AND TimeDate <= " + timeStampTo + " ORDER BY TimeDate";
            }
            else
            {
                query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='" + selectedName.replaceAll("'", "''") + "' AND TimeDate >= " + timeStampFrom + " AND TimeDate <= " + timeStampTo + " ORDER BY TimeDate";
            }
            tableLayout.removeAllViews();
        }
        TextView textViewTransHistory=(TextView)findViewById(R.id.TransactionHistory);
            resultSet = myDatabase.rawQuery(query, null);


        // The header row is added only when there are results, so an empty result leaves the table
        // blank and the balance label unchanged.
        if(resultSet.getCount()>0) {
            // The header reuses the data-row layout so its columns line up with the data; its
            // month-header, closing and spacer views are hidden.
            View tableRow_dummy = LayoutInflater.from(Main2Activity.this).inflate(R.layout.table_item, null, false);
            TextView Tid = (TextView) tableRow_dummy.findViewById(R.id.IdTransaction);
            TextView TCmt = (TextView) tableRow_dummy.findViewById(R.id.IdComment);
            TextView TTimeStamp = (TextView) tableRow_dummy.findViewById(R.id.IdTimeStamp);
            TextView TCr = (TextView) tableRow_dummy.findViewById(R.id.IdCredit);
            TextView TDr = (TextView) tableRow_dummy.findViewById(R.id.IdDebit);
            TextView TDate = (TextView) tableRow_dummy.findViewById(R.id.IdDate);
            LinearLayout linearLayoutSH = (LinearLayout)tableRow_dummy.findViewById(R.id.llSectionHeader);
            LinearLayout linearLayoutClosingH = (LinearLayout)tableRow_dummy.findViewById(R.id.llSectionHeaderClosing);
            TextView tvDummyStep = (TextView)tableRow_dummy.findViewById(R.id.tvDummyStep);
            Tid.setText("Id");
            TTimeStamp.setText("TimeStamp");
            TDate.setText("Date");
            TCmt.setText("Details");
            TCr.setText("Credit");
            TDr.setText("Debit");
            linearLayoutSH.setVisibility(View.GONE);
            linearLayoutClosingH.setVisibility(View.GONE);
            tvDummyStep.setVisibility(View.GONE);
            tableLayout.addView(tableRow_dummy);
            tableLayout.addView(v1);
            // totalCr and totalDr are month-to-date sums that restart from the carried balance at
            // each new month; balance runs across the whole list.
            int totalCr,totalDr,balance;
            totalCr =0;
            totalDr =0;
            balance =0;

            while (resultSet.moveToNext()) {

                View aView = new View(this);
                aView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                aView.setBackgroundColor(Color.BLACK);
                // Column indexes follow the SELECT list: 0 rowid, 2 Amount, 3 TimeDate, 4 CrDr, 5
                // Comment, 6 TimeStamp.
                Integer TrId = resultSet.getInt(0);
                Integer TrAmount = resultSet.getInt(2);
                String TrTime=convertMilliToDate(resultSet.getString(3));
                Integer CrDr= resultSet.getInt(4);
                final String Comment = resultSet.getString(5);
                final String TrTimeStamp = resultSet.getString(6);
                String TrTimeCompare=convertMilliToDateMonthYear(resultSet.getString(3));
                View tableRow = LayoutInflater.from(Main2Activity.this).inflate(R.layout.table_item, null, false);
                // Ticking a row highlights it and adds its timestamp to TrIds; unticking restores
                // its colour and removes one matching entry.
                final CheckBox checker = (CheckBox)tableRow.findViewById(R.id.checkBox);

                checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The timestamp is read from the row's own IdTimeStamp text, which is set
                        // to TrTimeStamp further down.
                        TextView rowTimeStl = (TextView) tableRow.findViewById(R.id.IdTimeStamp);
                        // Row selected: highlight it and remember its timestamp
                        if(isChecked) {

                                // The green highlight replaces any colour-coding background while
                                // the row is ticked.
                                tableRow.setBackgroundColor(Color.parseColor("#00EE00"));

                            TrIds.add(rowTimeStl.getText().toString());
                        } else {
                            // Row deselected: restore its colour and forget its timestamp

                            if (((MyApplication)Main2Activity.this.getApplication()).isGlobalColorCodingEnabled()) {
                                if (CrDr == 1) {
                                    tableRow.setBackgroundColor(getResources().getColor(R.color.colorGreenColorCoding));
                                } else {
                                    tableRow.setBackgroundColor(getResources().getColor(R.color.colorRedColorCoding));
                                }
                            }
                            else {
                                tableRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                            // indexOf finds the first match, so only one occurrence of the
                            // timestamp is removed.
                            TrIds.remove(TrIds.indexOf(rowTimeStl.getText().toString()));
                        }
                    }
                });

                    TextView aText = (TextView) tableRow.findViewById(R.id.IdTransaction);
                    TextView aText1 = (TextView) tableRow.findViewById(R.id.IdTimeStamp);
                    TextView aText2 = (TextView) tableRow.findViewById(R.id.IdComment);
                    TextView aText3 = (TextView) tableRow.findViewById(R.id.IdCredit);
                    TextView aText4 = (TextView) tableRow.findViewById(R.id.IdDebit);

                    TextView aText6 = (TextView) tableRow.findViewById(R.id.IdDate);
                    LinearLayout linearLayoutSH1 = (LinearLayout)tableRow.findViewById(R.id.llSectionHeader);
                    TextView tvSH = (TextView)tableRow.findViewById(R.id.tvTableItemSectionHeader);

                // Every data row carries hidden views for a month header, the previous month's
                // closing totals and the opening balance, shown only when that row starts a new
                // month.
                TextView tvLocalBalance = (TextView)tableRow.findViewById(R.id.tvLocalBalance);
                TextView tvLocalBalanceCr = (TextView)tableRow.findViewById(R.id.tvLocalBalanceCr);
                TextView tvLocalBalanceDr = (TextView)tableRow.findViewById(R.id.tvLocalBalanceDr);
                LinearLayout linearLayoutSHCLosing = (LinearLayout)tableRow.findViewById(R.id.llSectionHeaderClosing);
                TextView tvSHClosing =(TextView)tableRow.findViewById(R.id.tvTableItemSectionHeaderClosing);
                TextView tvLocalBalanceClosing = (TextView)tableRow.findViewById(R.id.tvLocalBalanceClosing);
                TextView tvLocalBalanceCrClosing = (TextView)tableRow.findViewById(R.id.tvLocalBalanceCrClosing);
                TextView tvLocalBalanceDrClosing = (TextView)tableRow.findViewById(R.id.tvLocalBalanceDrClosing);
                TextView tvDummyStepRow = (TextView)tableRow.findViewById(R.id.tvDummyStep);


                    aText.setText(TrId.toString());
                    aText1.setText(TrTimeStamp);
                    aText2.setText(Comment);
                    // With the single-line comments setting on, long details are limited to one
                    // line.
                    if(((MyApplication)this.getApplication()).isGlobalSingleLineComments()){
                        aText2.setLines(1);
                    }

                    aText6.setText(TrTime);

                    // First row of a filtered list carries the opening balance before the start date
                    if (isFilterRequest && LastEntryListedForMonth.isEmpty()) {
                        Button txtFromDate1 = (Button) findViewById(R.id.imageButton4);
                        Long timeStampFrom1 = getDateTime(txtFromDate1.getText().toString());
                        tvLocalBalance.setText("Op. Balance");
                        // The opening balance is the signed total of all rows dated before the
                        // start date; with earlier credits of 1000 and debits of 1500 it comes
                        // back as type "2" with amount 500, so the row shows Dr 500 and balance
                        // starts at -500.
                        CustomerTransaction openingBalanceForCurrentMonth=GetOpeningBalanceForCurrentMonth(selectedName, timeStampFrom1.toString());
                        if (openingBalanceForCurrentMonth.getTransactionCrDr().equals("1")){
                            tvLocalBalanceCr.setText(String.valueOf(openingBalanceForCurrentMonth.getTransactionAmount()));
                            totalCr=Integer.valueOf(openingBalanceForCurrentMonth.getTransactionAmount());
                            balance=totalCr;
                            totalDr=0;
                        }
                        else
                        {
                            tvLocalBalanceDr.setText(String.valueOf(openingBalanceForCurrentMonth.getTransactionAmount()));
                            totalDr=Integer.valueOf(openingBalanceForCurrentMonth.getTransactionAmount());
                            balance=0-totalDr;
                            totalCr=0;
                        }
                    }

                    // A row in the same month as the one before, or the very first row, shows no
                    // sections; the first row of a filtered list still shows its month header next
                    // to the opening balance.
                    if (LastEntryListedForMonth.equals(TrTimeCompare) || LastEntryListedForMonth.isEmpty()) {
                        linearLayoutSH1.setVisibility(View.GONE);
                        linearLayoutSHCLosing.setVisibility(View.GONE);
                        tvDummyStepRow.setVisibility(View.GONE);
                        if(LastEntryListedForMonth.isEmpty()&&isFilterRequest)
                        {
                            linearLayoutSH1.setVisibility(View.VISIBLE);
                            tvSH.setText(TrTimeCompare);
                        }
                    }
                    else
                    {
                        // New month: close the previous month's totals and carry the balance forward
                        tvSH.setText(TrTimeCompare);
                        // Worked case: January credits 500 and debits 200 leave balance 300; the
                        // first February row shows "Total" 500 / 200, then a carried credit of
                        // 300, and totalCr restarts at 300 before this row's amount is added.
                        tvLocalBalanceClosing.setText("Total");
                        tvLocalBalanceCrClosing.setText(String.valueOf(totalCr));
                        tvLocalBalanceDrClosing.setText(String.valueOf(totalDr));
                        // A zero or positive balance is carried as a credit and a negative one as
                        // a debit, shown without its minus sign.
                        if (balance>=0)
                        {
                            tvLocalBalanceCr.setText(String.valueOf(balance));
                            totalCr=balance;
                            totalDr=0;
                        }
                        else
                        {
                            tvLocalBalanceDr.setText(String.valueOf(balance*-1));
                            totalDr=0-balance;
                            totalCr=0;
                        }
                        // Classic view hides the month sections, but totals are still reset and
                        // carried so the closing balance stays the same.
                        if (!((MyApplication) this.getApplication()).isGlobalClassicViewEnabled()){
                            linearLayoutSH1.setVisibility(View.VISIBLE);
                            linearLayoutSHCLosing.setVisibility(View.VISIBLE);
                            tvDummyStepRow.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            linearLayoutSH1.setVisibility(View.GONE);
                            linearLayoutSHCLosing.setVisibility(View.GONE);
                            tvDummyStepRow.setVisibility(View.GONE);
                        }
                    }

                    // Updated only after the comparison above, so the next row is compared with
                    // this row's month.
                    LastEntryListedForMonth=TrTimeCompare;



                    // CrDr 1 counts as a credit; any other value is treated as a debit, which
                    // fills the Debit column and lowers the balance.
                    if (CrDr==1) {
                        totalCr=totalCr+TrAmount;
                        balance=balance+TrAmount;
                        aText3.setText(TrAmount.toString());
                        aText4.setText("");
                        if (((MyApplication)this.getApplication()).isGlobalColorCodingEnabled()) {
                            tableRow.setBackgroundColor(getResources().getColor(R.color.colorGreenColorCoding));
                        }
                    }
                    else {
                        totalDr=totalDr+TrAmount;
                        balance=balance-TrAmount;
                        aText4.setText(TrAmount.toString());
                        aText3.setText("");
                        if (((MyApplication)this.getApplication()).isGlobalColorCodingEnabled()) {
                            tableRow.setBackgroundColor(getResources().getColor(R.color.colorRedColorCoding));
                        }
                    }

                // The view id is the SQLite rowid of the transaction.
                tableRow.setId(TrId);
                tableRow.setClickable(true);
                // One shared click listener toggles the row's checkbox, which in turn runs the
                // checkbox listener above.
                tableRow.setOnClickListener(tablerowOnClickListener);

                tableRow.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                            Intent intent = new Intent(Main2Activity.this, EditTransaction.class);
                            intent.putExtra("Name", crCustomerName);
                            // The timestamp, not the rowid, is sent under the "TrID" key, matching
                            // how deleteTransactionMethod identifies rows.
                            intent.putExtra("TrID", TrTimeStamp);
                            intent.putExtra("Amount", TrAmount.toString());
                            intent.putExtra("Comment", Comment);
                            intent.putExtra("Date", TrTime);
                            intent.putExtra("CrDr",CrDr.toString());
                            startActivity(intent);
                        return true;
                    }
                });

                    tableLayout.addView(tableRow);
                // Each data row is followed by its own divider line.
                tableLayout.addView(aView);
                }
            if (isFilterRequest) {
                // In filtered mode the second label shows the running balance, opening balance
                // included; an opening debit of 500 followed by credits of 800 gives "Closing
                // Balance : 300".
                DuplicateBalance.setText("Closing Balance : " + String.valueOf(balance));
            }
        }
            resultSet.close();
        myDatabase.close();

    }

    private void takeScreenshot(View view) {

        // The file is named after the current time in milliseconds, so each capture gets a new
        // name.
        Long tsLong = System.currentTimeMillis();
        String ts = tsLong.toString();
        try {
            // image file named after the current time
            tempImage = ts + ".jpg";

            // create bitmap screen capture
            Bitmap bitmap = getBitmapFromView();

            saveToInternalStorage(bitmap, tempImage);


        } catch (Throwable e) {
            // Any failure, including running out of memory for the bitmap, leaves tempImage null
            // so the caller stops before sharing.
            e.printStackTrace();
            tempImage = null;
        }
    }

    /**
     * Renders the whole scrolled content, not just the visible part, by sizing the bitmap to the
     * ScrollView's first child; a zero width or height makes createBitmap throw, which
     * takeScreenshot catches.
     */
    public Bitmap getBitmapFromView() {
        //Define a bitmap with the same size as the view
        ScrollView sv = (ScrollView) findViewById(R.id.ScrollViewTable);
        Bitmap returnedBitmap = Bitmap.createBitmap(sv.getChildAt(0).getWidth(), sv.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = sv.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        sv.getChildAt(0).draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    // Saves the bitmap as JPEG into the EasyAccounts folder on external storage
    private void saveToInternalStorage(Bitmap bitmapImage, String filename) {
        // The folder is created on first use; mkdirs also creates any missing parent folders.
        File dir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File mypath = new File(dir, filename);

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 20, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the File for that name in the EasyAccounts folder; read errors are ignored, so the
     * File is returned even when the image could not be opened.
     */
    private File loadImageFromStorage(String path)
    {
        File dir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        File f=null;
        try {
            f = new File(dir.getAbsolutePath(), path);
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (FileNotFoundException e)
        {

        }
        catch (IOException e)
        {

        }
        return f;
    }
    /**
     * Shared by every data row; the row passed in is searched for its own checkbox.
     */
    private View.OnClickListener tablerowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox clickedCheckBox = (CheckBox)v.findViewById(R.id.checkBox);

            // Clicking a row toggles its checkbox
            if(clickedCheckBox.isChecked()) {
                clickedCheckBox.setChecked(false);
            }
            else {
                clickedCheckBox.setChecked(true);
            }
        }
    };

    /**
     * Sharing costs 10 coins unless the user is premium. The background is set to white so the
     * screenshot is not transparent, and coins are deducted only after the image is saved; with 12
     * coins the balance drops to 2, and with 9 the user is sent to RewardsActivity.
     */
    public void shareImageWatsappMethod(){
        if(((MyApplication) this.getApplication()).getGlobalRewardBalance() >= 10 || ((MyApplication) this.getApplication()).isGlobalPremiumUser()){
            ScrollView sv = (ScrollView) findViewById(R.id.ScrollViewTable);
            sv.setBackgroundColor(Color.parseColor("#FFFFFF"));
            takeScreenshot(sv);
            if (tempImage == null) {
                Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                DeductRewards();
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Below API 24 a file URI is sent; from API 24 passing file URIs to other apps raises
            // FileUriExposedException, so a FileProvider content URI with a read grant is used
            // instead.
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(loadImageFromStorage(tempImage)));
            } else {
                // getUriForFile throws IllegalArgumentException if no provider with this authority
                // is configured or the file lies outside its shared paths.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", loadImageFromStorage(tempImage)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The wildcard MIME type lets any app that accepts shared streams appear in the
            // chooser.
            intent.setType("*/*");
            startActivity(Intent.createChooser(intent, "Share using"));
        }
        else{
            Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent redirectRewards = new Intent(this,RewardsActivity.class);
            startActivity(redirectRewards);
        }
    }
    /**
     * Writes the table as a single-page PDF in the EasyAccounts folder and offers to share it;
     * there is no coin check here. FileOutputStream errors are thrown to the caller, which shows
     * them as a toast.
     */
    public void ExportAsPDF() throws IOException {
        // PdfDocument exists only from API 19, so older devices just get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            String reportDate = new SimpleDateFormat("dd_MM_yyyy").format(new Date());

            ScrollView sv = (ScrollView) findViewById(R.id.ScrollViewTable);
            File filePath = new File(Environment.getExternalStorageDirectory().getPath(),"EasyAccounts");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // Named after today's date and the customer, such as
            // 05_03_2024_<name>_Transactions.pdf, so a second export on the same day replaces the
            // first.
            File pdf = new File(filePath.getAbsolutePath()+"/"+reportDate+"_"+ crCustomerName + "_Transactions" + ".pdf");

            FileOutputStream fos = new FileOutputStream(pdf);

            PdfDocument document = new PdfDocument();
            // The page is sized to the full content in pixels, used as PDF points, and numbered 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(sv.getChildAt(0).getWidth(), sv.getChildAt(0).getHeight(), 1).create();
            PdfDocument.Page page1 = document.startPage(pageInfo);
            sv.getChildAt(0).draw(page1.getCanvas());
            document.finishPage(page1);

            // The document has to be written out before close(), because close() releases its
            // pages.
            document.writeTo(fos);
            document.close();
            fos.close();
            Toast.makeText(getApplicationContext(), "pdf created @" + pdf.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < 24) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
            } else {
                // Same URI choice as the image share: a file URI below API 24, otherwise a
                // FileProvider URI with a read grant.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", pdf));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, "Share PDF Report using"));
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Pdf generation not supported for youe device as of now.",   Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Layout click handler for the image share; unlike the menu item it does not check storage
     * permission first.
     */
    public void shareImageWatsapp(View view) {
        shareImageWatsappMethod();
    }

    public void setDate(View view) {
        // Dialog id 999 makes onCreateDialog build the start-date picker.
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca",
                Toast.LENGTH_SHORT)
                .show();
    }
    public void setEndDate(View view) {
        // Dialog id 1000 makes onCreateDialog build the end-date picker.
        showDialog(1000);
        Toast.makeText(getApplicationContext(), "ca",
                Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * showDialog calls this only the first time an id is shown and reuses the dialog after that,
     * so each picker opens on today only the first time and later keeps the last picked date.
     * Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar cal = Calendar.getInstance();
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
        }else if (id==1000)
        {
            return new DatePickerDialog(this,myEndDateListener,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }


    private DatePickerDialog.OnDateSetListener myEndDateListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker,
                                      int year, int month, int day) {
                    // month is zero-based
                    showEndDate(year, month+1, day);
                }
            };
    private DatePickerDialog.OnDateSetListener myDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker picker,
                                      int year, int month, int day) {
                    // month is zero-based
                    showDate(year, month+1, day);
                }
            };

    /**
     * Writes the date unpadded, such as 5/3/2024; getDateTime reads it back when filtering.
     */
    private void showDate(int year, int month, int day) {
        Button txtFromDate =(Button)findViewById(R.id.imageButton4);

       txtFromDate.setText(new StringBuilder().append(day).append("/")
               .append(month).append("/").append(year));
    }
    private void showEndDate(int year, int month, int day) {
        // The button is found as a TextView here, which works because Button extends TextView.
        TextView tvEndDate = (TextView)findViewById(R.id.imageButton5);
        tvEndDate.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }

    /**
     * Deletes every ticked transaction in one statement, then redraws the table and recomputes the
     * balances; with nothing ticked it only shows a toast.
     */
    public void deleteTransactionMethod(){
        if (TrIds.size()==0){
            Toast.makeText(this, "Please Select Transaction to Delete", Toast.LENGTH_LONG).show();
        }
        else
        {
            SQLiteDatabase myDelete= openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);
            String[] items = new String[TrIds.size()];
            for (int i=0;i<TrIds.size();i++){
                items[i]=TrIds.get(i).toString();

            }
            // Timestamps are joined unquoted, so ticking rows stamped 1700 and 1800 gives "DELETE
            // FROM CreditDebitMoney WHERE TimeStamp IN (1700, 1800);", and every row sharing one
            // of those timestamps is removed.
            String da0, delStr =  TextUtils.join(", ", items);
            if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {
                String DELETE_SQL_FORMAT = "DELETE FROM CreditDebitMoney WHERE TimeStamp IN (%s);";
                da0 = String.format(DELETE_SQL_FORMAT, delStr);
                myDelete.execSQL(da0);
            }
            else
            {
                // With a firm selected, the id is appended to the table name, as in the queries
                // above.
                String DELETE_SQL_FORMAT = "DELETE FROM CreditDebitMoney"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeStamp IN (%s);";
                da0 = String.format(DELETE_SQL_FORMAT, delStr);
                myDelete.execSQL(da0);
            }

            myDelete.close();
            // Redraws the same way as onCreate, so with folding off any active date filter is
            // dropped and the full list returns.
            if (((MyApplication) this.getApplication()).isGlobalFinancialPeriodFolding())
            {
                Button btFrom =(Button)findViewById(R.id.imageButton4);
                btFrom.setText(((MyApplication) this.getApplication()).getGlobalFinancialPeriodStartDate());
                GridView(crCustomerName,true);
                linearLayoutFilters.setVisibility(View.GONE);
            }
            else {
                GridView(crCustomerName,false);
            }
            // GridView has already emptied TrIds; the balance labels are recomputed because the
            // deleted rows changed both sums.
            manageBalance(crCustomerName);
        }

    }
    /**
     * Deletes the ticked transactions, the same as the delete menu item; the View parameter lets a
     * layout button call it.
     */
    public void deleteUser(View view){
        deleteTransactionMethod();
    }
    /**
     * Writes the customer's statement to a CSV file in the EasyAccounts folder and shares it.
     */
    private void ExportCSV() {
        // Costs 10 coins unless premium, just like the image share; a low balance sends the user
        // to RewardsActivity.
        if(((MyApplication) this.getApplication()).getGlobalRewardBalance() >= 10 || ((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            String aser1 = "A/c Statement for";
            String aser2 = crCustomerName;
            // Balance and totals come from the fields set by manageBalance, covering all
            // transactions.
            String totalBal = String.valueOf(GlobalCrbalance - GlobalDrbalance);
            String[] h1 = {aser1, aser2};
            String[] h2 = {"Location", globalLocation};
            String[] h3 = {"Balance", totalBal};
            String[] h4 = {""};
            // File layout: title, location and balance rows, a blank row, column headings, one
            // numbered row per transaction, then the totals row h6.
            String[] h5 = {"", "Date", "Detail", "Credit", "Debit"};
            String[] h6 = {"", "", "Total", String.valueOf(GlobalCrbalance), String.valueOf(GlobalDrbalance)};
            File filePath = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // One file per customer; createNewFile does nothing if the file exists, and FileWriter
            // then truncates it, so each export replaces the last one.
            File f = new File(filePath, "StatementFor_" + crCustomerName + ".csv");
            CSVWriter writer = null;
            SQLiteDatabase myDatabase = null;
            Cursor c = null;
            try {
                f.createNewFile();
                writer = new CSVWriter(new FileWriter(f));


                myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                String query;
                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                    query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='" + crCustomerName.replaceAll("'", "''") + "' ORDER BY TimeDate";
                }
                else
                {
                    query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='" + crCustomerName.replaceAll("'", "''") + "' ORDER BY TimeDate";
                }
                // This query has no date range, so the CSV always lists every transaction in date
                // order.
                c = myDatabase.rawQuery(query, null);
                writer.writeNext(h1);
                writer.writeNext(h2);
                writer.writeNext(h3);
                writer.writeNext(h4);
                writer.writeNext(h5);
                int slNo = 1;
                while (c.moveToNext()) {
                    Integer TrId = c.getInt(0);
                    Integer TrAmount = c.getInt(2);
                    // Dates are written in long form, such as "05 March 2024".
                    String TrTime = convertMilliToDateCSV(c.getString(3));
                    Integer CrDr = c.getInt(4);
                    final String Comment = c.getString(5);
                    String cre = null, der = null;
                    // As in GridView, CrDr 1 fills the Credit column and any other value fills the
                    // Debit column.
                    if (CrDr == 1) {
                        cre = String.valueOf(TrAmount);
                        der = "";
                    } else {
                        cre = "";
                        der = String.valueOf(TrAmount);
                    }
                    String[] strings = {String.valueOf(slNo), TrTime, Comment, cre, der};
                    writer.writeNext(strings);
                    slNo = slNo + 1;
                }
                writer.writeNext(h6);
                writer.close();
                // Setting writer to null after closing keeps the finally block from closing it a
                // second time.
                writer = null;
                Toast.makeText(getApplicationContext(), "CSV report exported to : " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();
                if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                    // Coins are deducted only after the file is fully written; a failure earlier
                    // jumps to the catch block with no deduction.
                    DeductRewards();
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT < 24) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", f));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareIntent.setType("*/*");
                startActivity(Intent.createChooser(shareIntent, "Share Excel Report using"));

            } catch (Exception e) {
                // Any failure while writing or querying is reported in a toast, with the
                // exception's message.
                Toast.makeText(getApplicationContext(), "Can not export to csv : " + e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                if (c != null) {
                    c.close();
                }
                if (myDatabase != null) {
                    myDatabase.close();
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent redirectRewards = new Intent(this,RewardsActivity.class);
            startActivity(redirectRewards);
        }
    }

    /**
     * Same conversion as convertMilliToDate, but with the full month name for the CSV.
     */
    public String convertMilliToDateCSV(String millisecond){
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        long mili =Long.parseLong(millisecond);
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(mili);
        String date=dateFormat.format(calendar.getTime());
        return date;
    }

    private void DeductRewards(){
        // Callers check for at least 10 coins first, so 25 becomes 15; the new value is stored
        // both in MyApplication and in the database so they stay in step.
        int newRewards= ((MyApplication) this.getApplication()).getGlobalRewardBalance()-10;
        ((MyApplication) this.getApplication()).setGlobalRewardBalance(newRewards);
        // The UPDATE has no WHERE clause, so every row of RewardUser receives the new balance.
        String updateQuery = "UPDATE RewardUser SET RewardBalance = '"+newRewards+"';";
        SQLiteDatabase dbObj = openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);
        dbObj.execSQL(updateQuery);
        dbObj.close();
    }
    /**
     * Sums the customer's transactions dated strictly before timeDate, adding credits (CrDr 1) and
     * subtracting everything else, and returns the result as an amount with no sign plus a type,
     * "1" or "2". GridView reads it back through getTransactionCrDr and getTransactionAmount.
     */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String selectedName,String timeDate){


                            SQLiteDatabase databaseObj = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                            String query2="select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < "+ timeDate +" AND Username ='"+selectedName.replaceAll("'", "''")+"'";
                            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()!=0){
                                // With a firm selected, the id is appended to the table name, as
                                // elsewhere.
                                query2="select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" where TimeDate < "+ timeDate +" AND Username ='"+selectedName.replaceAll("'", "''")+"'";
                            }
                            Cursor getTotalBalance=databaseObj.rawQuery(query2,null);
                            String TransactionType="";
                            int totalBalance=0;
                            if (getTotalBalance.getCount()>0){
                                // The aggregate query returns one row, so the loop stores that
                                // single total.
                                while (getTotalBalance.moveToNext()){
                                    totalBalance = getTotalBalance.getInt(0);
                                }
                            }
                            getTotalBalance.close();
                            databaseObj.close();
                            // A zero total counts as credit "1"; a negative one becomes debit "2"
                            // with its sign removed, so -500 is returned as "2" and 500.
                            if (totalBalance>=0){
                                TransactionType="1";

                            }
                            else {
                                TransactionType="2";
                                totalBalance = totalBalance * -1;
                            }
                            CustomerTransaction customerTransaction = new CustomerTransaction("Opening Balance",String.valueOf(totalBalance),timeDate,TransactionType,"","");

        return customerTransaction;

    }
}
