/*
 * Shows an account statement from the local SQLite database "CustomerDB" and exports it as a CSV
 * or PDF file, which it then offers to share. The table read depends on the firm id held by
 * MyApplication: id 0 uses CreditDebitMoney, any other id uses CreditDebitMoney followed by that
 * id. GridView fills the on-screen table, keeps running totals in the activity's fields, sets
 * isNillRecord, and writes the oldest and newest shown dates into the two date buttons. Those
 * button texts are the shared state that later filtering and the CSV export read back.
 * manageBalance can then overwrite the balance line with totals for the whole table. Both exports
 * first need the storage permission; if it is missing, they resume from
 * onRequestPermissionsResult.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatewiseEntries extends AppCompatActivity {

    private TableLayout tableLayout;
    private TextView textViewBalance;

    private TextView textViewOrgNameStatements;
    private TextView textViewNoOfTransactions;
    /**
     * Set by every GridView run: true when the last query returned no rows. Both export paths
     * check it so that an empty statement is never written or charged for.
     */
    private boolean isNillRecord = false;

    /**
     * Both layouts are hidden while the PDF is drawn so the date and search controls do not appear
     * in the snapshot. They are made visible again once the export ends or fails.
     */
    LinearLayout linearLayoutButtonDates;
    LinearLayout linearLayoutButtonSearch;

    /**
     * Reset and accumulated by GridView for the rows currently displayed only. The balance is
     * credit minus debit: credits of 500 and a debit of 200 give 300.
     */
    private int totalBalance = 0;
    private int totalCredit = 0;
    private int totalDebit = 0;

    /**
     * Request codes tell onRequestPermissionsResult which export to resume once the user answers
     * the storage permission prompt.
     */
    protected static final int WRITE_REQUEST_CODE = 1;
    protected static final int WRITE_REQUEST_CODEPDF = 2;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datewise_entries);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarStatement);
        setSupportActionBar(myToolbar);
        myToolbar.setTitle("");

        textViewBalance = (TextView) findViewById(R.id.AllEntries);
        textViewNoOfTransactions = (TextView) findViewById(R.id.tvTotalTransactions);

        linearLayoutButtonDates = (LinearLayout) findViewById(R.id.llbtns);
        linearLayoutButtonSearch = (LinearLayout) findViewById(R.id.llbtnSearch);

        textViewOrgNameStatements = (TextView) findViewById(R.id.tvOrgHeaderStatements);

        // The firm header appears only when a firm name is set; otherwise it is removed from the
        // layout so it takes no space.
        if(!(((MyApplication)this.getApplication()).getGlobalFirmName()).isEmpty()){
            textViewOrgNameStatements.setText(((MyApplication)this.getApplication()).getGlobalFirmName());
        }else{
            textViewOrgNameStatements.setVisibility(View.GONE);
        }

        // Order matters here: GridView(false) writes a balance for the 50 recent rows, and
        // manageBalance then replaces it with all-time sums, so the first screen shows the full
        // balance beside a partial list.
        GridView(false);
        manageBalance();

        mAdView = (AdView) findViewById(R.id.adView);
        // Premium users get no ad and the ad view is removed from the layout. Everyone else gets a
        // request built with the test device id from resources.
        if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();
            mAdView.loadAd(adRequest);
        }else{
            mAdView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        // Returning true makes the inflated export items visible; their clicks are handled in
        // onOptionsItemSelected.
        menuInflater.inflate(R.menu.statements_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Two menu ids share the CSV path. Without the permission, both the rationale branch
            // and the first-time branch show the same toast and request WRITE_REQUEST_CODE, so the
            // export continues in onRequestPermissionsResult instead of here.
            case R.id.idExportStatementAll:
            case R.id.idExportStatementAllTxt:
                if (ContextCompat.checkSelfPermission(DatewiseEntries.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(DatewiseEntries.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.", Toast.LENGTH_LONG).show();

                        ActivityCompat.requestPermissions(DatewiseEntries.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);

                    } else {//this will appear for the very first time
                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.", Toast.LENGTH_LONG).show();

                        ActivityCompat.requestPermissions(DatewiseEntries.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);

                    }

                } else {

                    // With the permission already granted, the export runs at once, but only if
                    // the last GridView run found rows.
                    if(!isNillRecord) {

                        ExportCSV();

                    }else{
                        Toast.makeText(this, "No record to export.", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;


            // Two menu ids share the PDF path. It mirrors the CSV branch, but its permission
            // request carries WRITE_REQUEST_CODEPDF so the callback knows to build a PDF.
            case R.id.idExportStatementAllPDF:
            case R.id.idExportStatementAllPDFTxt:
                if (ContextCompat.checkSelfPermission(DatewiseEntries.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(DatewiseEntries.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.", Toast.LENGTH_LONG).show();

                        ActivityCompat.requestPermissions(DatewiseEntries.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODEPDF);

                    } else {//this will appear for the very first time
                        Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Export File.", Toast.LENGTH_LONG).show();

                        ActivityCompat.requestPermissions(DatewiseEntries.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODEPDF);

                    }

                } else {

                    if(!isNillRecord){

                        // The controls are hidden first and the export is posted 500 ms later, so
                        // the table is laid out again without them before it is drawn. On an
                        // IOException the buttons are restored in the catch block, because
                        // ExportAsPDF restores them only on its own success and unsupported-device
                        // paths.
                        linearLayoutButtonDates.setVisibility(View.GONE);
                        linearLayoutButtonSearch.setVisibility(View.GONE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    ExportAsPDF();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Can not export to pdf : " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    linearLayoutButtonDates.setVisibility(View.VISIBLE);
                                    linearLayoutButtonSearch.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 500);

                    }else{
                        Toast.makeText(this, "No record to export.", Toast.LENGTH_SHORT).show();
                    }

                }

                // Returning true marks the item as consumed, so the superclass does not also
                // handle it.
                return true;

            default:
                // Any other item, such as the toolbar's home action, falls back to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each case repeats the export that triggered the request. Any other request code is
        // ignored.
        switch (requestCode) {
            case WRITE_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The record check runs again here because the user answered the prompt later.
                    // Any exception from the export is shown as a toast instead of being thrown
                    // out of the callback.
                    try {

                        if(!isNillRecord) {

                            ExportCSV();

                        }else{
                            Toast.makeText(this, "No record to export.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext() , e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext() , "File can not be exported.",Toast.LENGTH_LONG).show();
                }
                return;
            }

            case WRITE_REQUEST_CODEPDF: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        // Same hide, delay, draw and restore sequence as the menu path, started
                        // once the permission has been granted.
                        if(!isNillRecord) {

                            linearLayoutButtonDates.setVisibility(View.GONE);
                            linearLayoutButtonSearch.setVisibility(View.GONE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        ExportAsPDF();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Can not export to pdf : " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        linearLayoutButtonDates.setVisibility(View.VISIBLE);
                                        linearLayoutButtonSearch.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 500);

                        }else{
                            Toast.makeText(this, "No record to export.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext() , e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext() , "File can not be exported.",Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

    }



    /**
     * Parses a string of epoch milliseconds and formats it in the default time zone as dd/MM/yyyy.
     * This is the pattern getDateTime parses, so a displayed date turns back into local midnight
     * of that day. Non-numeric input throws NumberFormatException from Long.parseLong.
     */
    public String convertMilliToDate(String dateTimeInserted){
        String MillisecondsTime = dateTimeInserted;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        long timeStamp = Long.parseLong(MillisecondsTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        return dateFormat.format(cal.getTime());
    }

    /**
     * Turns a dd/MM/yyyy button text into epoch milliseconds at local midnight of that day.
     * Because the filter tests TimeDate <= this value, a row with the end day's date is included
     * only if its TimeDate is not later than that midnight.
     */
    private long getDateTime(String str_date){
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null; // Date object is having 3 methods namely after,before and equals for comparing
        try {
            date = formatter.parse(str_date);
        } catch (ParseException e) {
        }
        return Long.valueOf(date.getTime());
    }




    /**
     * Rebuilds the statement table. With isFilter false it shows the 50 rows with the latest
     * TimeDate. With true it shows every row between the dates in the two buttons, newest first
     * and with no limit. The table is created if missing, so a firm with no data gets an empty
     * statement instead of a query error.
     */
    public void GridView(boolean isFilter){

        totalCredit = 0;
        totalDebit = 0;
        totalBalance = 0;

        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        tableLayout.removeAllViews();

        // A single divider is created for the header. A View can have only one parent, so each
        // data row below makes its own.
        View views = new View(this);
        views.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
        views.setBackgroundColor(Color.BLACK);

        String selectQuery = "";

        SQLiteDatabase ExpenseDB = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);

        // Firm id 0 uses the base table name; any other id is appended to it, so firm 3 reads
        // CreditDebitMoney3.
        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0){
            ExpenseDB.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            selectQuery = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney ORDER BY TimeDate DESC LIMIT 50";
        }else{
            ExpenseDB.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            selectQuery = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + String.valueOf(((MyApplication)this.getApplication()).getGlobalFirmIDSelected()) +  " ORDER BY TimeDate DESC LIMIT 50";
        }

        if(isFilter) {
            Button btnStartDate = (Button) findViewById(R.id.btnFromDateAll);
            Button btnEndDate = (Button) findViewById(R.id.btnTODateAll);

            // Reads the range from the button texts, which are set by a date picker or by the
            // previous GridView run.
            Long dateFrom = getDateTime(btnStartDate.getText().toString());
            Long dateTo = getDateTime(btnEndDate.getText().toString());

            if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {
                selectQuery = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= " + dateFrom +
                        " AND TimeDate <= " + dateTo + " ORDER BY TimeDate DESC";
            }else{
                selectQuery = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + String.valueOf(((MyApplication)this.getApplication()).getGlobalFirmIDSelected())
                        + " Where TimeDate >= " + dateFrom + " AND TimeDate <= " + dateTo + " ORDER BY TimeDate DESC";
            }

            tableLayout.removeAllViews();

        }

        Cursor curSelectTransactions = ExpenseDB.rawQuery(selectQuery, null);


        // The header is inflated from the same item layout as the data rows so the columns line
        // up.
        if (curSelectTransactions.getCount() > 0){

            isNillRecord = false;

            View ItemTableHeader = LayoutInflater.from(DatewiseEntries.this).inflate(R.layout.table_item1, null, false);
            TextView tvTransactionId = (TextView)ItemTableHeader.findViewById(R.id.IdTransaction);
            TextView tvTimeStamp = (TextView)ItemTableHeader.findViewById(R.id.IdTimeStamp);
            TextView tvComment = (TextView)ItemTableHeader.findViewById(R.id.IdComment);
            TextView tvCredit = (TextView)ItemTableHeader.findViewById(R.id.IdCredit);
            TextView tvDebit = (TextView)ItemTableHeader.findViewById(R.id.IdDebit);
            TextView tvDate = (TextView)ItemTableHeader.findViewById(R.id.IdDate);

            tvTransactionId.setText("Id");
            tvTimeStamp.setText("TimeStamp");
            tvDate.setText("Date");
            tvComment.setText("Details");
            tvCredit.setText("Credit");
            tvDebit.setText("Debit");

            tableLayout.addView(ItemTableHeader);
            tableLayout.addView(views);

            while (curSelectTransactions.moveToNext()) {

                View view1 = new View(this);
                view1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                view1.setBackgroundColor(Color.BLACK);

                // Column indices follow the select list: 0 rowid, 1 Username, 2 Amount, 3
                // TimeDate, 4 CrDr, 5 Comment, 6 TimeStamp.
                Integer Id = curSelectTransactions.getInt(0);
                String Username = curSelectTransactions.getString(1);
                Integer Amount = curSelectTransactions.getInt(2);
                String dateInString = convertMilliToDate(curSelectTransactions.getString(3));

                Integer CrDr = curSelectTransactions.getInt(4);
                String Comment = curSelectTransactions.getString(5);
                String timeStamp = curSelectTransactions.getString(6);

                View ItemTableRow = LayoutInflater.from(DatewiseEntries.this).inflate(R.layout.table_item1, null, false);
                TextView tvTransactionId1 = (TextView)ItemTableRow.findViewById(R.id.IdTransaction);
                TextView tvTimeStamp1 = (TextView)ItemTableRow.findViewById(R.id.IdTimeStamp);
                TextView tvComment1 = (TextView)ItemTableRow.findViewById(R.id.IdComment);
                TextView tvCredit1 = (TextView)ItemTableRow.findViewById(R.id.IdCredit);
                TextView tvDebit1 = (TextView)ItemTableRow.findViewById(R.id.IdDebit);
                TextView tvDate1 = (TextView)ItemTableRow.findViewById(R.id.IdDate);

                tvTransactionId1.setText(Id.toString());
                tvTimeStamp1.setText(timeStamp);
                tvComment1.setText(Username + "\n" + Comment);
                tvDate1.setText(dateInString);

                // CrDr 1 counts as credit and any other value as debit. For example, rows (1, 500)
                // and (2, 200) leave credit 500, debit 200 and balance 300.
                if(CrDr == 1){
                    totalCredit = totalCredit + Amount;
                    totalBalance = totalBalance + Amount;
                    tvCredit1.setText(Amount.toString());
                    tvDebit1.setText("");
                }else{
                    totalDebit = totalDebit + Amount;
                    totalBalance = totalBalance - Amount;
                    tvDebit1.setText(Amount.toString());
                    tvCredit1.setText("");
                }

                // Each row's view id is set to the record's rowid, tying the on-screen row back to
                // its database record.
                ItemTableRow.setId(Id);
                ItemTableRow.setClickable(true);
                tableLayout.addView(ItemTableRow);
                tableLayout.addView(view1);

            }

            Button btnStartDate = (Button) findViewById(R.id.btnFromDateAll);
            Button btnEndDate = (Button) findViewById(R.id.btnTODateAll);

            // The cursor is ordered by TimeDate descending, so the last row is the oldest and the
            // first is the newest. Writing them into the From and To buttons makes a later Filter
            // or CSV export cover exactly the span shown.
            curSelectTransactions.moveToLast();

            btnStartDate.setText(convertMilliToDate(curSelectTransactions.getString(3)));

            curSelectTransactions.moveToFirst();

            btnEndDate.setText(convertMilliToDate(curSelectTransactions.getString(3)));

        }else{
            // No header is added and the date buttons keep their previous text, so a later export
            // would still read the old range if it were not blocked by this flag.
            isNillRecord = true;
            Toast.makeText(DatewiseEntries.this, "No Transactions Found.",Toast.LENGTH_SHORT).show();
        }

        // In filter mode this line stays and shows totals for the filtered rows only. unFilter and
        // onCreate overwrite it right after with manageBalance.
        textViewBalance.setText("Total Balance : " + String.valueOf(totalCredit) + " - " + String.valueOf(totalDebit) + " = " + String.valueOf(totalBalance));

        if(isFilter){
            textViewNoOfTransactions.setText("No. Of Transactions : " + String.valueOf(curSelectTransactions.getCount()));
        }else{
            textViewNoOfTransactions.setText("Recent Transactions");
        }

        // The cursor and database are closed at the end of every run; nothing stays open between
        // calls.
        curSelectTransactions.close();
        ExpenseDB.close();

    }

    /**
     * Takes a View so it can act as a click handler. It reruns GridView over the chosen range and
     * leaves the balance line with the filtered totals.
     */
    public void Filter(View view){
        GridView(true);
    }

    /**
     * Returns to the recent-50 view, then restores the all-time balance. The call order matters
     * because GridView overwrites the balance first.
     */
    public void unFilter(View view){
        GridView(false);
        manageBalance();
    }



    /**
     * Writes the rows between the two button dates to a CSV file, oldest first, and opens a share
     * chooser. Users who are not premium need at least 10 reward coins and are sent to
     * RewardsActivity otherwise. The 10 coins are taken only after the file has been written.
     */
    private void ExportCSV() {

        if((((MyApplication)this.getApplication()).getGlobalRewardBalance() < 10) && (!((MyApplication) this.getApplication()).isGlobalPremiumUser())){
            Toast.makeText(this,"Your Coin Balance is Low!",Toast.LENGTH_SHORT).show();
            Intent historyIntent = new Intent(this, RewardsActivity.class);
            startActivity(historyIntent);
            return;
        }

        Button btnStartDate = (Button) findViewById(R.id.btnFromDateAll);
        Button btnEndDate = (Button) findViewById(R.id.btnTODateAll);

        Long dateFrom = getDateTime(btnStartDate.getText().toString());
        Long dateTo = getDateTime(btnEndDate.getText().toString());

        // The range goes through millis and back to dd MMMM yyyy for the heading and the file
        // name. The month name comes from the default locale, and the file name contains spaces.
        String dateFromString = convertMilliToDateCSV(dateFrom.toString());
        String dateToString = convertMilliToDateCSV(dateTo.toString());

        String[] header0 = {"A/c Statement from "+ dateFromString + "To" + dateToString};
        String[] header1 = {""};
        String[] header2 = {"", "Date", "Name", "Detail", "Credit", "Debit"};

        File exportDir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!exportDir.exists())
        {
            exportDir.mkdirs();
        }

        // The name depends only on the range. createNewFile leaves an existing file alone and
        // FileWriter truncates it, so exporting the same range again replaces the earlier file.
        File file = new File(exportDir, "AccountStatement_" + dateFromString + "To_" + dateToString + ".csv");
        CSVWriter csvWrite = null;
        SQLiteDatabase db = null;
        Cursor curCSV = null;
        try
        {
            file.createNewFile();
            csvWrite = new CSVWriter(new FileWriter(file));

            db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);
            String selectQuery = "";

            if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {
                selectQuery = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= " + dateFrom +
                        " AND TimeDate <= " + dateTo + " ORDER BY TimeDate";
            }else{
                selectQuery = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + String.valueOf(((MyApplication)this.getApplication()).getGlobalFirmIDSelected())
                        + " Where TimeDate >= " + dateFrom + " AND TimeDate <= " + dateTo + " ORDER BY TimeDate";
            }

            // The query is ascending and has no limit, so the CSV can hold more rows than the
            // screen's recent view.
            curCSV = db.rawQuery(selectQuery,null);

            csvWrite.writeNext(header0);
            csvWrite.writeNext(header1);
            csvWrite.writeNext(header2);

            // The CSV numbers its rows 1, 2, 3 in output order instead of using rowid.
            int rowNo = 1;

            while(curCSV.moveToNext())
            {
                //Which column you want to export you can add over here extra...
                Integer Id = curCSV.getInt(0);
                String Username = curCSV.getString(1);
                Integer Amount = curCSV.getInt(2);
                String dateInString = convertMilliToDateCSV(curCSV.getString(3));
                Integer CrDr = curCSV.getInt(4);
                String Comment = curCSV.getString(5);

                String Credit = "";
                String Debit = "";

                // Same rule as GridView: CrDr 1 goes into the Credit column, and any other value
                // goes into Debit.
                if(CrDr == 1){
                    Credit = String.valueOf(Amount);

                }else{
                    Debit = String.valueOf(Amount);
                }

                String arrStr[] = { String.valueOf(rowNo) , dateInString ,Username , Comment, Credit , Debit };
                csvWrite.writeNext(arrStr);

                rowNo++;

            }
            // The writer must be closed before the file is shared so its contents are flushed.
            // Setting it to null stops the finally block from closing it a second time.
            csvWrite.close();
            csvWrite = null;

            Toast.makeText(getApplicationContext() , "CSV report exported to : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // Coins are deducted only after a successful write. An exception above skips this
            // line, so a failed export costs nothing.
            if(!(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
                DeductRewards();
            }

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND); //you can share anywhere..

            if(Build.VERSION.SDK_INT < 24) {

                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            }else{

                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", file));
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The wildcard type lets any app that accepts a sent stream appear in the chooser.
            sharingIntent.setType("*/*");
            startActivity(Intent.createChooser(sharingIntent, "Share Excel Report using"));

        }
        catch(Exception sqlEx)
        {
            Toast.makeText(getApplicationContext() , "Can not export to csv : "+sqlEx.getMessage(),Toast.LENGTH_LONG).show();
        }
        finally
        {
            // Resources opened before a failure are released on both the success and the error
            // paths.
            if (curCSV != null) {
                curCSV.close();
            }
            if (db != null) {
                db.close();
            }
            if (csvWrite != null) {
                try {
                    csvWrite.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Same conversion as convertMilliToDate but with the full month name, used for the CSV
     * heading, file name and date column.
     */
    public String convertMilliToDateCSV(String dateTimeInserted){
        String MillisecondsTime = dateTimeInserted;
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        long timeStamp = Long.parseLong(MillisecondsTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        return dateFormat.format(cal.getTime());
    }


    //For Date Range Picker

    public void setIntStartDate(View view) {
        // Uses the managed-dialog API: the Activity calls onCreateDialog the first time an id is
        // shown. Id 999 is the start picker and 1000 is the end picker.
        showDialog(999);
    }

    public void setIntEndDate(View view) {
        showDialog(1000);
    }

    /**
     * DatePicker months run 0 to 11, so 1 is added to give 1 to 12 as getDateTime's MM expects.
     * Picker month 0 becomes "1".
     */
    private DatePickerDialog.OnDateSetListener myIntEndDateListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker picker,
                                      int year, int month, int day) {
                    showIntEndDate(year, month+1, day);
                }
            };

    /**
     * Both pickers open on the current day. An unknown id returns null, so no dialog is shown for
     * it.
     */
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        if (id == 999) {
            return new DatePickerDialog(this, myIntStartDateListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

        } else if (id == 1000) {
            return new DatePickerDialog(this, myIntEndDateListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }



    private void showIntStartDate(int year, int month, int day) {
        Button btnDate=(Button) findViewById(R.id.btnFromDateAll);
        // Builds day/month/year without zero padding, for example 5/3/yyyy. getDateTime's
        // dd/MM/yyyy parse accepts single-digit fields.
        btnDate.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
    }

    private void showIntEndDate(int year, int month, int day) {
        Button btnDate=(Button) findViewById(R.id.btnTODateAll);
        btnDate.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
    }

    private DatePickerDialog.OnDateSetListener myIntStartDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker picker,
                                      int year, int month, int day) {
                    showIntStartDate(year, month+1, day);

                }
            };



    /**
     * Subtracts 10 from the in-memory coin balance and writes the new value to the RewardUser
     * table. The UPDATE has no WHERE clause, so it sets RewardBalance on every row there.
     */
    private void DeductRewards(){

        int intSetRewards = ((MyApplication)this.getApplication()).getGlobalRewardBalance() - 10;

        ((MyApplication)this.getApplication()).setGlobalRewardBalance(intSetRewards);

        String sqlUpdateRewards = "UPDATE RewardUser SET RewardBalance = '" + intSetRewards  + "';";

        SQLiteDatabase ExpenseDB = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);
        ExpenseDB.execSQL(sqlUpdateRewards);
        ExpenseDB.close();

    }



    /**
     * Draws the first child of the statement's ScrollView onto one PDF page the size of that
     * child, so the whole table is captured, not only the part on screen. Any IOException
     * propagates to the posted Runnable, which restores the hidden buttons.
     */
    public void ExportAsPDF() throws IOException{

        if (Build.VERSION.SDK_INT >= 19){

            // The file is named after today's date, so a second export on the same day replaces
            // the first.
            String FileName = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
            String path = Environment.getExternalStorageDirectory().getPath();

            ScrollView content=(ScrollView)findViewById(R.id.ScrollViewTable);

            File Dirctory = new File(path,"EasyAccounts");

            if(!Dirctory.exists()){
                Dirctory.mkdirs();
            }

            File pdfFile = new File(Dirctory.getAbsolutePath() + "/" + FileName + "__AllTransactions.pdf");
            // The stream is opened before the document. The finally block closes both even when
            // drawing or writing fails.
            FileOutputStream out = new FileOutputStream(pdfFile);

            PdfDocument document = new PdfDocument();
            try {
                // The page size in points equals the content's size in pixels, and the page number
                // is 1.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(content.getChildAt(0).getWidth(),content.getChildAt(0).getHeight(), 1).create();
                PdfDocument.Page page = document.startPage(pageInfo);
                content.getChildAt(0).draw(page.getCanvas());

                document.finishPage(page);
                document.writeTo(out);
            } finally {
                document.close();
                out.close();
            }

            //file exported
            Toast.makeText(getApplicationContext(), "pdf created @" + pdfFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // The buttons are restored only after the file is complete, so the snapshot never
            // includes them.
            linearLayoutButtonDates.setVisibility(View.VISIBLE);
            linearLayoutButtonSearch.setVisibility(View.VISIBLE);

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND); //you can share anywhere..

            // Same Uri choice as the CSV export: a file Uri below API 24 and a FileProvider
            // content Uri with a read grant from API 24 on.
            if(Build.VERSION.SDK_INT < 24) {

                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));

            }else{

                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", pdfFile));
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            sharingIntent.setType("*/*");
            startActivity(Intent.createChooser(sharingIntent, "Share PDF Report using"));


        }else{//if Build.VERSION.SDK_INT >= 19
            //kitkat print not supported or unvailable
            Toast.makeText(getApplicationContext(), "Pdf generation not supported for youe device as of now.", Toast.LENGTH_LONG).show();
            // PdfDocument needs API 19, so older devices only get a message, and the hidden
            // buttons are brought back here.
            linearLayoutButtonDates.setVisibility(View.VISIBLE);
            linearLayoutButtonSearch.setVisibility(View.VISIBLE);

        }

    }



    /**
     * Computes all-time credit and debit sums for the selected firm's table and writes them to the
     * balance line, creating the table first if needed. Debits here are only rows with CrDr = 2.
     * Sums of 1000 and 400 display as "1000 -400 = 600".
     */
    public void manageBalance(){
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);

        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0){

            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            String tablNameCredit = "CreditDebitMoney";

            // An aggregate query without GROUP BY returns exactly one row, so moveToFirst always
            // has a row to read.
            Cursor cursorCredit = db.rawQuery("Select SUM(Amount) from " + tablNameCredit + " Where CrDr = 1" , null);
            cursorCredit.moveToFirst();
            Integer intCredit = cursorCredit.getInt(0);
            cursorCredit.close();

            String tablNameDebit = "CreditDebitMoney";
            Cursor cursorDebit = db.rawQuery("Select SUM(Amount) from " + tablNameDebit + " Where CrDr = 2" , null);
            cursorDebit.moveToFirst();
            Integer intDebit = cursorDebit.getInt(0);
            cursorDebit.close();

            Integer intBalance = (intCredit - intDebit);
            String stringBalance =  intCredit.toString() + " -" + intDebit.toString() + " = " + intBalance.toString();
            textViewBalance.setText("Total Balance : " + stringBalance);

        }else{

            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            // Builds the same firm-specific table name as GridView, so the balance always matches
            // the table the grid reads.
            String tablNameCredit = "CreditDebitMoney" +  String.valueOf(((MyApplication)this.getApplication()).getGlobalFirmIDSelected());

            Cursor cursorCredit = db.rawQuery("Select SUM(Amount) from " + tablNameCredit + " Where CrDr = 1" , null);
            cursorCredit.moveToFirst();
            Integer intCredit = cursorCredit.getInt(0);
            cursorCredit.close();

            String tablNameDebit = "CreditDebitMoney" + String.valueOf(((MyApplication)this.getApplication()).getGlobalFirmIDSelected());
            Cursor cursorDebit = db.rawQuery("Select SUM(Amount) from " + tablNameDebit + " Where CrDr = 2" , null);
            cursorDebit.moveToFirst();
            Integer intDebit = cursorDebit.getInt(0);
            cursorDebit.close();

            Integer intBalance = (intCredit - intDebit);
            String stringBalance =  intCredit.toString() + " -" + intDebit.toString() + " = " + intBalance.toString();
            textViewBalance.setText("Total Balance : " + stringBalance);

        }
        // The database is closed after both sums are read; manageBalance keeps no connection
        // between calls.
        db.close();

    }



}
