/*
 * Shows an editable cash voucher form and lets the user either share it as a PDF or carry its
 * values into a new transaction. When the Name, Date, Amount and Comment extras arrive, onCreate
 * prefills the form and hides the add-as-transaction button. Otherwise the date field starts at
 * today. Both payer fields suggest distinct customer names read from the selected firm's SQLite
 * table. Sharing first needs write-storage permission; when it is missing, the PDF export runs
 * later from onRequestPermissionsResult. Once the lock switch is on, every input field is
 * read-only.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the click listener for both buttons; onClick tells them apart by comparing the view
 * reference with the button fields.
 */
public class CashVoucherActivity extends AppCompatActivity implements View.OnClickListener {

    private FirebaseAuth firebaseAuth;
    AutoCompleteTextView editTextFrom,editTextBy;
    EditText editTextDate,editTextTime,editTextAmount,editTextReceiptNo,
            editTextOrgName,editTextPaymentForm,editTextComments,editTextVoucherLabel,editTextAmountInWords;
    TextView textViewRegisteredMobileNumber;
    Switch aSwitchSetCashVoucher;
    Button buttonShare,buttonAddAsTransaction;

    LinearLayout linearLayoutCashVoucher;

    /**
     * These four fields are overwritten in onCreate by getStringExtra, which returns null for an
     * absent extra. So CustomerName being null marks a launch without a transaction.
     */
    String CustomerName="";
    String Date="";
    String Comments="";
    String Amount="";

    private Calendar myCalendar;

