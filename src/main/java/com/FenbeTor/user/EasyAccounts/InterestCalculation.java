/*
 * Builds an interest statement for one customer, using ledger rows read from the on-device SQLite
 * table of the selected firm. GridView fills a table of rows, each with a checkbox. Checking a row
 * appends its date, timestamp, signed amount and comment to four parallel lists; unchecking
 * removes them. TotalInterestCalculation walks those lists up to the till date to compute and
 * store per-row interest. Date pickers and the rate field both trigger recomputation. A snapshot
 * of the results panel can be saved as a JPEG and shared through a send intent.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity that also acts as the click listener for the share, details and manual-rate buttons;
 * onClick tells them apart by comparing view references.
 */
public class InterestCalculation extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextRate;
    private Button buttonManual;
    private ImageButton buttonShare, buttonSeeDetails;
    private LinearLayout linearLayoutShareInfo;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume sharing once storage permission is granted.
     */
    protected static final int WRITE_REQUEST_CODE3 = 3;
    TextToSpeech tts;
    String CustomerName=null;
    Integer globalDiscountDays = 0;
    /**
     * Start and end begin as true, so picking either date from a dialog rebuilds the grid at once
     * without the other date being chosen first.
     */
    boolean isStartDateFilled = true, isEndDateFilled = true, isTillDateFilled = false;
    /**
     * These four lists are parallel: index i in each describes the same checked row, and every add
     * or remove touches all four at one position so the lengths stay equal.
     */
    List<String> TrStartInterestDatesStamps=new ArrayList<>();
    List<String> TrStartInterestDates=new ArrayList<>();
    List<String> TrAmounts=new ArrayList<>();
    List<String> TransactionComments=new ArrayList<>();
    private TableLayout tableLayout;
    /**
     * Array copies of the checked dates and amounts, rebuilt after every checkbox toggle.
     */
    String[] arrayStartDates, arrayStartDatesStamp, arrayAmounts;
    CheckBox checkBoxSelectAll;
    private boolean isManual = false;
    /**
     * Percentage rate used by calculateInetrest; it falls back to 1 whenever the rate field is
     * empty.
     */
    double GlobalRate = 1;
    private AdView mAdView;
    /**
     * Name of the last screenshot file, set by takeScreenshot and read back by
     * shareImageWatsappMethod.
     */
    private String IName = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_calculation);


        // The launching intent must carry a "Name" extra; every query and heading below is keyed
        // on it.
        Bundle bundle = getIntent().getExtras();
        CustomerName = bundle.getString("Name");

        TextView textViewHeading = (TextView) findViewById(R.id.tvInterestCustomerName);
        textViewHeading.setText("Interest Calculation for " + CustomerName + "  (@1%)");


        editTextRate = (EditText) findViewById(R.id.etInterestRate);
        buttonManual = (Button) findViewById(R.id.btnCalculateManual);
        buttonShare = (ImageButton) findViewById(R.id.btnShareInterestCalculation);
        buttonSeeDetails = (ImageButton) findViewById(R.id.btnDetailsInterestCalculation);
        linearLayoutShareInfo = (LinearLayout) findViewById(R.id.llInterestCalComplete);
        Button buttonTillDate = (Button) findViewById(R.id.btnTIllDate);
        checkBoxSelectAll = (CheckBox) findViewById(R.id.cbSelectAll);

        //Date Format
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String date = df.format(Calendar.getInstance().getTime());
        // The till date defaults to today, so the first interest total runs up to the current day.
        buttonTillDate.setText(date);

        buttonShare.setOnClickListener(this);
        buttonManual.setOnClickListener(this);
        buttonSeeDetails.setOnClickListener(this);



        //TextWatcher
        editTextRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                GlobalRate =1;
                if(!editable.toString().isEmpty()) {


                    GlobalRate = Double.valueOf( "0" + editable.toString());
                } else
                    GlobalRate = 1;

                TotalInterestCalculation();

            }
        });

        // With financial-period folding on, the start button is set to the period start before the
        // filtered GridView call, because the filtered query reads its range from the start and
        // end buttons.
        if (((MyApplication) this.getApplication()).isGlobalFinancialPeriodFolding()) {

            Button btnRight = (Button) findViewById(R.id.btnStartDate);
            btnRight.setText(((MyApplication) this.getApplication()).getGlobalFinancialPeriodStartDate());

            GridView(CustomerName,true, true);

        } else

            GridView(CustomerName,false,true);

        //Add Banner
        mAdView = (AdView) findViewById(R.id.adView);


        // Premium users get no ad request. The banner is hidden and its height shrunk to 1 pixel
        // so it takes up almost no layout space.
        if(! ((MyApplication) this.getApplication()).isGlobalPremiumUser() ) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device))
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }



        // Toggling select-all rebuilds the grid with the current date range. Checked passes
        // isCheckAll=true so every row's listener adds it to the lists; unchecked clears the lists
        // first and rebuilds with every box unchecked.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    if (((MyApplication) getApplication()).isGlobalFinancialPeriodFolding()) {

                        Button btnRight = (Button) findViewById(R.id.btnStartDate);
                        btnRight.setText(((MyApplication) getApplication()).getGlobalFinancialPeriodStartDate());

                        GridView(CustomerName,true, true);
                    } else {
                        GridView(CustomerName,true, true);
                    }
                } else {
                    TrStartInterestDatesStamps.clear();
                    TrStartInterestDates.clear();
                    TrAmounts.clear();
                    TransactionComments.clear();
                    if (((MyApplication) getApplication()).isGlobalFinancialPeriodFolding()) {

                        Button btnRight = (Button) findViewById(R.id.btnStartDate);
                        btnRight.setText(((MyApplication) getApplication()).getGlobalFinancialPeriodStartDate());
                        GridView(CustomerName,true, false);
                    } else {
                        GridView(CustomerName,true, false);
                    }

                }
            }
        });


    }


    /**
     * The ids 999, 1000 and 1001 are matched in onCreateDialog to choose the start, end or till
     * date listener.
     */
    public void setIntStartDate(View view) {

        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();

    }


    public void setIntEndDate(View view) {



            showDialog(1000);
            Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                    .show();



    }

    public void setTillDate(View view) {

        showDialog(1001);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();

    }

    /**
     * Managed dialogs are created once per id and then reused, so each picker opens on today's
     * date only the first time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        final Calendar c = Calendar.getInstance();


        if (id == 999) {
            return new DatePickerDialog(this, myIntStartDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else
            if (id == 1000) {
            return new DatePickerDialog(this, myIntEndDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            } else
                if (id == 1001) {
                    return new DatePickerDialog(this, myIntTillDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                }
        // Unknown ids yield no dialog.
        return null;
    }


    private DatePickerDialog.OnDateSetListener myIntEndDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            // DatePicker months are zero-based, so one is added before the date is formatted as
            // day/month/year.
            showIntEndDate(year, month + 1, day);
        }
    };


    private DatePickerDialog.OnDateSetListener myIntStartDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            showIntStartDate(year, month + 1, day);
        }
    };

    private DatePickerDialog.OnDateSetListener myIntTillDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            showIntTillDate(year, month + 1, day);
        }
    };



    /**
     * Writes the picked date without zero padding, for example 5/3/yyyy; getDateTime's dd/MM/yyyy
     * parser still reads it because numeric fields accept fewer digits.
     */
    private void showIntStartDate(int year, int month, int day) {
        Button showDateInACB = (Button) findViewById(R.id.btnStartDate);
        showDateInACB.setText(new StringBuilder().append(day)
                .append("/").append(month).append("/").append(year));

        isStartDateFilled = true;
        if (isStartDateFilled && isEndDateFilled)
            GridView(CustomerName,true,true);
    }


    private void showIntEndDate(int year, int month, int day) {
        Button showDateInACB = (Button) findViewById(R.id.btnEndDate);
        showDateInACB.setText(new StringBuilder().append(day)
                .append("/").append(month).append("/").append(year));

        isEndDateFilled = true;
        if (isStartDateFilled && isEndDateFilled)
            GridView(CustomerName,true,true);

    }

    /**
     * Only updates the till button and its flag; the interest total changes on the next
     * recalculation, such as the manual button or a rate edit.
     */
    private void showIntTillDate(int year, int month, int day) {

        Button showDateInACB = (Button) findViewById(R.id.btnTIllDate);
        showDateInACB.setText(new StringBuilder().append(day)
                .append("/").append(month).append("/").append(year));
        isTillDateFilled =true;


    }

    /**
     * Turns a numeric millisecond string from the database into dd/MM/yyyy in the device's default
     * time zone.
     */
    public String convertMilliToDate(String timeStamp){

        String ctdate;
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        long milliSeconds = Long.parseLong(timeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        ctdate = formatter.format(calendar.getTime());

        return ctdate;

    }

    /**
     * Parses dd/MM/yyyy in the default time zone, giving epoch milliseconds at local midnight of
     * that day; the grid's range filter and the day counts both rely on this.
     */
    private long getDateTime(String SelectedDate) {

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = format.parse(SelectedDate);

        } catch (ParseException e) {

        }

        return Long.valueOf(date.getTime());
    }





    /**
     * Rebuilds the whole table. isFiltered limits rows to the start and end button range, and
     * isCheckAll decides whether every row starts checked, which in turn fills the selection
     * lists. Fresh lists are created first so no earlier selection survives.
     */
    public void GridView(String CustomerName, boolean isFiltered, boolean isCheckAll ) {
        TrStartInterestDatesStamps=new ArrayList<>();
        TrStartInterestDates=new ArrayList<>();
        TrAmounts=new ArrayList<>();
        TransactionComments=new ArrayList<>();



        Integer TotalCredit = 0;
        Integer TotalDebit = 0;
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        tableLayout.removeAllViews();



        View tablerow = new View(this);
        tablerow.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
        tablerow.setBackgroundColor(Color.BLACK);

        SQLiteDatabase db;
        // The database is opened per call and closed at the end, after the cursor.
        db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        String query;

        // Firm id 0 uses the base CreditDebitMoney table; any other firm appends its id to the
        // table name. Single quotes in the name are doubled so the name stays inside the SQL
        // string literal.
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0)
            query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='" + CustomerName.replaceAll("'", "''") + "' ORDER BY TimeDate";
        else
            query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + CustomerName.replaceAll("'", "''") + "' ORDER BY TimeDate";


        // The range is inclusive at both ends. Because the buttons hold midnight-based dates, a
        // row stamped later on the end day falls outside the range.
        if (isFiltered) {

            Button showDateInACB = (Button) findViewById(R.id.btnStartDate);
            Button showDateInACB2 = (Button) findViewById(R.id.btnEndDate);
            Long StartDate =getDateTime(showDateInACB.getText().toString());
            Long EndDate =getDateTime(showDateInACB2.getText().toString());
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0)
                query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate >= " + StartDate + " AND TimeDate <= " + EndDate + " ORDER BY TimeDate";
            else
                query = "Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + CustomerName.replaceAll("'", "''") + "' AND TimeDate >= " + StartDate + " AND TimeDate <= " + EndDate + " ORDER BY TimeDate";


            tableLayout.removeAllViews();
        }


        final Cursor c = db.rawQuery(query, null);

        // A 1-pixel black View is added between rows as a divider.
        if (c.getCount() > 0) {
            tableLayout.addView(tablerow);
            while (c.moveToNext()) {

                View tablerow2 = new View(this);
                tablerow2.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
                tablerow2.setBackgroundColor(Color.BLACK);

                final Integer id = c.getInt( 0 );
                Integer Amount = c.getInt(2);
                final String TimeDate = convertMilliToDate(c.getString(3));
                Integer CrDr= c.getInt(4);
                final String Comment= c.getString(5);
                final String TimeStamp = c.getString(6);


                // CrDr 1 marks a credit; any other value is summed as a debit for the totals row.
                if (CrDr == 1) {
                    TotalCredit = TotalCredit + Amount;
                } else {
                    TotalDebit = TotalDebit + Amount;

                }


                View tableRow = LayoutInflater.from(this).inflate(R.layout.table_item1, null, false);

                final CheckBox CB = (CheckBox) tableRow.findViewById(R.id.checkBox);
                // The listener reads values back from the row's own TextViews rather than from the
                // cursor, so those views must be filled before setChecked runs further down.
                CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        TextView txtTimeStamp = (TextView) tableRow.findViewById(R.id.IdTimeStamp);
                        TextView dateText = (TextView)tableRow.findViewById(R.id.IdDate);
                        TextView txtCredit = (TextView) tableRow.findViewById(R.id.IdCredit);
                        TextView txtDebit = (TextView) tableRow.findViewById(R.id.IdDebit);
                        TextView txtComment = (TextView) tableRow.findViewById(R.id.IdComment);

                        if (isChecked) {
                            tableRow.setBackgroundColor(Color.parseColor("#00EE00"));
                            TrStartInterestDates.add(dateText.getText().toString());
                            TrStartInterestDatesStamps.add(txtTimeStamp.getText().toString());

                            TransactionComments.add(txtComment.getText().toString());



                            // A debit row has an empty credit cell, so its amount is stored with a
                            // leading "-". TotalInterestCalculation then treats negative amounts
                            // as debits, and their interest lowers the total.
                            if (txtCredit.getText().toString().equals("")) {
                                String DebitAmount = "-" + txtDebit.getText().toString();
                                TrAmounts.add(DebitAmount);
                            } else {
                                TrAmounts.add(txtCredit.getText().toString());
                            }

                        } else {
                            //Get Item Position and Remove Same item From List
                            int PositionSelectedDate = TrStartInterestDatesStamps.indexOf(txtTimeStamp.getText().toString());

                            tableRow.setBackgroundColor(Color.parseColor("#FFFFFF"));

                            TrStartInterestDatesStamps.remove(PositionSelectedDate);
                            TrStartInterestDates.remove(PositionSelectedDate);
                            TrAmounts.remove(PositionSelectedDate);
                            TransactionComments.remove(PositionSelectedDate);
                        }
                        arrayStartDates = new String[TrStartInterestDates.size()];
                        arrayAmounts = new String[TrStartInterestDates.size()];

                        for (int i = 0; i < TrStartInterestDates.size(); i++) {
                            arrayStartDates[i] = TrStartInterestDates.get(i).toString();
                            arrayAmounts[i] = TrAmounts.get(i).toString();


                        }


                    }
                });




                Button setTillDate = (Button) findViewById(R.id.btnTIllDate);

                TextView txtTransaction = (TextView) tableRow.findViewById(R.id.IdTransaction);
                TextView txtTimeStamp = (TextView) tableRow.findViewById(R.id.IdTimeStamp);
                TextView txtComment = (TextView) tableRow.findViewById(R.id.IdComment);
                TextView txtCredit = (TextView) tableRow.findViewById(R.id.IdCredit);
                TextView txtDebit = (TextView) tableRow.findViewById(R.id.IdDebit);
                TextView txtDate=(TextView) tableRow.findViewById(R.id.IdDate);


                txtTransaction.setText(id.toString());
                txtTimeStamp.setText(TimeStamp);
                txtComment.setText(Comment);

                txtDate.setText(TimeDate);


                if (CrDr == 1) {
                    txtCredit.setText( Amount.toString() );
                    txtDebit.setText("");
                } else {
                    txtDebit.setText(Amount.toString() );
                    txtCredit.setText("");
                }

                // This runs after the text views are set and the listener is attached, so checking
                // here adds the row to the lists. A box that starts unchecked fires nothing when
                // set to false.
                if (isCheckAll) {
                    CB.setChecked(true);
                } else {
                    CB.setChecked(false);
                }


                tableRow.setClickable(true);
                tableRow.setOnClickListener(tablerowOnClickListener);

                tableLayout.addView(tableRow);
                tableLayout.addView(tablerow2);

            }


            // After the loop, a final row reuses the item layout to show the credit and debit
            // sums, with "Total" in the comment column.
            View tableRow = LayoutInflater.from(this).inflate(R.layout.table_item1, null, false);

            TextView txtTransaction = (TextView) tableRow.findViewById(R.id.IdTransaction);
            TextView txtTimeStamp = (TextView) tableRow.findViewById(R.id.IdTimeStamp);
            TextView txtComment = (TextView) tableRow.findViewById(R.id.IdComment);
            TextView txtCredit = (TextView) tableRow.findViewById(R.id.IdCredit);
            TextView txtDebit = (TextView) tableRow.findViewById(R.id.IdDebit);
            TextView txtDate=(TextView) tableRow.findViewById(R.id.IdDate);

            txtTransaction.setText("Id");
            txtTimeStamp.setText("TimeStamp");
            txtDate.setText("");
            txtComment.setText("Total");
            txtCredit.setText(TotalCredit.toString() );
            txtDebit.setText( TotalDebit.toString() );

            tableLayout.addView(tableRow);

            View tablerow3 = new View(this);
            tablerow3.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
            tablerow3.setBackgroundColor(Color.BLACK);
            tableLayout.addView(tablerow3);

            Button showDateInStartDate = (Button) findViewById(R.id.btnStartDate);
            Button showDateInACB2 = (Button) findViewById(R.id.btnEndDate);

            // The start and end buttons are overwritten with the first and last row dates (rows
            // sorted by TimeDate), so a later filtered rebuild uses the range of the rows actually
            // shown.
            c.moveToFirst();
            showDateInStartDate.setText(convertMilliToDate(c.getString(3)));
            c.moveToLast();
            showDateInACB2.setText(convertMilliToDate(c.getString(3)));

            TotalInterestCalculation();
        } else {


            // An empty unfiltered result hides the date and calculate buttons, since nothing can
            // be selected. An empty filtered result keeps them and recomputes, which yields a zero
            // total from the cleared lists.
            if (!isFiltered) {
                Button button1 = (Button) findViewById(R.id.btnStartDate);
                Button button2 = (Button) findViewById(R.id.btnEndDate);
                Button button3 = (Button) findViewById(R.id.btnTIllDate);
                Button button4 = (Button) findViewById(R.id.btnCalculate);

                button1.setVisibility(View.INVISIBLE);
                button2.setVisibility(View.INVISIBLE);
                button3.setVisibility(View.INVISIBLE);
                button4.setVisibility(View.INVISIBLE);

            } else {
                Toast.makeText(InterestCalculation.this, "No Transactions for selected Period." , Toast.LENGTH_SHORT).show();
                TotalInterestCalculation();
            }
        }



        c.close();
        db.close();


    } // GRID VIEW END






    /**
     * Tapping anywhere on a row flips its checkbox, which runs the same listener as tapping the
     * box itself.
     */
    private View.OnClickListener tablerowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CheckBox CB = (CheckBox) v.findViewById(R.id.checkBox);

            if (CB.isChecked()) {
                CB.setChecked(false);
            } else {
                CB.setChecked(true);
            }
        }
    };


    /**
     * Interest is amount × days × rate / 3000. With amount 1000, 30 days and rate 1, that gives
     * 1000*30*1/3000 = 10.0. A debit of -500 over the same period gives -5.0.
     */
    public double calculateInetrest(Integer Amount, long diffInDays) {

        double FAmount;
        FAmount=(double) (Amount * diffInDays) * GlobalRate/3000;

        return FAmount;
    }

    /**
     * Each timestamp is shifted by its own zone offset before subtracting, so a daylight-saving
     * change between the two dates does not push the result below a whole day. The division
     * truncates, so 30.9 days of difference counts as 30.
     */
    private Long daysBetween(long StartDate, long EndDate) {

        long Msecond, Day;

        TimeZone tz = TimeZone.getDefault();
        Msecond = (EndDate + tz.getOffset(EndDate)) - (StartDate + tz.getOffset(StartDate));

        Day = (long) Msecond / (1000 * 60 * 60 * 24);

        return Day;

    }

    /**
     * Has the View-parameter signature used by layout onClick handlers and simply reruns the
     * total.
     */
    public void manageInterestCalculation(View view) {

        TotalInterestCalculation();



    }

    /**
     * Recomputes the total from the selected rows up to the till date. It refills the
     * application-level interest transaction list with one entry per row whose day count exceeds
     * the discount days. With discount 0, same-day rows contribute nothing and get no entry.
     */
    public void  TotalInterestCalculation() {
        ((MyApplication) getApplication()).getInterestTransactionList().clear();
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        TextView txtInterest = (TextView) findViewById(R.id.IDInterestAmount);
        Integer TotalCredit = 0, TotalDebit = 0;
        double Interest = 0;

        final Button getIntendDate = (Button) findViewById(R.id.btnTIllDate);
        // The till date is read once and shared by every row's day count.
        final Long  IEndLong = getDateTime(getIntendDate.getText().toString()) ;

        for (int i = 0; i < TrStartInterestDates.size(); i++) {

            final Long  IstartDate = getDateTime(TrStartInterestDates.get(i)) ;
            Integer Amount = Integer.valueOf(TrAmounts.get(i).toString());

            // The sign of the stored amount picks the bucket. A zero amount lands in the debit
            // branch, where subtracting it changes nothing.
            if (Amount > 0) {

                TotalCredit = TotalCredit + Amount;
            } else {
                TotalDebit = TotalDebit - Amount;
            }

            Long Days = daysBetween(IstartDate, IEndLong);
            if (Days > globalDiscountDays) {
                 Interest = Interest + calculateInetrest(Amount, Days - globalDiscountDays);

                final String CName = CustomerName;
                final String IAmount = String.valueOf(Amount);
                final String IDate = TrStartInterestDates.get(i);
                final String IType = "1";
                final String IComment = TransactionComments.get(i);
                final String IDays = Days.toString();
                // The stored per-row figure is the interest rounded to one decimal: 10.333 times
                // 10 is 103.33, rounded to 103, then divided by 10 gives 10.3.
                final String IIntRatePerDay = String.valueOf(  (double) (  Math.round(calculateInetrest(Amount, Days - globalDiscountDays) * 10)  ) /10 );

                CustomerTransactionLite CTL = new CustomerTransactionLite(CName, IAmount, IDate, IType, IComment, IDays, IIntRatePerDay);
                ((MyApplication) getApplication()).getInterestTransactionList().add(CTL);






            }

        }

        // Math.round yields a long, which Double.toString widens back to double, so the text ends
        // in ".0", for example "Total Interest : 10.0".
        txtInterest.setText("Total Interest : " + Double.toString(Math.round(Interest)));


        TextView textViewHeading = (TextView) findViewById(R.id.tvInterestCustomerName);
        // The heading now shows the parsed rate as a double, for example "(@1.0%)", whereas
        // onCreate's initial text reads "(@1%)".
        textViewHeading.setText("Interest Calculation for " + CustomerName + "  (@" + String.valueOf(GlobalRate) + "%)");
    }

    @Override
    public void onClick(View view) {

        if (view == buttonShare) {
            // Without storage permission, the permission is requested and sharing resumes in
            // onRequestPermissionsResult. Both branches show the same toast and make the same
            // request.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.",
                            Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE3);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE3);
                }

            } else {

                shareImageWatsappMethod();
            }
        } else if (view == buttonSeeDetails) {
            // The details screen receives the customer name, the rate as a string and the till
            // date text as extras.
            Button getIntendDate = (Button) findViewById(R.id.btnTIllDate);

            Intent intent = new Intent(this, InterestDetail.class);
            intent.putExtra("Name", CustomerName);
            intent.putExtra("Rate", String.valueOf(GlobalRate));
            intent.putExtra("Till", getIntendDate.getText().toString());

            startActivity(intent);

        } else if (view == buttonManual) {


            // Like the text watcher, this parses the text with a leading "0" prefix.
            isManual = true;
            editTextRate.setEnabled(true);
            GlobalRate = 1;
            if(!editTextRate.getText().toString().isEmpty() ) {

                GlobalRate = Double.valueOf("0" + editTextRate.getText().toString());
            }else
                GlobalRate = 1;

            TotalInterestCalculation();

        } //Manual Button Closing





    }

    /**
     * The panel background is set to white before capture, so the snapshot has an opaque backdrop.
     * The screenshot is taken and saved first, and the file is then looked up by the name
     * takeScreenshot stored in IName.
     */
    public void shareImageWatsappMethod() {
        linearLayoutShareInfo.setBackgroundColor(Color.parseColor("#FFFFFF"));

        takeScreenshot(linearLayoutShareInfo);
        File shotFile = loadImageFromStorageNew(IName);
        // The lookup returns a File even when writing failed, so existence is what shows whether
        // there is anything to share.
        if (!shotFile.exists()) {
            Toast.makeText(getApplicationContext(), "Could not create the image to share.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);

        // Below API 24 a plain file Uri is attached. From 24 on, the file is exposed through the
        // app's FileProvider authority, with a read grant so the receiving app can open it.
        if (Build.VERSION.SDK_INT < 24) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shotFile));
        } else {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", shotFile));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        sharingIntent.setType("*/*");
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    private void takeScreenshot(View v) {
        String timeStamp = String.valueOf( System.currentTimeMillis() );


        // Throwable is caught so that an out-of-memory error while copying the drawing cache is
        // printed instead of ending the activity; IName is already set by then.
        try {
            // image file name from the current time
            IName = timeStamp+ ".jpg";


            // create bitmap screen capture
            v.setDrawingCacheEnabled(true);
            // The bitmap is copied from the drawing cache before the cache is disabled, since
            // turning the cache off releases the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            saveToInternalStorageNew( bitmap, IName);


        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }


    /**
     * Writes to an EasyAccounts folder on external storage, creating it if needed, which is why
     * sharing first asks for WRITE_EXTERNAL_STORAGE. JPEG quality 20 keeps the shared file small.
     */
    private void saveToInternalStorageNew(Bitmap bitmapImage, String filename){

        File sdCardDirectory = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!sdCardDirectory.exists()) {
            sdCardDirectory.mkdirs();
        }
        File mypath = new File(sdCardDirectory,filename);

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
     * Decoding with inJustDecodeBounds reads only the image header without allocating pixels. Open
     * and read errors are swallowed, and the File is returned either way for the caller's exists
     * check.
     */
    private File loadImageFromStorageNew(String path)
    {
        File sdCardDirectory2 = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!sdCardDirectory2.exists()) {
            sdCardDirectory2.mkdirs();
        }

        File f = null;
        try {
            f = new File(sdCardDirectory2.getAbsolutePath() , path);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }

        return f;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case WRITE_REQUEST_CODE3: {
                // grantResults can be empty when the permission dialog is dismissed, so its length
                // is checked before the first entry is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    shareImageWatsappMethod();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();

                }
                return;
            }

        }
    }








}
