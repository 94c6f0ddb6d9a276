/*
 * Computes compound interest on one customer's credit and debit entries read from the local SQLite
 * database, and shows those entries in a list where each row can be selected. onCreate loads all
 * of the customer's rows, fills the three date buttons and builds the monthly compounding-date
 * choices. updateLabel reloads rows whenever the transaction date range changes. CalculateInterest
 * walks the selected transactions in transactionsCopy, splits each one's period at the compounding
 * dates chosen in ShowCompoundingDatesList, and writes per-transaction results into a list held by
 * MyApplication. Dates travel as dd/MM/yyyy text on the buttons and as millisecond strings in
 * SelectedDatesList, converted by GetDateTimeLongFormat and ConvertMilliToDate.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CompoundInterestActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnTransactionStartDateCI, btnTransactionTillDateCI, btnInterestTillDateCI, btnCalculateInterestCI, btnInterestRateManualCI,btnCompoundList;
    private TextView textViewInterestInfoCI,textViewInterestTotalCI,textViewInterestTotalCrCI,textViewInterestTotalDrCI;
    private ListView listViewTransactionListCI;
    private Calendar myCalendar;
    String CreditAmount="", DebitAmount="";
    double TotalIntrest=0;
    /**
     * Positions of the list rows that are currently checked. getView reads it to set each checkbox
     * and row colour, and the checkbox listeners add or remove positions.
     */
    ArrayList<Integer> checkedPositions;
    /**
     * One flag per loaded row, true until that row is first drawn. getView then adds the position
     * to checkedPositions, so every row starts checked, matching transactionsCopy, which starts
     * with every loaded transaction.
     */
    ArrayList<Boolean> checkedPositionsFirstTime;
    /**
     * Percentage per 30-day period used by calculateInetrest. It starts at 1 and is replaced from
     * the manual rate field on each edit.
     */
    double interestRate=1;
    private EditText etInterestRateManualCI;
    private ImageButton btnShareInterestCI,btnDetailsCI;
    /**
     * Transactions included in the interest calculation. It is filled with every loaded row, then
     * changes as the user unticks or ticks rows.
     */
    private List<CustomerTransaction> transactionsCopy;
    /**
     * Set when onCreate finds no rows for the customer; updateLabel then refuses every date change
     * with a toast.
     */
    boolean noTransaction=false;
    private AdView mAdView;
    /**
     * Chosen compounding dates as millisecond strings from GetDateTimeLongFormat, kept sorted by
     * the dialog listener. CalculateInterest walks them in list order.
     */
    ArrayList<String> SelectedDatesList;
    /**
     * First-of-month labels in dd/MM/yyyy form offered in the compounding dialog, rebuilt whenever
     * a date changes.
     */
    ArrayList<String> DatesList;
    private String CustomerName;
    protected static final int WRITE_REQUEST_CODE3 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compound_interest);

        checkedPositions = new ArrayList<>();
        checkedPositionsFirstTime = new ArrayList<>();

        // The launching intent must carry a "Name" extra. It names the customer whose rows are
        // queried and is passed on to the detail screen and into each result row.
        CustomerName =  getIntent().getExtras().getString("Name");

        DatesList = new ArrayList<String>();
        SelectedDatesList = new ArrayList<String>();

        textViewInterestInfoCI = (TextView) findViewById(R.id.tvInterestInfoCI);
        textViewInterestTotalCI = (TextView) findViewById(R.id.tvInterestAmountCI);
        textViewInterestTotalCrCI = (TextView) findViewById(R.id.tvInterestTotalCrAmountCI);
        textViewInterestTotalDrCI = (TextView) findViewById(R.id.tvInterestTotalDrAmountCI);
        listViewTransactionListCI = (ListView) findViewById(R.id.lvInterestTransactionListCI);
        btnTransactionStartDateCI = (Button) findViewById(R.id.btnInterestTransDateStartCI);
        btnTransactionTillDateCI = (Button) findViewById(R.id.btnInterestTransTillCI);
        btnInterestTillDateCI = (Button) findViewById(R.id.btnInterestTillCI);
        btnCalculateInterestCI = (Button) findViewById(R.id.btnInterestCalculateCI);
        btnInterestRateManualCI = (Button) findViewById(R.id.btnInterestCalculateManualCI);
        etInterestRateManualCI = (EditText) findViewById(R.id.etInterestManualRateCI);
        btnShareInterestCI = (ImageButton) findViewById(R.id.btnShareInterestCalculationCI);
        btnDetailsCI = (ImageButton) findViewById(R.id.btnDetailsInterestCalculationCI);
        btnCompoundList = (Button) findViewById(R.id.btnCompoundDatesCI);

        mAdView = (AdView) findViewById(R.id.adView);

        // Premium users get no ad: the view is hidden and its height shrunk to 1 pixel, because
        // INVISIBLE alone still keeps the view's layout space.
        if (!((MyApplication)this.getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }else {
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height=1;
            mAdView.setLayoutParams(params);
        }

        btnCalculateInterestCI.setOnClickListener(this);
        btnInterestRateManualCI.setOnClickListener(this);
        btnShareInterestCI.setOnClickListener(this);
        btnDetailsCI.setOnClickListener(this);
        btnCompoundList.setOnClickListener(this);

        SetDateListeners();

        // The title shows the default 1% rate until CalculateInterest rewrites it with the current
        // rate.
        textViewInterestInfoCI.setText("Interest Calculation For "+ CustomerName +" (@1%)");

        transactionsCopy= new LinkedList<>();
        final List<CustomerTransaction> transactions = new LinkedList<CustomerTransaction>();
        // Adapter for the transaction list. Rows are drawn with a checkbox, and the checkbox
        // listener updates checkedPositions and transactionsCopy together, painting the row green
        // when checked and white otherwise. The same adapter body is rebuilt in updateLabel for a
        // new date range.
        final ArrayAdapter<CustomerTransaction> adapter= new ArrayAdapter<CustomerTransaction>(this, R.layout.interest_calculation_list, transactions){
            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                // The first drawing of a position marks it checked; later redraws, including those
                // on recycled views, take their state only from checkedPositions.
                if (checkedPositionsFirstTime.get(position)){
                    checkedPositions.add(position);
                    checkedPositionsFirstTime.set(position, false);
                }
                View view = convertView;
                if(view == null){
                    LayoutInflater inflater = getLayoutInflater();
                    view=inflater.inflate(R.layout.interest_calculation_list,parent,false);
                }

                final CheckBox chkBox = (CheckBox) view.findViewById(R.id.chkbxTransSelect);
                final Integer index = (Integer) position;
                final CustomerTransaction transaction=transactions.get(index);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // performClick toggles the checkbox and runs its listener, so a tap
                        // anywhere on the row behaves like a tap on the checkbox.
                        chkBox.performClick();
                    }
                });

                final View rowView = view;
                chkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // By the time the listener runs, isChecked already reports the new state
                        // after the tap.
                        if(((CheckBox)v).isChecked()) {
                            checkedPositions.add(index);
                            transactionsCopy.add(transaction);
                            if(checkedPositions.contains(index))
                                rowView.setBackgroundColor(Color.parseColor("#00DD00"));
                            else
                                rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            if(checkedPositions.contains(index)) {
                                checkedPositions.remove(index);
                                transactionsCopy.remove(transaction);
                                if(checkedPositions.contains(index))
                                    rowView.setBackgroundColor(Color.parseColor("#00DD00"));
                                else
                                    rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                        }
                    }
                });

                boolean checked = checkedPositions.contains(index);
                chkBox.setChecked(checked);
                if(checkedPositions.contains(index))
                    view.setBackgroundColor(Color.parseColor("#00DD00"));
                else
                    view.setBackgroundColor(Color.parseColor("#ffffff"));


                TextView transactionDate = (TextView) view.findViewById(R.id.tvTransactionDateCustomll);
                transactionDate.setText(transaction.getTransactionTimeDate());
                TextView transactionAmountCr = (TextView) view.findViewById(R.id.tvTransactionAmountCrCustomll);
                TextView transactionAmountDr = (TextView) view.findViewById(R.id.tvTransactionAmountDrCustomll);
                // Type 1 is shown in the credit column and type 2 in the debit column. The two
                // strings are activity fields shared by every row drawn.
                int CrDr = Integer.valueOf(transaction.getTransactionCrDr());
                if(CrDr==1) {
                    CreditAmount=transaction.getTransactionAmount();
                    DebitAmount="";
                }else if(CrDr==2) {
                    CreditAmount="";
                    DebitAmount=transaction.getTransactionAmount();
                }
                transactionAmountCr.setText(CreditAmount);
                transactionAmountDr.setText(DebitAmount);

                TextView transactionComment = (TextView) view.findViewById(R.id.tvTransactionCommentsCustomll);
                transactionComment.setText(transaction.getTransactionComment());
                return view;
            }
        };
        listViewTransactionListCI.setAdapter(adapter);




        // With no firm selected (ID 0), rows come from CreditDebitMoney; otherwise they come from
        // a table named CreditDebitMoney followed by the firm ID. Single quotes in the name are
        // doubled so the name stays one SQL string literal. Rows are ordered by TimeDate, a
        // millisecond timestamp.
        SQLiteDatabase db=openOrCreateDatabase("CustomerDB",Context.MODE_PRIVATE,null);
        String query;
        if(((MyApplication)CompoundInterestActivity.this.getApplication()).getGlobalFirmIDSelected()==0)
            query="Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='"+CustomerName.replaceAll("'","''")+"' ORDER BY TimeDate";
        else
            query="Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication)CompoundInterestActivity.this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='"+CustomerName.replaceAll("'","''")+"' ORDER BY TimeDate";
        Cursor cursor=db.rawQuery(query, null);



        if(cursor.getCount()>0){


            while (cursor.moveToNext()) {
                String CustomerName = cursor.getString(1);
                String CreditDebitAmount = cursor.getString(2);
                String CreditDebitTransactionDate = cursor.getString(3);
                int CreditDebitType = cursor.getInt(4);
                String CreditDebitMoneyComment = cursor.getString(5);
                String Date = cursor.getString(6);

                CustomerTransaction customerTransaction = new CustomerTransaction(CustomerName,CreditDebitAmount,ConvertMilliToDate(CreditDebitTransactionDate),String.valueOf(CreditDebitType),CreditDebitMoneyComment,Date);


                transactions.add(customerTransaction);
                transactionsCopy.add(customerTransaction);
                // Each loaded row gets its first-time flag here, so getView's lookup by position
                // finds an entry for every adapter row.
                checkedPositionsFirstTime.add(true);
                adapter.notifyDataSetChanged();
            }
            // Because of the ORDER BY, the first row holds the earliest transaction date and the
            // last row the latest. These become the default range, and interest runs up to today.
            cursor.moveToFirst();
            btnTransactionStartDateCI.setText(ConvertMilliToDate(cursor.getString(3)));
            cursor.moveToLast();
            btnTransactionTillDateCI.setText(ConvertMilliToDate(cursor.getString(3)));

            String todayDate ;
            SimpleDateFormat dateFormat;
            dateFormat =  new SimpleDateFormat("dd/MM/yyyy");
            todayDate = (dateFormat.format(new Date()));
            btnInterestTillDateCI.setText(todayDate);

            // The monthly compounding choices span from the first transaction date to today's
            // interest-till date.
            GetDistinctDatesForCompundingDateList(btnTransactionStartDateCI.getText().toString(),btnInterestTillDateCI.getText().toString());

        }else {
            noTransaction=true;
        }
        cursor.close();
        db.close();


    }

    @Override
    public void onClick(View v) {

        if (v == btnCalculateInterestCI){
            CalculateInterest();
        }else if(v == btnInterestRateManualCI){
            etInterestRateManualCI.setEnabled(true);
        }else if (v== btnDetailsCI){

            // The detail screen receives the customer name, the current rate as text and the
            // interest-till date in dd/MM/yyyy form.
            Intent intent = new Intent(this, CompoundInterestDetailActivity.class);
            intent.putExtra("Name", CustomerName);
            intent.putExtra("Rate", String.valueOf(interestRate));
            intent.putExtra("Till", btnInterestTillDateCI.getText().toString());
            startActivity(intent);
        } else if (v==btnCompoundList) {
            ShowCompoundingDatesList();
        } else if (v == btnShareInterestCI) {
            // As in InterestCalculation, sharing needs the storage permission first and then
            // continues in onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "This App needs to access your external storage.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE3);
            } else {
                shareImageWatsappMethod();
            }
        }

    }

    /**
     * Shares a JPEG capture of the screen, saved in the "EasyAccounts" folder, the way
     * InterestCalculation shares its result.
     */
    public void shareImageWatsappMethod() {
        // JPEG has no alpha channel, so a white background keeps transparent areas from coming
        // out black.
        View v = findViewById(android.R.id.content);
        v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        File sdCardDirectory = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        sdCardDirectory.mkdirs();
        // The file is named after the current time in milliseconds, so each share writes a new
        // file.
        File mypath = new File(sdCardDirectory, String.valueOf(System.currentTimeMillis()) + ".jpg");
        try {
            // The content view's drawing cache is copied into a new bitmap before the cache is
            // turned off, so the copy survives when the cache is released.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            FileOutputStream fos = new FileOutputStream(mypath);
            // Quality 20 out of 100 trades image detail for a small file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.close();
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to save the image to share.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // Below API 24 a plain file URI is shared. From API 24 on, exposing a file URI to another
        // app throws, so a FileProvider content URI is used with read permission granted. Its
        // authority has to match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < 24) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mypath));
        } else {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", mypath));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        sharingIntent.setType("*/*");
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage request made by the share button is handled here. A grant resumes the
        // share; a denial only shows a toast.
        if (requestCode == WRITE_REQUEST_CODE3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImageWatsappMethod();
            } else {
                Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void SetDateListeners(){

        // One Calendar is shared by all three date pickers. Each picker therefore opens on the
        // last date chosen in any of them, and the listeners write into it before updateLabel
        // formats it.
        myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener dateStartListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(btnTransactionStartDateCI);
            }

        };

        btnTransactionStartDateCI.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                new DatePickerDialog(CompoundInterestActivity.this, dateStartListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final DatePickerDialog.OnDateSetListener dateTillListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(btnTransactionTillDateCI);
            }

        };

        btnTransactionTillDateCI.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                new DatePickerDialog(CompoundInterestActivity.this, dateTillListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final DatePickerDialog.OnDateSetListener dateInterestTillListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(btnInterestTillDateCI);
            }

        };

        btnInterestTillDateCI.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                new DatePickerDialog(CompoundInterestActivity.this, dateInterestTillListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Every edit of the manual rate recalculates at once. Prefixing "0" lets input such as
        // ".5" parse as 0.5, and an empty field falls back to 1%.
        etInterestRateManualCI.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                interestRate=1;
                if(!s.toString().isEmpty()) {
                    interestRate = Double.valueOf("0" + s.toString());
                }else {
                    interestRate = 1;
                }
                CalculateInterest();
            }
        });
    }

    // interestRate is a percentage per 30-day month
    public double calculateInetrest(double a, long b){

        // Dividing by 3000 combines the 30-day period and the 100 of a percentage. For example,
        // 10000 over 45 days at rate 2 gives 10000*45*2/3000 = 300. Negative amounts (debits) give
        // negative interest.
        return (a*((double)b)*interestRate)/3000;
    }

    /**
     * Converts the millisecond gap to whole days. For example, midnight 1 Jan to midnight 1 Feb is
     * 2678400000 / 86400000 = 31 days.
     */
    private Long daysBetween(long one, long two) {
        long difference = (two - one);
        // Rounding to whole days absorbs the hour gained or lost at a daylight-saving change.
        // The result is negative when two is before one.
        return Math.round(difference / 86400000.0);
    }

    /**
     * Recomputes everything from the current buttons, rate, selected rows and compounding dates.
     * The shared result list and TotalIntrest are reset first so that repeated runs do not pile up
     * results.
     */
    private void CalculateInterest(){

        ((MyApplication)CompoundInterestActivity.this.getApplication()).getInterestTransactionListCI().clear();
        TotalIntrest=0;
        List<CustomerTransactionWithInterest> interestSubList;

        Long TransStartDate = GetDateTimeLongFormat(btnTransactionStartDateCI.getText().toString());
        Long TransEndDate = GetDateTimeLongFormat(btnTransactionTillDateCI.getText().toString());
        Long InterestTillDate = GetDateTimeLongFormat(btnInterestTillDateCI.getText().toString());
        double TotalCr=0;
        double TotalDr=0;

        for (int i = 0; i < transactionsCopy.size(); i++) {
            final CustomerTransaction transaction = transactionsCopy.get(i);
            interestSubList = new LinkedList<CustomerTransactionWithInterest>();
            Long transactionDateLong = GetDateTimeLongFormat(transaction.getTransactionTimeDate());
            double transactionAmount = Double.valueOf(transaction.getTransactionAmount());
            Long fromDate = transactionDateLong;
            double calculationAmount=transactionAmount;
            // Type "1" counts as credit, and every other type is treated as debit. A debit's
            // amount is negated so its interest comes out negative and offsets credit interest,
            // while TotalDr still grows by the positive amount.
            if (transaction.getTransactionCrDr().equals("1")){
                TotalCr=TotalCr+transactionAmount;
            }else{
                calculationAmount=-calculationAmount;
                TotalDr=TotalDr-calculationAmount;
            }

            double transTotalInterest=0;

            // Interest up to each selected compounding date is added to the principal
            if(SelectedDatesList.size()>0) {
                for (int j = 0; j < SelectedDatesList.size(); j++) {
                    Long toDate = Long.valueOf(SelectedDatesList.get(j));
                    Long noOfDays = daysBetween(fromDate, toDate);
                    // Compounding dates on or before the transaction date give zero or negative
                    // days and are skipped, so only dates after the transaction split its period.
                    // For example, a credit of 1000 on 15/01 at 1% with compounding on 01/02 gives
                    // 17 days and 1000*17/3000 ≈ 5.67. The principal becomes 1005.67 and the next
                    // period starts at 01/02.
                    if(noOfDays>0) {
                        double interest = calculateInetrest(calculationAmount, noOfDays);
                        TotalIntrest = TotalIntrest + interest;
                        transTotalInterest = transTotalInterest + interest;
                        // The sub-row's amount and interest are rounded to one decimal through
                        // Math.round(x*10)/10.0. The row is dated the day before the compounding
                        // date, as the last day of that period.
                        interestSubList.add(new CustomerTransactionWithInterest(CustomerName,String.valueOf(Math.round(calculationAmount*10)/10.0),getYesterdayDateString(toDate), transaction.getTransactionCrDr(),transaction.getTransactionComment(),noOfDays.toString(),String.valueOf(Math.round(interest*10)/10.0)));

                        calculationAmount = calculationAmount + interest;
                        fromDate = toDate;
                    }
                }
            }
                // The last period runs from the latest compounding date used (or from the
                // transaction date) to the interest-till date. Continuing the example, a till date
                // of 01/03 in a non-leap year gives 28 days and 1005.67*28/3000 ≈ 9.39. No row is
                // added when the till date is not after fromDate.
                Long toDate = InterestTillDate;
                Long noOfDays = daysBetween(fromDate, toDate);
                if (noOfDays>0) {
                    double interest = calculateInetrest(calculationAmount, noOfDays);
                    TotalIntrest = TotalIntrest + interest;
                    transTotalInterest = transTotalInterest + interest;
                    interestSubList.add(new CustomerTransactionWithInterest(CustomerName, String.valueOf(Math.round(calculationAmount*10)/10.0), ConvertMilliToDate(toDate.toString()),transaction.getTransactionCrDr(),transaction.getTransactionComment(), noOfDays.toString(), String.valueOf(Math.round(calculateInetrest(calculationAmount, noOfDays)*10)/10.0)));
                }

            ((MyApplication)CompoundInterestActivity.this.getApplication()).getInterestTransactionListCI().add(new CompoundTransactionListWithSubList(CustomerName, String.valueOf(transactionAmount), transaction.getTransactionTimeDate(), transaction.getTransactionCrDr(),transaction.getTransactionComment() , String.valueOf(Math.round(transTotalInterest*10)/10.0), interestSubList));

        }

        // The grand interest total is rounded to a whole number; the credit and debit totals are
        // shown unrounded.
        textViewInterestTotalCI.setText("Total Interest : "+ String.valueOf(Math.round(TotalIntrest)));
        textViewInterestTotalCrCI.setText("Total Credit : "+ String.valueOf(TotalCr));
        textViewInterestTotalDrCI.setText("Total Debit : "+ String.valueOf(TotalDr));

        textViewInterestInfoCI.setText("Interest Calculation For "+ CustomerName +" (@"+String.valueOf(interestRate)+"%)");
    }

    /**
     * Parses dd/MM/yyyy as midnight in the device's default time zone, and returns 0 for text that
     * does not parse.
     */
    private long GetDateTimeLongFormat(String StringDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf.parse(StringDate);
        } catch (ParseException e) {
            return 0;
        }
        return date.getTime();
    }

    /**
     * Takes a millisecond timestamp as text and formats it as dd/MM/yyyy in the default time zone.
     * Long.parseLong throws NumberFormatException on any other text.
     */
    public String ConvertMilliToDate(String TransactionTimeDate){

        DateFormat googleFormat = new SimpleDateFormat("dd/MM/yyyy");
        long googleTimestamp=Long.parseLong(TransactionTimeDate);
        Calendar googleCal= Calendar.getInstance();
        googleCal.setTimeInMillis(googleTimestamp);
        String Date = googleFormat.format(googleCal.getTime());

        return Date;

    }

    /**
     * Any date pick clears the chosen compounding dates and the date choices, even when the change
     * is then refused.
     */
    private void updateLabel(Button DateButton){

        DatesList = new ArrayList<String>();
        SelectedDatesList = new ArrayList<String>();

        if (noTransaction){
            Toast.makeText(CompoundInterestActivity.this,"No Data!",Toast.LENGTH_SHORT).show();
            return;
        }

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        DateButton.setText(sdf.format(myCalendar.getTime()));

        // The compounding choices are rebuilt before the branch, so a new interest-till date only
        // changes those choices and returns without reloading rows.
        GetDistinctDatesForCompundingDateList(btnTransactionStartDateCI.getText().toString(), btnInterestTillDateCI.getText().toString());
        if (DateButton==btnInterestTillDateCI){
            return;
        }

        Long frmDate=GetDateTimeLongFormat(btnTransactionStartDateCI.getText().toString());
        Long toDate=GetDateTimeLongFormat(btnTransactionTillDateCI.getText().toString());


        // A range whose end precedes its start is rejected with a toast, and the list stays as it
        // was.
        if (toDate<frmDate){
            Toast.makeText(CompoundInterestActivity.this,"TO Date is less than From Date!!",Toast.LENGTH_SHORT).show();
            return;
        }

        // Selection state is reset to match the freshly loaded rows. As in onCreate, the new
        // adapter marks each row checked the first time it is drawn.
        checkedPositionsFirstTime.clear();
        checkedPositions.clear();


        transactionsCopy= new LinkedList<>();
        final List<CustomerTransaction> transactions = new LinkedList<CustomerTransaction>();
        final ArrayAdapter<CustomerTransaction> adapter= new ArrayAdapter<CustomerTransaction>(this, R.layout.interest_calculation_list, transactions){
            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                if (checkedPositionsFirstTime.get(position)){
                    checkedPositions.add(position);
                    checkedPositionsFirstTime.set(position, false);
                }
                View view = convertView;
                if(view == null){
                    LayoutInflater inflater = getLayoutInflater();
                    view=inflater.inflate(R.layout.interest_calculation_list,parent,false);
                }

                final CheckBox chkBox = (CheckBox) view.findViewById(R.id.chkbxTransSelect);
                final Integer index = (Integer) position;
                final CustomerTransaction transaction=transactions.get(index);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chkBox.performClick();
                    }
                });

                final View rowView = view;
                chkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(((CheckBox)v).isChecked()) {
                            checkedPositions.add(index);
                            transactionsCopy.add(transaction);
                            if(checkedPositions.contains(index))
                                rowView.setBackgroundColor(Color.parseColor("#00DD00"));
                            else
                                rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            if(checkedPositions.contains(index)) {
                                checkedPositions.remove(index);
                                transactionsCopy.remove(transaction);
                                if(checkedPositions.contains(index))
                                    rowView.setBackgroundColor(Color.parseColor("#00DD00"));
                                else
                                    rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                        }
                    }
                });

                boolean checked = checkedPositions.contains(index);
                chkBox.setChecked(checked);
                if(checkedPositions.contains(index))
                    view.setBackgroundColor(Color.parseColor("#00DD00"));
                else
                    view.setBackgroundColor(Color.parseColor("#ffffff"));


                TextView transactionDate = (TextView) view.findViewById(R.id.tvTransactionDateCustomll);
                transactionDate.setText(transaction.getTransactionTimeDate());
                TextView transactionAmountCr = (TextView) view.findViewById(R.id.tvTransactionAmountCrCustomll);
                TextView transactionAmountDr = (TextView) view.findViewById(R.id.tvTransactionAmountDrCustomll);
                int CrDr = Integer.valueOf(transaction.getTransactionCrDr());
                if(CrDr==1) {
                    CreditAmount=transaction.getTransactionAmount();
                    DebitAmount="";
                }else if(CrDr==2) {
                    CreditAmount="";
                    DebitAmount=transaction.getTransactionAmount();
                }
                transactionAmountCr.setText(CreditAmount);
                transactionAmountDr.setText(DebitAmount);

                TextView transactionComment = (TextView) view.findViewById(R.id.tvTransactionCommentsCustomll);
                transactionComment.setText(transaction.getTransactionComment());
                return view;
            }
        };
        listViewTransactionListCI.setAdapter(adapter);




        // Uses the same table choice and name escaping as onCreate, limited to TimeDate values
        // between midnight of the start day and midnight of the till day, both ends inclusive.
        SQLiteDatabase db=openOrCreateDatabase("CustomerDB",Context.MODE_PRIVATE,null);
        String query;
        if(((MyApplication)CompoundInterestActivity.this.getApplication()).getGlobalFirmIDSelected()==0)
            query="Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney Where Username ='"+CustomerName.replaceAll("'","''")+"' AND TimeDate >= "+frmDate.toString()+" AND TimeDate <= "+ toDate.toString()+" ORDER BY TimeDate";
        else
            query="Select rowid,Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney"+((MyApplication)CompoundInterestActivity.this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='"+CustomerName.replaceAll("'","''")+"' AND TimeDate >= "+frmDate.toString()+" AND TimeDate <= "+ toDate.toString()+" ORDER BY TimeDate";
        Cursor cursor=db.rawQuery(query, null);



        if(cursor.getCount()>0){


            while (cursor.moveToNext()) {
                String CustomerName = cursor.getString(1);
                String CreditDebitAmount = cursor.getString(2);
                String CreditDebitTransactionDate = cursor.getString(3);
                int CreditDebitType = cursor.getInt(4);
                String CreditDebitMoneyComment = cursor.getString(5);
                String Date = cursor.getString(6);

                CustomerTransaction customerTransaction = new CustomerTransaction(CustomerName,CreditDebitAmount,ConvertMilliToDate(CreditDebitTransactionDate),String.valueOf(CreditDebitType),CreditDebitMoneyComment,Date);


                transactions.add(customerTransaction);
                transactionsCopy.add(customerTransaction);
                checkedPositionsFirstTime.add(true);
                adapter.notifyDataSetChanged();
            }
            // The buttons snap to the first and last dates actually found. When nothing matches,
            // they keep the picked dates and the list stays empty.
            cursor.moveToFirst();
            btnTransactionStartDateCI.setText(ConvertMilliToDate(cursor.getString(3)));
            cursor.moveToLast();
            btnTransactionTillDateCI.setText(ConvertMilliToDate(cursor.getString(3)));

        }
        cursor.close();
        db.close();

    }

    /**
     * Offers the first of each month, starting from the month after startDate, while the stepped
     * date is still before tillDate. For example, start 15/01 and till 10/04 step through 15/02
     * and 15/03 to give 01/02 and 01/03; 15/04 is not before 10/04, so the loop stops.
     */
    private void GetDistinctDatesForCompundingDateList(String startDate,String tillDate){
        DatesList = new ArrayList<String>();
        SelectedDatesList = new ArrayList<String>();

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(formatter.parse(startDate));
            start.add(Calendar.MONTH, 1);
            end.setTime(formatter.parse(tillDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // First day of every month after the start date, up to the till date
        while(start.before(end)) {
            // The "01" in the pattern is literal text, so every label is the first day of start's
            // month.
            SimpleDateFormat date = new SimpleDateFormat("01/MM/yyyy");
            DatesList.add(date.format(start.getTime()).toUpperCase());
            start.add(Calendar.MONTH, 1);
        }
    }

    /**
     * The checked state of each dialog item comes from converting its label back to milliseconds
     * and looking that value up in SelectedDatesList, since the selection is stored as
     * milliseconds rather than labels.
     */
    private void ShowCompoundingDatesList(){

        CharSequence[] items = DatesList.toArray(new CharSequence[DatesList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Dates For Compounding Interest!!");

        boolean[] checkedItems = new boolean[items.length];
        for (int i = 0; i <items.length; i++) {
            if (SelectedDatesList.contains(String.valueOf(GetDateTimeLongFormat(items[i].toString())))){
                checkedItems[i] = true;
            }else {
                checkedItems[i] = false;
            }
        }

        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Ticking an item adds its date's milliseconds once and keeps the list sorted;
                // unticking removes it. Changes apply as they happen, so both Done and Cancel keep
                // them, and the next Calculate or rate edit uses them.
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    if (!SelectedDatesList.contains(String.valueOf(GetDateTimeLongFormat(DatesList.get(which))))) {
                        SelectedDatesList.add(String.valueOf(GetDateTimeLongFormat(DatesList.get(which))));
                        Collections.sort(SelectedDatesList);
                        return;
                    }

                }
                if (SelectedDatesList.contains(String.valueOf(GetDateTimeLongFormat(DatesList.get(which))))) {
                    SelectedDatesList.remove(String.valueOf(GetDateTimeLongFormat(DatesList.get(which))));
                }
                Collections.sort(SelectedDatesList);
            }

        });

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Labels a compounding sub-row with the day before its compounding date. Calendar rolls across
     * month ends, so 01/03 becomes the last day of February.
     */
    private String getYesterdayDateString(long millis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(yesterday(millis));
    }

    private Date yesterday(long millis) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }
}