    /**
     * The same code must be matched in onRequestPermissionsResult, which is where the export
     * resumes after the user answers the permission prompt.
     */
    protected static final int WRITE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_voucher);

        Intent intent=getIntent();
        CustomerName=intent.getStringExtra("Name");
        Date=intent.getStringExtra("Date");
        Amount=intent.getStringExtra("Amount");
        Comments=intent.getStringExtra("Comment");

        editTextAmount=(EditText)findViewById(R.id.etAmountCashVoucher);
        editTextBy=(AutoCompleteTextView)findViewById(R.id.etByCashVoucher);
        editTextComments=(EditText)findViewById(R.id.etForCashVoucher);
        editTextDate=(EditText)findViewById(R.id.etDateCashVoucher);
        editTextFrom=(AutoCompleteTextView)findViewById(R.id.etFromCashVoucher);
        editTextTime=(EditText)findViewById(R.id.etTimeCashVoucher);
        editTextOrgName=(EditText)findViewById(R.id.etOrgNameCashVoucher);
        editTextReceiptNo=(EditText)findViewById(R.id.etReceiptNoCashVoucher);
        editTextPaymentForm=(EditText)findViewById(R.id.etPaidInFormCashVoucher);
        buttonShare=(Button) findViewById(R.id.btnShareCashVoucher);
        aSwitchSetCashVoucher=(Switch) findViewById(R.id.switchSetCashVoucher);
        linearLayoutCashVoucher=(LinearLayout) findViewById(R.id.llCashVoucher);
        editTextVoucherLabel=(EditText)findViewById(R.id.etVoucherLabelCashVoucher);
        textViewRegisteredMobileNumber=(TextView) findViewById(R.id.tvRegMobileNumCashVoucher);
        editTextAmountInWords=(EditText)findViewById(R.id.etAmountInWordsCashVoucher);
        buttonAddAsTransaction=(Button)findViewById(R.id.btnAddAsTransactionCashVoucher);

       //initializing firebase auth object
        firebaseAuth = FirebaseAuth.getInstance();

        // The organisation name is copied from the application-wide firm name only when that name
        // is non-empty; otherwise the field keeps its layout text.
        if(!((MyApplication)this.getApplication()).getGlobalFirmName().isEmpty()){
            editTextOrgName.setText(((MyApplication)this.getApplication()).getGlobalFirmName());
        }

        // A passed name fills both the From and By fields. The Comment extra fills both the
        // comments field and the receipt number field.
        if (CustomerName!=null){
            editTextFrom.setText(CustomerName);
            editTextAmount.setText(Amount);
            editTextDate.setText(Date);
            editTextBy.setText(CustomerName);
            editTextComments.setText(Comments);
            editTextReceiptNo.setText(Comments);
        }

        //Show the registered phone number of the current user
        if(firebaseAuth.getCurrentUser()==null)
            textViewRegisteredMobileNumber.setText("");
        else {
            // When the signed-in user has no phone number, the TextView is left untouched rather
            // than cleared.
            if (firebaseAuth.getCurrentUser().getPhoneNumber()!=null){
                textViewRegisteredMobileNumber.setText(firebaseAuth.getCurrentUser().getPhoneNumber());
            }
        }

        editTextReceiptNo.requestFocus();

        //If else to show Hide the Transaction button
        if (CustomerName!=null && !CustomerName.isEmpty()){
            buttonAddAsTransaction.setVisibility(View.GONE);
        }
        else {
            buttonAddAsTransaction.setVisibility(View.VISIBLE);
        }

        // Checking the switch disables all eleven input fields, and unchecking re-enables them.
        // The mobile number TextView and the two buttons stay active either way.
        aSwitchSetCashVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    editTextOrgName.setEnabled(false);
                    editTextFrom.setEnabled(false);
                    editTextAmount.setEnabled(false);
                    editTextDate.setEnabled(false);
                    editTextBy.setEnabled(false);
                    editTextComments.setEnabled(false);
                    editTextTime.setEnabled(false);
                    editTextReceiptNo.setEnabled(false);
                    editTextPaymentForm.setEnabled(false);
                    editTextVoucherLabel.setEnabled(false);
                    editTextAmountInWords.setEnabled(false);
                }
                else {
                    editTextOrgName.setEnabled(true);
                    editTextFrom.setEnabled(true);
                    editTextAmount.setEnabled(true);
                    editTextDate.setEnabled(true);
                    editTextBy.setEnabled(true);
                    editTextComments.setEnabled(true);
                    editTextTime.setEnabled(true);
                    editTextReceiptNo.setEnabled(true);
                    editTextPaymentForm.setEnabled(true);
                    editTextVoucherLabel.setEnabled(true);
                    editTextAmountInWords.setEnabled(true);
                }
            }
        });

        //Autocomplete Cursor
        ArrayAdapter<String> adapter;

        // The name list is loaded once, here, and one adapter is shared by both fields. Names
        // added while this screen is open will not appear until the activity is recreated. A
        // threshold of 1 starts suggestions after the first typed character.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetAllAccountsList());
        editTextFrom.setAdapter(adapter);
        editTextFrom.setThreshold(1);

        editTextBy.setAdapter(adapter);
        editTextBy.setThreshold(1);

        //Date Field
        myCalendar = Calendar.getInstance();
        // monthOfYear from the picker is zero-based, the same as Calendar.MONTH, so it is stored
        // unchanged. updateLabel's MM pattern then prints it one higher, so month 0 shows as 01.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        // Without a transaction passed in, the date field opens showing today's date in
        // dd/MM/yyyy. myCalendar also starts at now, so the picker first opens on today.
        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
        String format = s.format(new Date());
        // This only runs when the Name extra is absent. An empty Name extra still keeps the passed
        // Date.
        if (CustomerName == null)
            editTextDate.setText(format);
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at myCalendar's value, not at the text in the field. A
                // prefilled date is therefore not reflected until the user picks one; after the
                // first pick, it reopens on the last chosen date.
                new DatePickerDialog(CashVoucherActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        buttonShare.setOnClickListener(this);
        buttonAddAsTransaction.setOnClickListener(this);

    }

    /**
     * Uses Locale.ENGLISH so the digits stay ASCII whatever the device locale. The initial date in
     * onCreate uses the default locale instead.
     */
    private void updateLabel() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        editTextDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Opens CustomerDB and creates the customer table when it does not exist yet, so the select
     * never fails on a fresh install. Firm ID 0 uses the table "Customers"; any other ID is
     * appended, so firm 3 reads "Customers3". The result is distinct usernames in ascending order,
     * or an empty list when the table has no rows. Both the cursor and the database are closed
     * before returning.
     */
    public ArrayList GetAllAccountsList(){

        ArrayList<String> arraylist=new ArrayList<>();
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        //Create Table if not created Already
        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0 ){
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "Customers" + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        } else
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");


        Cursor resultSet;
        String selectquery="";
        // The same firm ID test as the CREATE above picks the table name, so the query always
        // targets the table just ensured.
        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected() == 0 ){
            selectquery="Select Distinct Username from Customers ORDER BY 1";
            resultSet = db.rawQuery(selectquery, null);
            if (resultSet.getCount() > 0) {
                while (resultSet.moveToNext()){
                    arraylist.add(resultSet.getString(0));
                }
            }
            resultSet.close();
        } else {
            selectquery="Select Distinct Username from Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY 1";
            resultSet = db.rawQuery(selectquery, null);
            if (resultSet.getCount() > 0) {
                while (resultSet.moveToNext()){
                    arraylist.add(resultSet.getString(0));
                }
            }
            resultSet.close();
        }

        db.close();
        return arraylist;
    }

    @Override
    public void onClick(View v) {

        // Without the permission, both branches show the same toast and request it. The PDF is
        // then produced only if the user grants it in onRequestPermissionsResult. With the
        // permission already held, the export runs immediately.
        if(v==buttonShare){
            try {
                if (ContextCompat.checkSelfPermission(CashVoucherActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CashVoucherActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        Toast.makeText(getApplicationContext()
                                ,"Easy Accounts needs to access your external storage to Export File."
                                , Toast.LENGTH_LONG).show();

                        ActivityCompat.requestPermissions(CashVoucherActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                    } else {

                        Toast.makeText(getApplicationContext()
                                ,"Easy Accounts needs to access your external storage to Export File."
                                , Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(CashVoucherActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                    }
                }
                else {
                    ExportAsPDF();
                }
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }

        }

        else if(v== buttonAddAsTransaction){

            // Nothing is sent unless ValidateFields passes. The comment combines receipt number
            // and comments: receipt "12" and comments "rent" become "Receipt No. 12 - rent". The
            // date travels as the dd/MM/yyyy text shown in the field.
            if (ValidateFields()){
                String str=editTextReceiptNo.getText().toString().trim();
                str="Receipt No. "+str+" - "+editTextComments.getText().toString().trim();
                Intent i=new Intent(CashVoucherActivity.this,GeneralTransactionActivity.class);
                i.putExtra("Name", editTextFrom.getText().toString().trim());
                i.putExtra("Amount", editTextAmount.getText().toString().trim());
                i.putExtra("Comment", str);
                i.putExtra("Date", editTextDate.getText().toString().trim());
                i.putExtra("CrDr","1");
                startActivity(i);
            }
        }
    }

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public void ExportAsPDF() throws IOException {

    // The runtime version check backs up the annotation; on older devices only a toast is shown
    // and no file is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

        // The current time in milliseconds makes each file name distinct, e.g.
        // ReceiptVoucher_<millis>.pdf inside an EasyAccounts folder at the external storage root.
        String str = String.valueOf(System.currentTimeMillis());
        final File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/EasyAccounts");

        if (!dir.exists())
            dir.mkdirs(); // this will create folder.
        File pdfFile = new File(dir.getAbsolutePath() + "/ReceiptVoucher_"+str+".pdf");
        // Creating stream to write it into file
        FileOutputStream outputStream = new FileOutputStream(pdfFile);
        try {

        // Creating PDF file with APIs provided by Android
        PdfDocument document = new PdfDocument();

        // Create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                linearLayoutCashVoucher.getWidth(), linearLayoutCashVoucher.getHeight(), 1).create();

        // Start the page, draw the voucher layout on it and finish it
        PdfDocument.Page page = document.startPage(pageInfo);
        // Draws the view tree as it looks on screen, including any disabled-field styling from the
        // lock switch, so the PDF is a one-page picture of the form.
        linearLayoutCashVoucher.draw(page.getCanvas());
        document.finishPage(page);

        // Writing content to file
        document.writeTo(outputStream);

        // Closing document
        document.close();
        } finally {
            // The finally closes the file stream even when writeTo throws; the exception then
            // still propagates to the caller.
            outputStream.close();
        }

        Toast.makeText(getApplicationContext(), "pdf created @" + pdfFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
        }
        else {
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this,
                            "com.FenbeTor.user.EasyAccounts.fileprovider",
                            pdfFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A wildcard type lets any app that accepts ACTION_SEND appear in the chooser.
        shareIntent.setType("*/*");
        startActivity(Intent.createChooser(shareIntent, "Share Cash Voucher using"));
    }else {
        Toast.makeText(getApplicationContext(),"Pdf generation not supported for your device as of now.",Toast.LENGTH_LONG).show();

    }
}

    //Dealing With Sharing
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only WRITE_REQUEST_CODE is handled; results for any other request code are ignored.
        switch (requestCode) {
            case WRITE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // The export starts right after the grant, with no further tap on Share
                        // needed; any IOException is reported with a generic message.
                        ExportAsPDF();
                    } catch (IOException e) {
                        Toast.makeText(CashVoucherActivity.this,"Some Problem occurred.",Toast.LENGTH_SHORT).show();

                    }
                }
                else {
                    Toast.makeText(getApplicationContext()
                            ,"Please Grant Permission to proceed!"
                            , Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Checks From, Amount and Date in that order after trimming, and stops at the first empty one
     * with a toast naming it. Only emptiness is tested, so non-numeric amount text passes.
     */
    public boolean ValidateFields(){
        if (editTextFrom.getText().toString().trim().isEmpty()){
            Toast.makeText(CashVoucherActivity.this,"Received From Field can not be empty!",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (editTextAmount.getText().toString().trim().isEmpty()){
            Toast.makeText(CashVoucherActivity.this,"Amount Field can not be empty!",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (editTextDate.getText().toString().trim().isEmpty()){
            Toast.makeText(CashVoucherActivity.this,"Date can not be empty!",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
