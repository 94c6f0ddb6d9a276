/*
 * Shows the account transactions stored in a local SQLite database between two picked dates, works
 * out tax on each one at a chosen rate, and exports the result as a PDF or CSV file that the user
 * can share. FetchAllTransaction is the hub: it resets the running totals and the row selection,
 * queries the table for the selected firm, builds a new list and adapter, and appends a final
 * Total row. The rate field, the inclusive checkbox and the search button all rerun it. Row taps,
 * the per-row rate button and both exports read that shared list and the totals fields, and all of
 * them treat the list's last entry as the Total row. A fetch must therefore have found rows before
 * those actions do anything; after a fetch that found none, the list is null.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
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
 * One onClick handles the account, search, export and set-rate buttons by comparing the clicked
 * view against each field. The two date buttons get their own listeners in SetDateListeners.
 */
public class TacCalcActivity extends AppCompatActivity implements OnClickListener {

    Button buttonStartDate;
    Button buttonEndDate;
    Button buttonSearch;
    Button buttonChooseAccount;
    Button buttonExcel;
    Button buttonPDF;
    Button buttonSubmitLocalRate;
    RadioGroup radioGroupType;
    RadioButton radioButtonCr , radioButtonDr , radioButtonAll;
    TextView textViewAcName;
    EditText editTextRate , editTextLocalTaxRate;
    CheckBox checkBoxTaxType;
    ListView listViewAllTransaction;
    /**
     * The list is rebuilt by each fetch that finds rows and is null when the query returns none.
     * When it exists, its last entry is a synthetic Total row with CrDr "3", whose amount holds
     * the credit total and whose timestamp field holds the debit total. If every fetched row is
     * filtered out, the list holds only that Total row.
     */
    List<CustomerTransactionWithTax> customerTransactionList;
    ArrayAdapter<CustomerTransactionWithTax> customerTransactionArrayAdapter;
    /**
     * An empty value means all accounts. ChooseAcName turns the "All Accounts" choice into an
     * empty string, and the queries also treat the literal "All Accounts" as no filter.
     */
    String GlobalAccName = "";

    /**
     * The request codes tell onRequestPermissionsResult which export to run once storage
     * permission has been granted.
     */
    protected static final int WRITE_REQUEST_CODE_ExportExcel = 1;
    protected static final int WRITE_REQUEST_CODE_ExportPdf = 2;

    /**
     * These are sums of row amounts, split by credit and debit, kept from the last fetch. The PDF
     * totals block reads them.
     */
    int totalCredit = 0;
    int totalDebit = 0;
    int globalOpeningBalance = 0;

    /**
     * This is a percentage, so 5 means 5%. It is read from the rate field at start-up and on each
     * edit, and falls back to 5 when the field is emptied.
     */
    double taxRate = 5;
    double taxAmount = 0;
    /**
     * These hold the tax summed over credit rows (plus) and debit rows (minus), rounded to one
     * decimal. They feed the Total row text and the PDF totals.
     */
    double taxAmountPlus = 0;
    double taxAmountMinus = 0;

    /**
     * This is the index of the tapped row, or -1 when none is picked. Each fetch resets it,
     * because the rows and their indices are rebuilt.
     */
    int positionForLocalChanges = -1;

    /**
     * The same message is toasted before each storage permission request in onClick.
     */
    protected static final String RequestExportPermission = "This App needs to access your external storage to Export File.";

