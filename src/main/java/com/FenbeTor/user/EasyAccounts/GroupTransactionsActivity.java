/*
 * Lists an account group's credit and debit entries between two chosen dates, with an
 * opening-balance row, running balances and a totals row. It also exports the same list to a PDF
 * or CSV file and offers that file to other apps. A search (FetchAllTransaction) queries
 * CreditDebitMoney, joined to AccountGroupMapping when a group is chosen. It fills
 * customerTransactionList and the parallel BalanceList and leaves totalCredit, totalDebit and
 * globalOpeningBalance set. Both exporters read that shared state rather than querying again, so
 * they reflect the latest search, and both treat the last list entry as the totals row. If write
 * access to external storage is missing, the request code records which export to run once
 * onRequestPermissionsResult reports a grant.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener, so onClick dispatches on which button was tapped. The
 * two date buttons get separate listeners in SetDateListeners, because they open pickers instead.
 */
public class GroupTransactionsActivity extends AppCompatActivity implements View.OnClickListener {

    Button buttonStartDate,buttonEndDate,buttonChooseGroup,buttonSearch, buttonPDF,buttonExcel,buttonHome;
    ListView listViewAllTransaction;
    ArrayAdapter<CustomerTransaction> customerTransactionArrayAdapter;
    /**
     * Null after a search that found no rows. Otherwise it holds, in order: an optional
     * opening-balance row, the matching entries, and a final totals row whose CrDr is "3".
     */
    List<CustomerTransaction> customerTransactionList;
    /**
     * Running balance text per list position. Under the All filter, index 0 is "" for the
     * opening-balance row, so indices line up with customerTransactionList. The totals row has no
     * entry here.
     */
    ArrayList<String> BalanceList;
    TextView textViewGroupName;
    RadioGroup radioGroupType;
    RadioButton radioButtonCr,radioButtonDr,radioButtonAll;
    /**
     * The two request codes tell onRequestPermissionsResult which export the user asked for before
     * the permission prompt appeared.
     */
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";
    /**
     * Totals from the latest search. Under the All filter they include the opening balance: a
     * negative one counts as a debit, a positive one as a credit. globalOpeningBalance keeps its
     * sign, for the "Difference Excluding Op.Balance" line.
     */
    int totalCredit = 0, totalDebit = 0,globalOpeningBalance=0;
    String GroupName = "";
    private AdView mAdView;
    /**
     * Zero stands for "All Groups" in AllGroupIds; any other value is matched against
     * AccountGroupMapping.GroupId.
     */
    int GroupId = 0;
    /**
     * Group ids parallel to the names shown in the group dialog, starting with 0 for "All Groups".
     * GetAllGroups appends to it and never clears it.
     */
    ArrayList<Integer> AllGroupIds;
    /**
     * Shared by both date pickers. Opening either picker starts at whichever date was picked last
     * in either one.
     */
    private Calendar myCalendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_transactions);

        // The starting intent is expected to carry extras "Id" and "Name", the group to show
        // first.
        Bundle GroupBundle = getIntent().getExtras();
        GroupId = GroupBundle.getInt("Id");
        GroupName = GroupBundle.getString("Name");

        AllGroupIds = new ArrayList<>();
        buttonStartDate = (Button)findViewById(R.id.btnStartDateGroupTransactions);
        buttonEndDate = (Button)findViewById(R.id.btnEndDateGroupTransactions);
        buttonChooseGroup = (Button)findViewById(R.id.btnChooseAccountGroupTransactions);
        listViewAllTransaction = (ListView)findViewById(R.id.lvGroupTransactions);
        textViewGroupName = (TextView)findViewById(R.id.tvAccountNameGroupTransactions);
        buttonSearch = (Button)findViewById(R.id.btnSearchGroupTransactions);
        buttonPDF =(Button)findViewById(R.id.btnPDFGroupTransactions);
        buttonExcel = (Button)findViewById(R.id.btnExcelGroupTransactions);
        buttonHome = (Button)findViewById(R.id.btnHomeGroupTransactions);
        radioGroupType = (RadioGroup)findViewById(R.id.dbcrFilterGroupTransactions);
        radioButtonCr = (RadioButton)findViewById(R.id.rbCrGroupTransactions);
        radioButtonDr = (RadioButton)findViewById(R.id.rbDrGroupTransactions);
        radioButtonAll = (RadioButton)findViewById(R.id.rbAllGroupTransactions);

        textViewGroupName.setText(GroupName);

        SetDateListeners();
        // Runs a full search at once. It reads the date buttons' current text, so that text must
        // parse as dd/MM/yyyy.
        FetchAllTransaction(true);

        buttonChooseGroup.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);
        buttonPDF.setOnClickListener(this);
        buttonExcel.setOnClickListener(this);
        buttonHome.setOnClickListener(this);
        mAdView = (AdView) findViewById(R.id.adView);
        // Premium users get no ad: the view is hidden instead of loaded.
        if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == buttonHome) {
            startActivity(new Intent(this, MainActivity.class));
        }
        else if(v == buttonChooseGroup) {
            ChooseAcName();
        }
        else if(v == buttonSearch) {
            FetchAllTransaction(true);
        }
        else if(v == buttonPDF) {
            // Without the permission, both branches show the same toast and make the same request.
            // The PDF export then runs from onRequestPermissionsResult under
            // WRITE_REQUEST_CODE_ExportPdf, not here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportPdf);
                } else {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportPdf);
                }
            } else {
                try {
                    // Already granted: export at once. The method catches its own general
                    // exceptions, so these handlers cover the declared checked ones.
                    ExportPDFDailySummaryNewFormat();
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                } catch (DocumentException e) {
                    Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(v == buttonExcel) {
            // Same flow as the PDF button, but under WRITE_REQUEST_CODE_ExportExcel, which leads
            // to ExportCSV after a grant.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportExcel);
                } else {
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportExcel);
                }
            } else {
                ExportCSV();
            }
        }
    }

    /**
     * Rebuilds the list and totals from the database. It resets totalCredit, totalDebit and
     * BalanceList first, so every call starts from zero. The date range comes from the two buttons
     * and the group from GroupName and GroupId. Rows are then kept or skipped by the Cr/Dr/All
     * radio choice.
     */
    public void FetchAllTransaction(boolean IsManualSearch) {

        totalCredit = 0;
        totalDebit = 0;
        BalanceList = new ArrayList<>();

        SQLiteDatabase myDB = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        String query = "";

        // The query text is set only when the selected firm id is 0. Creating the table first lets
        // a fresh database return an empty result instead of failing on a missing table.
        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0) {
            myDB.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            // This 50-row, unfiltered query is used only when IsManualSearch is false, because a
            // manual search replaces it.
            query = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney ORDER BY TimeDate LIMIT 50";
        }

        if(IsManualSearch) {
            // Placeholder balance for the opening-balance row that is added later under the All
            // filter. It keeps BalanceList index i matched to list position i.
            if(radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()) {
                BalanceList.add("");
            }

            Long StartDate = getDateTime(buttonStartDate.getText().toString());
            Long EndDate = getDateTime(buttonEndDate.getText().toString());
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                // The bounds are local-midnight milliseconds of the picked days. The end bound is
                // the very start of the end day.
                query = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= " + StartDate + " AND TimeDate <= " + EndDate  + " ORDER BY TimeDate";
                // An empty name, or the literal "All Groups", means every account. Any other name
                // limits rows to accounts mapped to GroupId.
                if (!GroupName.isEmpty() && !GroupName.equals("All Groups")) {
                    query = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp  from CreditDebitMoney inner join AccountGroupMapping on CreditDebitMoney.Username = AccountGroupMapping.AccountName Where TimeDate >= " + StartDate + "  AND TimeDate <= " + EndDate  + "  AND AccountGroupMapping.GroupId = "+ GroupId + "  ORDER BY TimeDate";
                }
            }
        }

        Cursor resultSet = myDB.rawQuery(query, null);
        if (resultSet.getCount() > 0) {
            // A fresh list and adapter are built only when rows exist. On an empty result the
            // previous list is cleared.
            customerTransactionList = new LinkedList<>();
            // Each row shows the account name, plus the comment when there is one. The balance
            // cell is filled only for rows with a comment. CrDr "1" and "2" go to the credit or
            // debit column, and "3" marks the totals row.
            customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransaction>(this, R.layout.transaction_list_item_balance, customerTransactionList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;

                    // Reuses the recycled row view when the list offers one, and inflates a new
                    // view only when none exists.
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.transaction_list_item_balance, parent, false);

                    }

                    CustomerTransaction currentTransaction = customerTransactionList.get(position);

                    if(!currentTransaction.getTransactionComment().isEmpty()) {
                        ((TextView) view.findViewById(R.id.tvTransactionListItemComment)).setText(currentTransaction.getTransactionCustomerName() + "\n" + currentTransaction.getTransactionComment());
                        // The totals row sits one past the last BalanceList index. Rows past the
                        // end of BalanceList therefore get a blank balance instead of an
                        // out-of-range read.
                        if (position < BalanceList.size()) {
                            ((TextView) view.findViewById(R.id.tvTransactionListItemBalance)).setText(BalanceList.get(position));
                        } else {
                            ((TextView) view.findViewById(R.id.tvTransactionListItemBalance)).setText("");
                        }
                    } else {
                        ((TextView) view.findViewById(R.id.tvTransactionListItemComment)).setText(currentTransaction.getTransactionCustomerName());
                        ((TextView) view.findViewById(R.id.tvTransactionListItemBalance)).setText("");
                    }

                    if (currentTransaction.getTransactionCrDr().equals("1")) {
                        ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setText(currentTransaction.getTransactionAmount());
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setText("");
                    } else if(currentTransaction.getTransactionCrDr().equals("2")){
                        ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setText("");
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setText(currentTransaction.getTransactionAmount());
                    } else if(currentTransaction.getTransactionCrDr().equals("3")){
                        // Total row: credit total in amount, debit total in time stamp
                        ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setText(currentTransaction.getTransactionAmount());
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setText(currentTransaction.getTransactionTimeStamp());
                    }
                    // The opening-balance row (first, and only under All) and the totals row
                    // (last) are shaded and have their date cleared. Every other row resets its
                    // colours explicitly, because a recycled view may still carry the highlight.
                    if((position == 0 && radioGroupType.getCheckedRadioButtonId()== radioButtonAll.getId())||(position == customerTransactionList.size()-1)){
                        view.setBackgroundColor( Color.parseColor("#43C5A5"));
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDate)).setText("");
                        ((TextView) view.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.WHITE);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.WHITE);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.WHITE);
                    }
                    else{
                        view.setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemComment)).setTextColor(Color.BLACK);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemCredit)).setTextColor(Color.BLACK);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDebit)).setTextColor(Color.BLACK);
                        ((TextView) view.findViewById(R.id.tvTransactionListItemDate)).setText(currentTransaction.getTransactionTimeDate());
                    }
                    return view;
                }
            };
            listViewAllTransaction.setAdapter(customerTransactionArrayAdapter);

            // The opening balance is inserted before any entry. GetOpeningBalanceForCurrentMonth
            // also folds it into totalCredit or totalDebit, so the running balances below start
            // from it.
            if(radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()) {
                customerTransactionList.add(GetOpeningBalanceForCurrentMonth(String.valueOf(getDateTime(buttonStartDate.getText().toString()))));
            }

            while (resultSet.moveToNext()) {

                String Username = resultSet.getString(0);
                Integer Amount = resultSet.getInt(1);
                String Timestamp = resultSet.getString(2);
                // TimeDate is stored as epoch milliseconds and is shown as dd/MM/yyyy.
                Timestamp = convertMilliToDate(Timestamp);
                Integer CrDr = resultSet.getInt(3);
                String Comment = resultSet.getString(4);
                String TimeStamp = resultSet.getString(5);

                // Under Cr, debit rows (2) are skipped; under Dr, credit rows (1) are skipped.
                // Skipped rows add nothing to totals or BalanceList.
                if((radioGroupType.getCheckedRadioButtonId()==radioButtonCr.getId() && CrDr == 2) || (radioGroupType.getCheckedRadioButtonId()==radioButtonDr.getId() && CrDr == 1)){
                    continue;
                }

                // Any CrDr other than 1 counts as a debit. Example under All with opening balance
                // 100, then credit 50, then debit 30: balances are 150, then 120.
                if(CrDr.toString().equals("1")){
                    totalCredit += Amount;
                }
                else{
                    totalDebit += Amount;
                }

                // Appended in step with the list row below, so both lists grow together and keep
                // their indices aligned.
                BalanceList.add(String.valueOf(totalCredit-totalDebit));
                CustomerTransaction customerTransaction = new CustomerTransaction(Username, Amount.toString(), Timestamp, CrDr.toString(), Comment,TimeStamp);
                customerTransactionList.add(customerTransaction);
                customerTransactionArrayAdapter.notifyDataSetChanged();
            }
            // Builds the totals row, which reuses fields: credit total in the amount, debit total
            // in the TimeStamp slot. The adapter, createTableForMonthlySummary and ExportCSV all
            // read it back that way.
            CustomerTransaction customerTransaction = new CustomerTransaction("Total", String.valueOf(totalCredit),"","3","",String.valueOf(totalDebit));
            customerTransactionList.add(customerTransaction);
            customerTransactionArrayAdapter.notifyDataSetChanged();
        } else {
            // A null list is how both exporters know there is nothing to write.
            customerTransactionList = null;
            listViewAllTransaction.setAdapter(null);
            Toast.makeText(this, "No Transactions Found.", Toast.LENGTH_SHORT).show();
        }
        resultSet.close();
        myDB.close();
    }

    /**
     * Returns a synthetic "Opening Balance" row holding the signed sum of every entry dated before
     * StartDate, within the chosen group if any. It also stores the signed sum in
     * globalOpeningBalance and adds its size to totalCredit or totalDebit. Example: earlier
     * credits 200 and debits 500 give -300, so CrDr is 2, the amount is "300" and totalDebit grows
     * by 300.
     */
    private CustomerTransaction GetOpeningBalanceForCurrentMonth(String StartDate) {
        String query = "";
        int OpeningBalance = 0,CrDr = 0;
        SQLiteDatabase myDB = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        // Sums everything strictly before the start date: CrDr 1 adds, any other CrDr subtracts.
        // With no group chosen, every account is included, as in the listed rows.
        query = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END)  From  CreditDebitMoney where TimeDate < "+ StartDate + ";";
        if (!GroupName.isEmpty() && !GroupName.equals("All Groups")) {
            query = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END)  From  CreditDebitMoney  inner join AccountGroupMapping on CreditDebitMoney.Username = AccountGroupMapping.AccountName where TimeDate < "+ StartDate + "  AND AccountGroupMapping.GroupId = "+ GroupId + ";";
        }

        Cursor resultSet = myDB.rawQuery(query, null);
        if (resultSet.getCount() > 0) {
            // SUM with no GROUP BY yields one row, so the loop reads a single value.
            while (resultSet.moveToNext()) {
                OpeningBalance = resultSet.getInt(0);
            }
            resultSet.close();
            myDB.close();
        }

        globalOpeningBalance = OpeningBalance;
        // Zero counts as a credit balance, so the row's CrDr is 1 with amount "0".
        if(OpeningBalance >= 0) {
            CrDr = 1;
            totalCredit += OpeningBalance;
        } else {
            CrDr = 2;
            totalDebit += (OpeningBalance*-1);
            OpeningBalance*=-1;
        }

        // StartDate is stored here as raw milliseconds, not as a formatted date. The adapter
        // blanks the date of this row, and both exporters put the start button's text in its
        // place.
        CustomerTransaction customerTransaction = new CustomerTransaction("Opening Balance",String.valueOf(OpeningBalance),StartDate ,String.valueOf(CrDr),"","");
        return customerTransaction;

    }

    /**
     * Formats an epoch-millisecond string as dd/MM/yyyy in the device's default time zone.
     * Long.parseLong throws NumberFormatException if the text is not a whole number.
     */
    public String convertMilliToDate(String milli) {
        String date;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        long millis = Long.parseLong(milli);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        date = formatter.format(c.getTime());
        return date;
    }

    /**
     * Parses dd/MM/yyyy as midnight of that day in the default time zone and returns its epoch
     * milliseconds. Example: "05/03/2021" gives the first instant of 5 March. A ParseException is
     * swallowed, leaving mDate null for the getTime call.
     */
    private long getDateTime(String StartDate) {
        // Get milisecond of a date
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date mDate = null;
        try {
            mDate = sdf.parse(StartDate);
        } catch (ParseException e) {

        }
        long timeInMilliseconds = mDate.getTime();
        return timeInMilliseconds;
    }

    private void SetDateListeners() {
        // Locale.US keeps the digits in the button text in the ASCII form that getDateTime parses
        // back.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The day is written into the shared calendar before formatting. Formatting
                // therefore yields the picked day, and the next picker opens on it.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                buttonStartDate.setText(sdf.format(myCalendar.getTime()));
            }

        };

        buttonStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new DatePickerDialog(GroupTransactionsActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // A separate listener is needed because each listener writes to a different button, while
        // both share myCalendar.
        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                buttonEndDate.setText(sdf.format(myCalendar.getTime()));
            }

        };



        buttonEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new DatePickerDialog(GroupTransactionsActivity.this, date1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Shows a single-choice dialog of "All Groups" followed by the stored group names. Picking one
     * sets GroupName, GroupId and the shown name, then closes the dialog. The list is only
     * reloaded when the user taps Search.
     */
    public void ChooseAcName() {
        // GetAllGroups runs twice here, once for the names and once for the size, so AllGroupIds
        // gains two sets of entries. The lookup at index `which` reads the first set, whose order
        // matches the names shown.
        final CharSequence[] accList = GetAllGroups().toArray(new CharSequence[GetAllGroups().size()]);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Select Group");
        alertDialog.setSingleChoiceItems(accList, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GroupName = accList[which].toString();
                GroupId = AllGroupIds.get(which);
                textViewGroupName.setText(GroupName);
                // The label still reads "All Groups", but GroupName becomes "" because searches
                // treat both values as "no group filter".
                if (GroupName.equals("All Groups")) {
                    GroupName = "";
                }
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Returns true when the Groups table has at least one row. It creates the table if needed, so
     * the check works on a fresh database. With a nonzero firm id it returns false without
     * querying.
     */
    public boolean GetGroupExistance() {
        SQLiteDatabase myDB = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        boolean GroupExists = false;
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Groups(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, GroupName VARCHAR);");
            Cursor resultSet = myDB.rawQuery("Select Distinct GroupName from Groups ORDER BY 1", null);
            if (resultSet.getCount() > 0) {
                GroupExists = true;
            }
            resultSet.close();
        }

        return GroupExists;
    }

    /**
     * Builds the dialog's name list, "All Groups" first, then groups ordered by Id. Each id is
     * appended to AllGroupIds in the same order, so name position k matches id position k within
     * one call.
     */
    public ArrayList<String> GetAllGroups() {
        ArrayList<String> GroupList = new ArrayList<String>();
        GroupList.add("All Groups");
        AllGroupIds.add(0);
        SQLiteDatabase myDB = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            // This runs only for firm id 0. For any other firm the list holds just "All Groups"
            // and AllGroupIds gets only the 0.
            Cursor resultSet = myDB.rawQuery("Select Distinct Id, GroupName from Groups ORDER BY 1", null);
            if (resultSet.getCount() > 0) {
                while (resultSet.moveToNext()) {
                    int GroupId = resultSet.getInt(0);
                    GroupList.add(resultSet.getString(1));
                    AllGroupIds.add(GroupId);
                }
            }
            resultSet.close();
        }

        myDB.close();
        return GroupList;
    }

    /**
     * Returns "All Accounts" followed by each distinct customer username in sorted order. The
     * Customers table is created first if it is missing.
     */
    public ArrayList<String> GetAllAccountsList() {
        ArrayList<String> AccountList = new ArrayList<String>();
        AccountList.add("All Accounts");
        SQLiteDatabase myDB = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        myDB.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
            Cursor resultSet = myDB.rawQuery("Select Distinct Username from Customers ORDER BY 1", null);
            if (resultSet.getCount() > 0) {
                while (resultSet.moveToNext()) {
                    AccountList.add(resultSet.getString(0));
                }
            }
            resultSet.close();
        }

        return AccountList;
    }

    /**
     * Heading font for the firm or report name at the top of the PDF.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD);

    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);

    /**
     * Writes the current search result to a timestamped A4 PDF in an EasyAccounts folder at the
     * external-storage root. The PDF has a heading block, the transaction table and totals, and is
     * then offered through a share chooser. Any exception inside the try block is caught and shown
     * as a toast rather than thrown.
     */
    public void ExportPDFDailySummaryNewFormat() throws FileNotFoundException,
            DocumentException {
        // The list is null unless the latest search returned rows.
        if(customerTransactionList == null) {
            Toast.makeText(this, "No Data to export!",Toast.LENGTH_SHORT).show();
            return;
        }

        String CompanyName = "Custom Report";
        String FileNamePDF = "CustomReport";
        // A non-empty firm name replaces the heading. The file name then becomes "Custom Report"
        // with a space, instead of "CustomReport".
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
            CompanyName = ((MyApplication) this.getApplication())
                    .getGlobalFirmName();
            FileNamePDF = "Custom Report";
        }

        File docsFolder = new File(Environment.getExternalStorageDirectory(),
                "EasyAccounts");
        if (!docsFolder.exists()) {
            docsFolder.mkdirs();
        }
        // The current time in milliseconds makes each export a new file instead of overwriting an
        // earlier one.
        File pdfFile = new File(docsFolder, FileNamePDF + "_"
                + System.currentTimeMillis() + ".pdf");

        try {
            pdfFile.createNewFile();
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            // The document must be opened before content is added and closed before sharing.
            // Closing completes and flushes the PDF file.
            document.open();

            Paragraph preface = new Paragraph(new Paragraph(CompanyName + "\n\n",
                    catFont));
            preface.setAlignment(Element.ALIGN_CENTER);
            document.add(preface);

            // A borderless one-column table serves as the left-aligned heading block: report type,
            // group name and the two dates as shown on the buttons.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(90);

            table.addCell(AddCell("Report Type : Custom Report",
                    PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
            table.addCell(AddCell("For : "
                            + textViewGroupName.getText().toString().trim(),
                    PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
            table.addCell(AddCell("From Date : "
                            + buttonStartDate.getText().toString().trim(),
                    PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));
            table.addCell(AddCell("To Date : " + buttonEndDate.getText().toString().trim() + "\n\n",
                    PdfPCell.ALIGN_LEFT, Rectangle.NO_BORDER));

            document.add(table);

            PdfPTable transactiontable = createTableForMonthlySummary();
            document.add(transactiontable);
            PdfPTable closingbalancetable = new PdfPTable(1);
            closingbalancetable.setWidthPercentage(90);
            closingbalancetable.addCell(AddCell("\n\nTotal Credit : " + String.valueOf(totalCredit),
                    PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));

            closingbalancetable.addCell(AddCell("Total Debit : " + String.valueOf(totalDebit),
                    PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
            // The radio choice is read at export time. Closing balance is totalCredit minus
            // totalDebit, which already includes the opening balance. Example: opening -300 and
            // credits 500 give closing 200, and a difference of 200 - (-300) = 500.
            if(radioGroupType.getCheckedRadioButtonId() == radioButtonAll.getId()){
                closingbalancetable.addCell(AddCell("Closing Balance : " + String.valueOf(totalCredit - totalDebit),
                        PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
                closingbalancetable.addCell(AddCell("Difference Excluding Op.Balance : " + String.valueOf(totalCredit - totalDebit-globalOpeningBalance),
                        PdfPCell.ALIGN_RIGHT, Rectangle.NO_BORDER));
            }
            document.add(closingbalancetable);

            document.close();

            Toast.makeText(this, "PDF Exported at " + pdfFile.getAbsolutePath(),
                    Toast.LENGTH_SHORT).show();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < 24) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            } else {
                Uri pdfURI = FileProvider.getUriForFile(this,
                        "com.FenbeTor.user.EasyAccounts.fileprovider", pdfFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, pdfURI);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            sendIntent.setType("*/*");
            startActivity(Intent.createChooser(sendIntent,
                    "Share PDF Report using"));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Can not export to PDF : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a padded text cell with the given horizontal alignment and border mask.
     * Rectangle.NO_BORDER is used for layout blocks and Rectangle.BOTTOM for table rows.
     */
    private PdfPCell AddCell(String content, int horizontalAlignment,
                             int border) {
        PdfPCell cell = new PdfPCell(new Phrase(content));
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(horizontalAlignment);
        return cell;
    }

    /**
     * Builds the six-column transaction table from customerTransactionList and BalanceList. Every
     * row except the last comes from a list entry, then a final Total row is taken from the totals
     * entry. The header row repeats on each new page.
     */
    private PdfPTable createTableForMonthlySummary() throws DocumentException {

        PdfPTable table = new PdfPTable(6);

        table.setWidthPercentage(90);
        // Relative widths summing to 14, so Detail takes 5/14 of the table's 90% page width.
        float[] columnWidths = new float[] { 1f, 2f, 5f, 2f, 2f, 2f };

        table.setWidths(columnWidths);

        table.addCell(AddCell("", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Date", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Detail", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Credit", PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Debit", PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Balance", PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.setHeaderRows(1);

        // The last entry is the total row, written separately below
        for (int i = 0; i < customerTransactionList.size() - 1; i++) {
            CustomerTransaction currentTransaction = customerTransactionList
                    .get(i);
            String CustomerName = currentTransaction.getTransactionCustomerName();
            String Amount = currentTransaction.getTransactionAmount();
            String TimeDate = currentTransaction.getTransactionTimeDate();
            // Any CrDr other than 1 lands in the Debit column. This covers the opening-balance row
            // when its CrDr is 2.
            Integer CrDr = Integer.valueOf(currentTransaction.getTransactionCrDr());
            String Comment = currentTransaction.getTransactionComment();

            String TransactionKey = String.valueOf(i+1)+".)";
            String TransactionDate = TimeDate;
            String TransactionDetail = CustomerName + "\n" + Comment;
            String TransactionCredit = "";
            String TransactionDebit = "";
            String TransactionBalance = "";

            if(CrDr == 1){
                TransactionCredit = String.valueOf(Amount);
            } else {
                TransactionDebit = String.valueOf(Amount);
            }

            // Under All, row 0 is the opening balance: its date comes from the start button and
            // its balance cell stays blank. Otherwise BalanceList supplies the balance while its
            // index exists.
            if(i == 0 && radioGroupType.getCheckedRadioButtonId()==radioButtonAll.getId()) {
                // Opening balance row
                TransactionDate = buttonStartDate.getText().toString().trim();
            } else if(i < BalanceList.size()) {
                TransactionBalance = BalanceList.get(i);
            }

            table.addCell(AddCell(TransactionKey, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
            table.addCell(AddCell(TransactionDate, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
            table.addCell(AddCell(TransactionDetail, PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
            table.addCell(AddCell(TransactionCredit, PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
            table.addCell(AddCell(TransactionDebit, PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
            table.addCell(AddCell(TransactionBalance, PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
        }

        table.addCell(AddCell("", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Total", PdfPCell.ALIGN_LEFT, Rectangle.BOTTOM));
        // The totals row keeps the credit total in its amount and the debit total in its TimeStamp
        // field, as built at the end of FetchAllTransaction.
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount(), PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell(customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp(), PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("", PdfPCell.ALIGN_RIGHT, Rectangle.BOTTOM));

        return table;
    }

    /**
     * Writes the current search result to a timestamped CSV file and offers it through a share
     * chooser. The file has a title line, a blank line and a seven-column header, then one line
     * per entry and a totals line. Failures are caught and shown as a toast.
     */
    public void ExportCSV() {
        // The list is null unless the latest search returned rows.
        if(customerTransactionList == null) {
            Toast.makeText(this, "No Data to export!",Toast.LENGTH_SHORT).show();
            return;
        }

        File docsFolder = new File(Environment.getExternalStorageDirectory(),
                "EasyAccounts");
        if (!docsFolder.exists()) {
            docsFolder.mkdirs();
        }
        File csvFile = new File(docsFolder, "CustomReport_"
                + System.currentTimeMillis() + ".csv");

        try {
            csvFile.createNewFile();
            CSVWriter csvWriter = new CSVWriter(new FileWriter(csvFile));
            csvWriter.writeNext(new String[]{"Custom Report For " + textViewGroupName.getText().toString().trim()
                    + " From " + buttonStartDate.getText().toString().trim() + " To " + buttonEndDate.getText().toString().trim()});
            csvWriter.writeNext(new String[]{""});
            // Unlike the PDF, the account name and the comment get separate columns here.
            csvWriter.writeNext(new String[]{"", "Date", "Name", "Detail", "Credit", "Debit", "Balance"});

            // The rows are those of the PDF; the last entry is the total row, written separately
            // below.
            for (int i = 0; i < customerTransactionList.size() - 1; i++) {
                CustomerTransaction currentTransaction = customerTransactionList.get(i);
                String TransactionDate = currentTransaction.getTransactionTimeDate();
                String TransactionCredit = "";
                String TransactionDebit = "";
                String TransactionBalance = "";

                if(currentTransaction.getTransactionCrDr().equals("1")){
                    TransactionCredit = currentTransaction.getTransactionAmount();
                } else {
                    TransactionDebit = currentTransaction.getTransactionAmount();
                }

                if(i == 0 && radioGroupType.getCheckedRadioButtonId()==radioButtonAll.getId()) {
                    // Opening balance row
                    TransactionDate = buttonStartDate.getText().toString().trim();
                } else if(i < BalanceList.size()) {
                    TransactionBalance = BalanceList.get(i);
                }

                csvWriter.writeNext(new String[]{String.valueOf(i+1), TransactionDate, currentTransaction.getTransactionCustomerName(),
                        currentTransaction.getTransactionComment(), TransactionCredit, TransactionDebit, TransactionBalance});
            }

            // Total and its two amounts are shifted one column right of the loop's layout, so the
            // credit total falls under "Credit" and the debit total under "Debit".
            csvWriter.writeNext(new String[]{"", "", "", "Total", customerTransactionList.get(customerTransactionList.size()-1).getTransactionAmount(),
                    customerTransactionList.get(customerTransactionList.size()-1).getTransactionTimeStamp(), ""});
            // Closing the writer flushes the rows to the file before it is shared.
            csvWriter.close();

            Toast.makeText(getApplicationContext(), "CSV report exported to : " + csvFile.getAbsolutePath(),
                    Toast.LENGTH_LONG).show();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < 24) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csvFile));
            } else {
                Uri csvURI = FileProvider.getUriForFile(this,
                        "com.FenbeTor.user.EasyAccounts.fileprovider", csvFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, csvURI);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            sendIntent.setType("*/*");
            startActivity(Intent.createChooser(sendIntent,
                    "Share Excel Report using"));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Can not export to csv : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each case resumes the export the user asked for before the prompt. If the request code
        // matches neither case, nothing happens.
        switch (requestCode) {
            case WRITE_REQUEST_CODE_ExportExcel: {
                // An empty result means the request was cancelled and is treated as a denial. The
                // CSV is exported only after a grant.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(),
                            "File can not be exported.", Toast.LENGTH_LONG).show();
                } else {
                    ExportCSV();
                }
                return;
            }
            case WRITE_REQUEST_CODE_ExportPdf: {
                // Same rule as the CSV case: an empty result counts as a denial. The PDF export
                // runs only when the first result is a grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ExportPDFDailySummaryNewFormat();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, "File Not Found Error!",
                                Toast.LENGTH_SHORT).show();
                    } catch (DocumentException e) {
                        Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "File can not be exported.", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }

    }

}