    /**
     * Both date pickers share this calendar, so either dialog opens at whichever date was picked
     * last in either one.
     */
    private Calendar myCalendar;
    /**
     * This bold font is used for the firm name heading in the PDF.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,Font.NORMAL);

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_tac_calc);

        buttonStartDate = (Button)findViewById(R.id.btnStartDateTax);
        buttonEndDate = (Button)findViewById(R.id.btnEndDateTax);
        buttonChooseAccount = (Button)findViewById(R.id.btnChooseAccountTax);
        listViewAllTransaction = (ListView)findViewById(R.id.lvTax);
        textViewAcName = (TextView)findViewById(R.id.tvAccountNameTax);
        buttonSearch = (Button)findViewById(R.id.btnSearchTax);
        buttonPDF = (Button)findViewById(R.id.btnPDFTax);
        buttonExcel = (Button)findViewById(R.id.btnExcelTax);
        radioGroupType = (RadioGroup)findViewById(R.id.dbcrFilterTax);
        radioButtonCr = (RadioButton)findViewById(R.id.rbCrTax);
        radioButtonDr = (RadioButton)findViewById(R.id.rbDrTax);
        radioButtonAll = (RadioButton)findViewById(R.id.rbAllTax);
        editTextRate = (EditText)findViewById(R.id.etRateTax);
        checkBoxTaxType = (CheckBox) findViewById(R.id.cbTaxTypeTax);
        editTextLocalTaxRate = (EditText)findViewById(R.id.etLocalTaxRate);
        buttonSubmitLocalRate = (Button)findViewById(R.id.btnSubmitLocalRate);

        // The rate field's starting text must parse as a number, because Double.valueOf throws on
        // anything else.
        taxRate = Double.valueOf(editTextRate.getText().toString());
        editTextRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Prefixing "0" lets an entry such as ".5" parse as 0.5, while "12" becomes "012",
                // which is still 12. Clearing the field restores the default rate of 5.
                taxRate = 5;
                if(!s.toString().isEmpty()){
                    String searchString = "0"+s.toString();
                    taxRate = Double.valueOf(searchString);
                }
                else{
                    taxRate = 5;
                }
                // Each edit reruns the whole fetch, so the list follows the typed rate at once.
                // Any rates set per row with the set-rate button are replaced by the new global
                // rate.
                FetchAllTransaction(true);
            }
        });
        // Switching between inclusive and exclusive tax recomputes every row through CalculateTax
        // on a fresh fetch.
        checkBoxTaxType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FetchAllTransaction(true);
            }
        });
        // The first fetch reads the dates already shown on the two buttons from the layout, so
        // their text must be in dd/MM/yyyy form.
        SetDateListeners();
        FetchAllTransaction(true);
        buttonChooseAccount.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);
        buttonPDF.setOnClickListener(this);
        buttonExcel.setOnClickListener(this);
        buttonSubmitLocalRate.setOnClickListener(this);
        listViewAllTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is the one whose rate "Set rate" changes. The Total row, last in
                // the list, holds totals and picks no row.
                positionForLocalChanges = position < customerTransactionList.size() - 1 ? position : -1;
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        // Premium users get the banner hidden. Everyone else loads an ad request that names the
        // test device id taken from the string resources.
        boolean isPremiumUser = ((MyApplication)getApplication()).isGlobalPremiumUser();
        if(!isPremiumUser){
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString((R.string.test_device))).build();
            mAdView.loadAd(adRequest);
        }
        else{
            mAdView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        if(v == buttonChooseAccount){
            ChooseAcName();
        }
        else if(v == buttonSearch){
            FetchAllTransaction(true);
        }
        else if(v == buttonPDF){
            // Without storage permission, the PDF export asks for it and returns here. Both
            // branches show the same toast, and the export resumes in onRequestPermissionsResult
            // under WRITE_REQUEST_CODE_ExportPdf if the user grants access.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ){
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportPdf);
                }
                else{
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportPdf);
                }
                return;

            }
            try {
                ExportPDFDailySummaryNewFormat();
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
            } catch (DocumentException e) {
                Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(v == buttonExcel){
            // This follows the same permission flow as the PDF export but uses
            // WRITE_REQUEST_CODE_ExportExcel, so the result callback runs ExportCSV instead.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ){
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportExcel);
                }
                else{
                    Toast.makeText(getApplicationContext(), RequestExportPermission, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_ExportExcel);
                }
                return;

            }
            ExportCSV();
        }
        else if(v == buttonSubmitLocalRate){
            // The entered rate is stored as text on the row at positionForLocalChanges, its tax is
            // worked out again at that rate, and the Total row's tax totals again from the rows. A
            // value of -1 means no row has been chosen, and nothing changes.
            if(!editTextLocalTaxRate.getText().toString().isEmpty()){
               if(positionForLocalChanges >=0){
                   CustomerTransactionWithTax changedTransaction = customerTransactionList.get(positionForLocalChanges);
                   changedTransaction.setTransactionTaxRate(editTextLocalTaxRate.getText().toString());
                   // The stored amount string is parsed back to an int and taxed at the new rate,
                   // with the same "0" prefix as the global rate field. For example, an amount of
                   // 1000 at rate 12, exclusive, gives a tax of 120.0.
                   changedTransaction.setTransactionTaxAmount(String.valueOf(CalculateTax(Integer.valueOf(changedTransaction.getTransactionAmount()), Double.valueOf("0"+editTextLocalTaxRate.getText().toString()))));
                   // Both tax totals are recomputed over every row except the last (the Total
                   // row). Rates set earlier on other rows therefore stay in the sums.
                   taxAmountPlus = 0;
                   taxAmountMinus = 0;
                   for (int i=0;i<customerTransactionList.size()-1;i++) {
                       CustomerTransactionWithTax cte = customerTransactionList.get(i);
                       if(cte.getTransactionCrDr().equals("1")){
                           taxAmountPlus = taxAmountPlus + Double.valueOf(cte.getTransactionTaxAmount());
                       }
                       else{
                           taxAmountMinus = taxAmountMinus + Double.valueOf(cte.getTransactionTaxAmount());
                       }
                   }
                   // The sums are rounded to one decimal by scaling by 10. For example, 12.345
                   // becomes 123.45, rounds to 123, and ends as 12.3.
                   taxAmountPlus = Math.round(taxAmountPlus * 10) / 10.0;
                   taxAmountMinus = Math.round(taxAmountMinus * 10) / 10.0;
                   // The Total row keeps its credit and debit amount totals; only its tax text is
                   // rebuilt, in the same "plus, newline, minus" form that the fetch writes.
                   customerTransactionList.get(customerTransactionList.size() - 1).setTransactionTaxAmount(String.valueOf(taxAmountPlus)+"\n- "+String.valueOf(taxAmountMinus));
                   customerTransactionArrayAdapter.notifyDataSetChanged();
                   Toast.makeText(this, "Calculated with new changes!", Toast.LENGTH_SHORT).show();
               }

            }
            else{
                // A set-rate press with an empty rate field changes nothing and only shows this
                // hint.
                Toast.makeText(this, "Specify Tax Rate to set!", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    /**
     * The method rebuilds the list from the database and recomputes every total from zero, so
     * stale state never carries over between calls. With accountFound false it takes the first 50
     * rows by date with no filter. With true it limits rows to the chosen date range and, if one
     * is set, to the chosen account.
     */
    public void FetchAllTransaction(boolean accountFound){
        totalCredit = 0;
        totalDebit = 0;
        taxAmount = 0;
        taxAmountPlus = 0;
        taxAmountMinus = 0;
        positionForLocalChanges = -1;
        // The database is opened on each call and closed at the end of this method.
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);
        String selectQuery = "";
        // Firm id 0 uses the plain table. Any other id is appended to the table name, so id 3
        // reads CreditDebitMoney3. Creating the table if it is missing keeps the select from
        // failing for a firm that has no rows yet.
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney ORDER BY TimeDate LIMIT 50";
        }
        else{
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication)getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() + " ORDER BY TimeDate LIMIT 50";
        }
        String fromDate = "";
        String toDate = "";
        if(accountFound){
            // Both button dates are turned into epoch milliseconds at local midnight. Stored
            // TimeDate values are then compared against them, with both ends of the range
            // inclusive.
            Long dateValueStart = getDateTime(buttonStartDate.getText().toString());
            Long dateValueEnd = getDateTime(buttonEndDate.getText().toString());
            fromDate = dateValueStart.toString();
            toDate = dateValueEnd.toString();
            if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
                selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= "+fromDate+" AND TimeDate <= "+toDate+ " ORDER BY TimeDate";
                // Single quotes in the account name are doubled so that the name stays one SQL
                // string literal; for example, a'b becomes a''b.
                if(!GlobalAccName.isEmpty() && !GlobalAccName.equals("All Accounts")){
                    selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where TimeDate >= "+fromDate+" AND TimeDate <= "+toDate + " AND Username = '" + GlobalAccName.replace("'", "''") + "' ORDER BY TimeDate";
                }
            }
            else{
                selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() +" Where TimeDate >= "+fromDate+" AND TimeDate <= "+toDate + " ORDER BY TimeDate";
                if(!GlobalAccName.isEmpty() && !GlobalAccName.equals("All Accounts")){
                    selectQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected() +" Where TimeDate >= "+fromDate+" AND TimeDate <= "+toDate + " AND Username = '" + GlobalAccName.replace("'", "''") + "' ORDER BY TimeDate";
                }
            }
        }
        Cursor resultNewTransaction = mydatabase.rawQuery(selectQuery,null);
        // When the query returns no rows at all, the else branch below nulls the list, detaches
        // the adapter and shows a toast, so the exports report that there is no data.
        if(resultNewTransaction.getCount() > 0){
            customerTransactionList = new LinkedList<>();
            // Rows can reuse convertView, so each branch must set every text and colour that
            // another row type may have changed. The else branch near the end resets the colours
            // and the date for that reason.
            customerTransactionArrayAdapter = new ArrayAdapter<CustomerTransactionWithTax>(this, R.layout.transaction_list_item_tax, customerTransactionList) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    if (v == null) {
                        v = getLayoutInflater().inflate(R.layout.transaction_list_item_tax, parent, false);
                    }
                    // The row is read from the field rather than the adapter. Both refer to the
                    // same list object created just above.
                    final CustomerTransactionWithTax currentTransaction = customerTransactionList.get(position);

                    // The detail column shows the name alone, or the name and comment joined by
                    // "/" when a comment exists.
                    if (!currentTransaction.getTransactionComment().isEmpty()) {
                        TextView commentTextView = (TextView) v.findViewById(R.id.tvTransactionListItemComment);
                        commentTextView.setText(currentTransaction.getTransactionCustomerName() + "/" + currentTransaction.getTransactionComment());
                    } else {
                        TextView commentTextView = (TextView) v.findViewById(R.id.tvTransactionListItemComment);
                        commentTextView.setText(currentTransaction.getTransactionCustomerName());
                    }
                    // CrDr "1" is a credit and "2" is a debit. The tax text is black for credits,
                    // red for debits, and white for the Total row ("3").
                    if (currentTransaction.getTransactionCrDr().equals("1")) {
                        TextView currentTransactionAmount = (TextView) v.findViewById(R.id.tvTransactionListItemCredit);
                        currentTransactionAmount.setText(currentTransaction.getTransactionAmount());
                        TextView currentTransactionDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemDebit);
                        currentTransactionDebitAmount.setText("");

                        TextView plusDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemTaxAmount);
                        plusDebitAmount.setTextColor(Color.BLACK);
                    } else if (currentTransaction.getTransactionCrDr().equals("2")) {
                        TextView currentTransactionAmount = (TextView) v.findViewById(R.id.tvTransactionListItemCredit);
                        currentTransactionAmount.setText("");
                        TextView currentTransactionDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemDebit);
                        currentTransactionDebitAmount.setText(currentTransaction.getTransactionAmount());

                        TextView plusDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemTaxAmount);
                        plusDebitAmount.setTextColor(Color.RED);
                    }
                    else if(currentTransaction.getTransactionCrDr().equals("3")){
                        // Total row: credit total in the credit column, debit total in the debit column
                        TextView currentTransactionAmount = (TextView) v.findViewById(R.id.tvTransactionListItemCredit);
                        currentTransactionAmount.setText(currentTransaction.getTransactionAmount());
                        TextView currentTransactionDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemDebit);
                        // The Total row carries the debit total in its timestamp field, which is
                        // why that field fills the debit column here.
                        currentTransactionDebitAmount.setText(currentTransaction.getTransactionTimeStamp());

                        TextView plusDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemTaxAmount);
                        plusDebitAmount.setTextColor(Color.WHITE);

                    }
                    TextView taxRate = (TextView)v.findViewById(R.id.tvTransactionListItemTaxRate);
                    taxRate.setText(currentTransaction.getTransactionTaxRate());

                    TextView taxAmount = (TextView) v.findViewById(R.id.tvTransactionListItemTaxAmount);
                    taxAmount.setText(currentTransaction.getTransactionTaxAmount());

                    // The last position is always drawn as the Total row: a teal background, white
                    // text and no date.
                    if (position == (customerTransactionList.size() - 1)) {
                        v.setBackgroundColor(Color.parseColor("#43C5A5"));
                        TextView currentTransactionDate = (TextView) v.findViewById(R.id.tvTransactionListItemDate);
                        currentTransactionDate.setText("");
                        TextView currentTransactionComment = (TextView) v.findViewById(R.id.tvTransactionListItemComment);
                        currentTransactionComment.setTextColor(Color.WHITE);
                        TextView currentTransactionAmount = (TextView) v.findViewById(R.id.tvTransactionListItemCredit);
                        currentTransactionAmount.setTextColor(Color.WHITE);
                        TextView currentTransactionDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemDebit);
                        currentTransactionDebitAmount.setTextColor(Color.WHITE);

                        taxRate.setTextColor(Color.WHITE);
                    } else {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        TextView currentTransactionCommentTemp = (TextView) v.findViewById(R.id.tvTransactionListItemComment);
                        currentTransactionCommentTemp.setTextColor(Color.BLACK);
                        TextView currentTransactionAmountTemp = (TextView) v.findViewById(R.id.tvTransactionListItemCredit);
                        currentTransactionAmountTemp.setTextColor(Color.BLACK);
                        TextView currentTransactionDebitAmount = (TextView) v.findViewById(R.id.tvTransactionListItemDebit);
                        currentTransactionDebitAmount.setTextColor(Color.BLACK);
                        TextView currentTransactionDate = (TextView) v.findViewById(R.id.tvTransactionListItemDate);
                        currentTransactionDate.setText(currentTransaction.getTransactionTimeDate());

                        taxRate.setTextColor(Color.BLACK);
                    }

                    return v;
                }
            };

            // The adapter is attached while the list is still empty. Each later add is followed by
            // notifyDataSetChanged so the view keeps up.
            listViewAllTransaction.setAdapter(customerTransactionArrayAdapter);

            // The cursor columns are read by index, in the order of the select: Username, Amount,
            // TimeDate, CrDr, Comment, TimeStamp.
            while(resultNewTransaction.moveToNext()){
                String userName = resultNewTransaction.getString(0);
                Integer amount = resultNewTransaction.getInt(1);
                // TimeDate is stored in milliseconds and is shown here as dd/MM/yyyy in the device
                // time zone.
                String date = convertMilliToDate(resultNewTransaction.getString(2));
                Integer crDr = resultNewTransaction.getInt(3);
                String comment = resultNewTransaction.getString(4);
                String timeStamp = resultNewTransaction.getString(5);

                // Each row takes the global rate in force at fetch time. Its text form comes from
                // String.valueOf, so a rate of 5 is shown as "5.0".
                double tempTaxRate = taxRate;
                double tempTaxAmount = CalculateTax(amount.intValue(), tempTaxRate);
                CustomerTransactionWithTax newTransaction = null;
                // The Credit radio button drops debit rows (2) and the Debit radio button drops
                // credit rows (1). The All button, or no checked button, keeps every row.
                if(!((radioGroupType.getCheckedRadioButtonId() == radioButtonCr.getId() && crDr == 2 ) || radioGroupType.getCheckedRadioButtonId() == radioButtonDr.getId() && crDr == 1 ))
                {
                    // Any CrDr other than 1 is counted on the debit side for both the amount total
                    // and the tax total.
                    if(crDr.toString().equals("1")){
                        totalCredit = totalCredit + amount;
                        taxAmountPlus = taxAmountPlus + tempTaxAmount;
                    }
                    else{
                        totalDebit = totalDebit + amount;
                        taxAmountMinus = taxAmountMinus + tempTaxAmount;
                    }
                    newTransaction = new CustomerTransactionWithTax(userName, amount.toString(), date, crDr.toString(), comment, timeStamp, String.valueOf(tempTaxRate), String.valueOf(tempTaxAmount));
                    customerTransactionList.add(newTransaction);
                    customerTransactionArrayAdapter.notifyDataSetChanged();
                }

            }

            // The per-row taxes are already rounded; only the sums are rounded again here, to one
            // decimal.
            taxAmountPlus = Math.round(taxAmountPlus * 10) / 10.0;
            taxAmountMinus = Math.round(taxAmountMinus * 10) / 10.0;

            // The fields of the Total row are: name "Total", amount = credit total, empty date,
            // CrDr "3", empty comment, timestamp = debit total, empty rate, and tax = "plus,
            // newline, - minus". The adapter and both exports depend on this layout.
            CustomerTransactionWithTax totalTransaction = new CustomerTransactionWithTax("Total", String.valueOf(totalCredit),"","3",String.valueOf(""),String.valueOf(totalDebit),"",String.valueOf(taxAmountPlus)+"\n- "+String.valueOf(taxAmountMinus));
            customerTransactionList.add(totalTransaction);
            customerTransactionArrayAdapter.notifyDataSetChanged();
        }
        else{
            customerTransactionList = null;
            listViewAllTransaction.setAdapter(null);
            Toast.makeText(this, "No Transactions Found.", Toast.LENGTH_SHORT).show();
        }

        resultNewTransaction.close();
        mydatabase.close();
    }
    /**
     * Exclusive tax is amount × rate / 100, rounded to one decimal. For example, 1235 at 5% gives
     * 61.75, which becomes 617.5 when scaled by 10, rounds to 618, and ends as 61.8. The amount
     * arrives as a whole int.
     */
    private double CalculateTax(int amount, double tempTaxRate){
        double tempTaxAmount = Math.round(amount * tempTaxRate / 100.0 * 10.0) / 10.0;
        if(checkBoxTaxType.isChecked()){
            // Inclusive tax: tax is the part of the amount above the net amount
            double netAmount = Math.round(amount / (tempTaxRate / 100.0 + 1.0) * 100.0) / 100.0;
            tempTaxAmount = Math.round((amount - netAmount) * 100.0) / 100.0;
        }
        return tempTaxAmount;
    }
    private CustomerTransactionWithTax GetOpeningBalanceForCurrentMonth(String timeDate){
        int openingBalance = 0;
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);
        String openingBalanceQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney where TimeDate < "+timeDate;
        if(!GlobalAccName.isEmpty() && !GlobalAccName.equals("All Accounts")){
            openingBalanceQuery = openingBalanceQuery + " AND Username = '" + GlobalAccName.replace("'", "''") + "'";
        }
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() != 0){
            openingBalanceQuery = "select SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) from CreditDebitMoney" + ((MyApplication)getApplication()).getGlobalFirmIDSelected()+ " where TimeDate < "+timeDate;
            if(!GlobalAccName.isEmpty() && !GlobalAccName.equals("All Accounts")){
                openingBalanceQuery = openingBalanceQuery + " AND Username = '" + GlobalAccName.replace("'", "''") + "'";
            }
        }

        Cursor result = mydatabase.rawQuery(openingBalanceQuery,null);
        if(result.getCount() > 0){
            while(result.moveToNext()){
                openingBalance = result.getInt(0);
            }
        }
        globalOpeningBalance = openingBalance;
        Integer finalOpeningBalanceCrDr = 1;
        if(openingBalance >= 0){
            totalCredit = totalCredit + openingBalance;
        }
        else{
            openingBalance = openingBalance * -1;
            totalDebit = totalDebit + openingBalance;
            finalOpeningBalanceCrDr = 2;
        }
        CustomerTransactionWithTax openingBalanceTransaction;
        openingBalanceTransaction = new CustomerTransactionWithTax("Opening Balance", String.valueOf(openingBalance),timeDate,finalOpeningBalanceCrDr.toString(),"","","","");

        return openingBalanceTransaction;
    }

    /**
     * The input must be a decimal string of milliseconds, because Long.parseLong throws on
     * anything else. The date is formatted in the device's default time zone.
     */
    public String convertMilliToDate(String milliSecond){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Long millis = Long.parseLong(milliSecond);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }
    /**
     * This expects text in dd/MM/yyyy, the format the date pickers write to the buttons. It
     * returns the milliseconds of local midnight on that day.
     */
    private long getDateTime(String stringFromDate) {
        Date fromDate = null;
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(dateFormat);
        try {
            fromDate = simpleDateFormat.parse(stringFromDate);
        } catch (ParseException e) {
        }
        return fromDate.getTime();
    }
    /**
     * Picking a date only rewrites the button text; the list changes only when the search button
     * is pressed. Locale.US keeps the digits in the form that getDateTime's pattern parses.
     */
    private void SetDateListeners(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.US);
        myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener dateStart = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Year, month and day are written into the shared calendar, so the next dialog of
                // either kind opens at this date.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                buttonStartDate.setText(simpleDateFormat.format(myCalendar
                        .getTime()));

            }

        };

        buttonStartDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog opens at the shared calendar's current date, which is today until a
                // date has been picked.
                new DatePickerDialog(TacCalcActivity.this, dateStart, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final DatePickerDialog.OnDateSetListener dateEnd = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // This mirrors the start listener but writes the end button, and it changes the
                // same shared calendar.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                buttonEndDate.setText(simpleDateFormat.format(myCalendar
                        .getTime()));

            }

        };

        buttonEndDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                new DatePickerDialog(TacCalcActivity.this, dateEnd, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        }
        );

    }

    /**
     * The accounts are queried twice on this line, once for the array and once for its size.
     * Picking an entry sets the label and the filter but does not refetch; the search button
     * applies the choice.
     */
    public void ChooseAcName(){
        final CharSequence[] accList = GetAllAccountsList().toArray(new CharSequence[GetAllAccountsList().size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Account");
        builder.setSingleChoiceItems(accList, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The label keeps "All Accounts" as picked, while the filter field is cleared so
                // that queries skip the name condition.
                GlobalAccName = accList[item].toString();
                textViewAcName.setText(GlobalAccName);
                if (GlobalAccName.equals("All Accounts")) {
                    GlobalAccName = "";
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }
    /**
     * The list always starts with "All Accounts", followed by the distinct usernames from the
     * firm's Customers table sorted by name. The table is created if missing so that the select
     * returns empty rather than failing.
     */
    public ArrayList<String> GetAllAccountsList(){
        ArrayList<String> allAccountName = new ArrayList<String>();
        allAccountName.add("All Accounts");

        String selectQuery = "";
        SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");

        // Firm id 0 reads the plain Customers table. Other ids read the table with the id
        // appended, matching the naming rule used for transactions.
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0){
            selectQuery = "Select Distinct Username from Customers ORDER BY 1";
            Cursor result = mydatabase.rawQuery(selectQuery,null);
            if(result.getCount() > 0){
                while(result.moveToNext()){
                    String userName = result.getString(0);
                    allAccountName.add(userName);
                }
            }
            result.close();
        }
        else{
            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers"+((MyApplication)getApplication()).getGlobalFirmIDSelected()+"(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            selectQuery = "Select Distinct Username from Customers"+((MyApplication)getApplication()).getGlobalFirmIDSelected()+" ORDER BY 1";
            Cursor result = mydatabase.rawQuery(selectQuery,null);
            if(result.getCount() > 0){
                while(result.moveToNext()){
                    String userName = result.getString(0);
                    allAccountName.add(userName);
                }
            }
            result.close();
        }
        return allAccountName;
    }

    /**
     * The method writes an A4 PDF into an EasyAccounts folder on external storage, then offers it
     * through a share chooser. The report has a heading with the firm name, a block of report
     * settings, the transaction table, and the totals.
     */
    public void ExportPDFDailySummaryNewFormat() throws FileNotFoundException, DocumentException {
        // The list is null unless the last fetch found rows.
        if(customerTransactionList == null){
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        String taxType = "Exclusive";
        if(checkBoxTaxType.isChecked()){
            taxType = "Inclusive";
        }
        // When no firm name is set, the heading falls back to the generic report title.
        String firmName = "Custom Tax Report";
        if(!((MyApplication)getApplication()).getGlobalFirmName().isEmpty()){
            firmName = ((MyApplication)getApplication()).getGlobalFirmName();
        }
        File EACDDirectory = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!EACDDirectory.exists()) {
            EACDDirectory.mkdirs();
        }
        // The current time in milliseconds in the file name gives each export its own file instead
        // of overwriting the previous one.
        File file = new File(EACDDirectory, "CustomTaxReport_"+System.currentTimeMillis() + ".pdf");
        // Any exception from this point on, including file creation or PDF building, ends in a
        // toast that shows its message.
        try{
            file.createNewFile();
            Document document = new Document(PageSize.A4);
            // The writer must be bound before the document is opened. Content can only be added
            // after open, and close writes the finished file.
            PdfWriter.getInstance(document, new FileOutputStream(file));

            document.open();

            Paragraph paragraphFirmNameHeader = new Paragraph(firmName + "\n\n", catFont);
            Paragraph preface = new Paragraph(paragraphFirmNameHeader);

            preface.setAlignment(Element.ALIGN_CENTER);

            document.add(preface);

            // A one-column borderless table at 90% width lays out the label lines, aligned with
            // the tables below.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(90);
            table.addCell(AddCell("Report Type : Custom Tax Report",Element.ALIGN_LEFT,Rectangle.NO_BORDER));
            table.addCell(AddCell("For : "+textViewAcName.getText().toString().trim(),Element.ALIGN_LEFT,Rectangle.NO_BORDER));
            table.addCell(AddCell("From Date : " + buttonStartDate.getText().toString().trim(),Element.ALIGN_LEFT,Rectangle.NO_BORDER));
            table.addCell(AddCell("To Date : " + buttonEndDate.getText().toString().trim(), Element.ALIGN_LEFT,Rectangle.NO_BORDER));
            // This line prints the global rate field as typed; rates changed per row appear only
            // in the individual tax cells.
            table.addCell(AddCell("Tax Rate : " + editTextRate.getText().toString().trim() + "%", Element.ALIGN_LEFT,Rectangle.NO_BORDER));
            table.addCell(AddCell("Tax Type : " + taxType + "\n\n", Element.ALIGN_LEFT,Rectangle.NO_BORDER));
            document.add(table);

            document.add(createTableForMonthlySummary());

            PdfPTable tableTotal = new PdfPTable(1);
            tableTotal.setWidthPercentage(90);
            // The totals come from the fields left by the last fetch or per-row rate change. The
            // leading newlines add space under the table.
            tableTotal.addCell(AddCell("\n\nTotal Credit : " + String.valueOf(totalCredit),Element.ALIGN_RIGHT,Rectangle.NO_BORDER));
            tableTotal.addCell(AddCell("Total Debit : " + String.valueOf(totalDebit),Element.ALIGN_RIGHT,Rectangle.NO_BORDER));
            tableTotal.addCell(AddCell("Tax Plus : " + String.valueOf(taxAmountPlus), Element.ALIGN_RIGHT,Rectangle.NO_BORDER));
            tableTotal.addCell(AddCell("Tax Minus : " + String.valueOf(taxAmountMinus), Element.ALIGN_RIGHT,Rectangle.NO_BORDER));
            document.add(tableTotal);

            document.close();
            Toast.makeText(this, "PDF Exported at "+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            else{
                Uri uri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider",file);
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The wildcard MIME type lets any app that accepts a stream appear in the chooser.
            intent.setType("*/*");

            startActivity(Intent.createChooser(intent, "Share PDF Report using"));
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), "Can not export to PDF : "+ e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
    }
    /**
     * The method writes the same report as the PDF in CSV form and shares it the same way. The
     * output is a title line, a blank line, a header, one line per transaction, and a total line.
     */
    public void ExportCSV(){
        // The list is null unless the last fetch found rows.
        if(customerTransactionList == null){
            Toast.makeText(this, "No Data to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        File EACDDirectory = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!EACDDirectory.exists()) {
            EACDDirectory.mkdirs();
        }
        File file = new File(EACDDirectory, "CustomTaxReport_"+System.currentTimeMillis() + ".csv");
        try{
            file.createNewFile();
            // opencsv's default writer quotes every field, so commas and newlines inside a name or
            // comment stay within one cell.
            CSVWriter csvWriter = new CSVWriter(new FileWriter(file));
            csvWriter.writeNext(new String[]{"Custom Tax Report For " + textViewAcName.getText().toString().trim() + " From "
                    + buttonStartDate.getText().toString().trim() + " To " + buttonEndDate.getText().toString().trim()});
            csvWriter.writeNext(new String[]{""});
            // There are eight columns. The first holds a 1-based row number, and Rate holds each
            // row's own rate string.
            csvWriter.writeNext(new String[]{"", "Date", "Name", "Detail", "Credit", "Debit", "Rate", "Tax"});
            // As in the PDF, debit taxes are negated and the total row, last in the list, is
            // written separately below.
            for (int i=0;i<customerTransactionList.size()-1;i++) {
                CustomerTransactionWithTax cte = customerTransactionList.get(i);
                String tax = cte.getTransactionTaxAmount();
                String finalDebit = "";
                String finalCredit = "";
                if(cte.getTransactionCrDr().equals("1")){
                    finalCredit = cte.getTransactionAmount();
                }
                else{
                    finalDebit = cte.getTransactionAmount();
                    // A debit tax is written as negative; for example, "50.0" becomes "-50.0".
                    tax = String.valueOf(Double.valueOf(tax)*-1);
                }
                csvWriter.writeNext(new String[]{String.valueOf(i+1), cte.getTransactionTimeDate(), cte.getTransactionCustomerName(),
                        cte.getTransactionComment(), finalCredit, finalDebit, cte.getTransactionTaxRate(), tax});
            }
            CustomerTransactionWithTax totalTransaction = customerTransactionList.get(customerTransactionList.size() - 1);
            // Credit and debit come from the Total row's amount and timestamp fields. Its tax text
            // keeps the embedded newline inside a quoted cell.
            csvWriter.writeNext(new String[]{"", "", "", "Total", totalTransaction.getTransactionAmount(), totalTransaction.getTransactionTimeStamp(),
                    "", totalTransaction.getTransactionTaxAmount()});
            // Closing the writer flushes it, so the file is complete before the share intent
            // points at it.
            csvWriter.close();
            Toast.makeText(getApplicationContext(), "CSV report exported to : "+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            else{
                Uri uri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider",file);
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setType("*/*");

            startActivity(Intent.createChooser(intent, "Share Excel Report using"));
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), "Can not export to csv : "+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Each cell gets the default font and 3-point padding. The border mask draws a bottom rule for
     * the table rows, while NO_BORDER is used for the label blocks.
     */
    private PdfPCell AddCell(String val,int align, int borderVal){
        PdfPCell cell = new PdfPCell(new Phrase((val)));
        cell.setPadding(3);
        cell.setBorder(borderVal);
        cell.setHorizontalAlignment(align);
        return cell;
    }
    /**
     * The table has six columns with relative widths 1:2:5:2:2:2, so the Detail column takes 5/14
     * of the width. setHeaderRows(1) repeats the header row on each new page.
     */
    private PdfPTable createTableForMonthlySummary() throws DocumentException {
        PdfPTable outerTable = new PdfPTable(6);
        outerTable.setWidthPercentage(90);
        outerTable.setWidths(new float[]{ 1,2,5,2,2,2 });
        outerTable.addCell(AddCell("",Element.ALIGN_LEFT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell("Date",Element.ALIGN_LEFT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell("Detail",Element.ALIGN_LEFT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell("Credit",Element.ALIGN_RIGHT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell("Debit",Element.ALIGN_RIGHT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell("Tax",Element.ALIGN_RIGHT,Rectangle.BOTTOM));
        outerTable.setHeaderRows(1);

        // The last list entry is the total row, written separately below
        for (int i=0;i<customerTransactionList.size()-1;i++) {
            CustomerTransactionWithTax cte = customerTransactionList.get(i);
            String userName = cte.getTransactionCustomerName();
            String amount = cte.getTransactionAmount();
            String date = cte.getTransactionTimeDate();
            // The stored CrDr string is parsed back to an int. Any value other than 1 goes into
            // the Debit column with its tax negated.
            Integer crDr = Integer.valueOf(cte.getTransactionCrDr());
            String comment = cte.getTransactionComment();
            String tax = cte.getTransactionTaxAmount();
            String finalDebit = "";
            String finalCredit = "";
            if(crDr == 1){
                finalCredit = String.valueOf(amount);
            }
            else{
                finalDebit = String.valueOf(amount);
                tax = String.valueOf(Double.valueOf(tax)*-1);
            }
            int j = i+1;
            // Rows are numbered from 1, in the form "1.)".
            outerTable.addCell(AddCell(String.valueOf(j) + ".)",Element.ALIGN_LEFT,Rectangle.BOTTOM));
            outerTable.addCell(AddCell(date, Element.ALIGN_LEFT,Rectangle.BOTTOM));
            outerTable.addCell(AddCell(userName + "\n" + comment,Element.ALIGN_LEFT,Rectangle.BOTTOM));
            outerTable.addCell(AddCell(finalCredit,Element.ALIGN_RIGHT,Rectangle.BOTTOM));
            outerTable.addCell(AddCell(finalDebit,Element.ALIGN_RIGHT,Rectangle.BOTTOM));
            outerTable.addCell(AddCell(tax, Element.ALIGN_RIGHT,Rectangle.BOTTOM));
        }
        outerTable.addCell(AddCell("",Element.ALIGN_LEFT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell("",Element.ALIGN_LEFT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell("Total",Element.ALIGN_LEFT,Rectangle.BOTTOM));
        // Credit and debit totals come from the Total row's amount and timestamp fields. The tax
        // cell uses the plus and minus fields, which hold the same values the Total row shows
        // after a fetch or a set-rate.
        outerTable.addCell(AddCell(customerTransactionList.get(customerTransactionList.size() - 1).getTransactionAmount(),Element.ALIGN_RIGHT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell(customerTransactionList.get(customerTransactionList.size() - 1).getTransactionTimeStamp(),Element.ALIGN_RIGHT,Rectangle.BOTTOM));
        outerTable.addCell(AddCell(String.valueOf(taxAmountPlus)+"\n- "+String.valueOf(taxAmountMinus), Element.ALIGN_RIGHT,Rectangle.BOTTOM));
        return outerTable;
    }

    /**
     * The request code decides which export runs once permission is granted. An empty result
     * array, as when the request is cancelled, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults){


        switch(requestCode){
            case WRITE_REQUEST_CODE_ExportPdf:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    try {
                        ExportPDFDailySummaryNewFormat();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, "File Not Found Error!", Toast.LENGTH_SHORT).show();
                    } catch (DocumentException e) {
                        Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(getApplicationContext(), "File can not be exported.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case WRITE_REQUEST_CODE_ExportExcel:{
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getApplicationContext(), "File can not be exported.", Toast.LENGTH_LONG).show();
                }
                else{
                    ExportCSV();
                }
                break;
            }
        }

    }

}
