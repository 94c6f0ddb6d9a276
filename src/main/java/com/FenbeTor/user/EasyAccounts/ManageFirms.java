/*
 * Edits, resets and backs up the firm selected in MyApplication: it renames the firm in the local
 * Firms table, wipes its local customer and transaction tables or its Firebase backup nodes, and
 * moves its data to and from CSV files. Firm id 0 uses the plain names Customers,
 * CreditDebitMoney, Backup and AllBackupList, while any other id appends its number to each name.
 * Export reads the live tables and writes a file directly. Import runs in stages: permission
 * check, file picker, then onActivityResult parses rows into the CustomersPreview and
 * CreditDebitMoneyPreview tables and opens PreviewCsvBackupActivity to review them.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ManageFirms extends AppCompatActivity implements View.OnClickListener {
    TextView textViewFirmID;
    EditText editTextFirmName,editTextFirmDisplayName;
    Button buttonSubmitChanges,buttonLocalReset,buttonCloudReset;
    Button buttonImportCSVBackup,buttonExportCSVBackup,buttonPreviewCsvBackup;
    Switch aSwitchOnOffResets;
    /**
     * Gates both reset buttons. Only the switch listener sets it, and it starts false, so the
     * switch must be turned on again each time this activity is created.
     */
    boolean isResetEnabled = false;
    FirebaseDatabase database;
    FirebaseAuth firebaseAuth;
    /**
     * Codes 1 and 3 tag permission requests and are routed in onRequestPermissionsResult; code 2
     * tags the file-picker launch whose result arrives in onActivityResult.
     */
    protected static final int READ_PERMISSION_REQUEST_CODE = 1;
    protected static final int READ_REQUEST_CODE = 2;
    protected static final int WRITE_REQUEST_CODE = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_firms);
        textViewFirmID = findViewById(R.id.tvFirmIDManageFirms);
        editTextFirmName = findViewById(R.id.etFirmNameManageFirms);
        editTextFirmDisplayName = findViewById(R.id.etFirmDisplayNameManageFirms);
        buttonSubmitChanges = findViewById(R.id.btnSubmitChangesManageFirms);
        buttonLocalReset =findViewById(R.id.btnLocalResetManageFirms);
        buttonCloudReset = findViewById(R.id.btnCloudResetManageFirms);
        aSwitchOnOffResets = findViewById(R.id.switchOnOffResets);
        buttonExportCSVBackup=findViewById(R.id.btnExportCsvBackup);
        buttonImportCSVBackup=findViewById(R.id.btnImportCsvBackup);
        buttonPreviewCsvBackup =findViewById(R.id.btnPreviewCsvBackup);
        firebaseAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        // For firm id 2 the label reads "Additional Firm : 2"; the block below overrides all of
        // this for id 0.
        textViewFirmID.setText( "Additional Firm : " +((MyApplication)getApplication()).getGlobalFirmIDSelected());
        editTextFirmName.setText(((MyApplication)getApplication()).getGlobalFormalFirmName());
        editTextFirmDisplayName.setText(((MyApplication)getApplication()).getGlobalFirmName());
        // The default firm has a fixed name, its fields are disabled and the submit button is
        // hidden, so the rename branch of onClick is reached only for numbered firms.
        if(((MyApplication)getApplication()).getGlobalFirmIDSelected()==0){
            textViewFirmID.setText("Default Firm");
            editTextFirmName.setText("Default Firm");
            editTextFirmName.setEnabled(false);
            editTextFirmDisplayName.setEnabled(false);
            buttonSubmitChanges.setVisibility(View.INVISIBLE);
        }

        // Each toggle only updates isResetEnabled and reports the new state; nothing is reset
        // here.
        aSwitchOnOffResets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isResetEnabled = b;
                if(isResetEnabled){
                    Toast.makeText(ManageFirms.this, "Resets Enabled!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ManageFirms.this, "Resets Disabled!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonSubmitChanges.setOnClickListener(this);
        buttonLocalReset.setOnClickListener(this);
        buttonCloudReset.setOnClickListener(this);
        buttonExportCSVBackup.setOnClickListener(this);
        buttonImportCSVBackup.setOnClickListener(this);
        buttonPreviewCsvBackup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by identity against the stored button fields, so only the six views
        // registered in onCreate match a branch.
        if(view == buttonSubmitChanges){
            String FirmName = editTextFirmName.getText().toString().trim();
            String FirmDisplayName = editTextFirmDisplayName.getText().toString().trim();
            // Only the formal name is required; an empty display name is saved as-is.
            if(FirmName.isEmpty()){
                Toast.makeText(ManageFirms.this, "Firm Name Can not be blank!", Toast.LENGTH_SHORT).show();
            } else{
                SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                // Creating the table first keeps the UPDATE from failing on a fresh database. If
                // no row has the selected id, the UPDATE changes nothing but the success path
                // still runs.
                String CreateFirmsTable = "CREATE TABLE IF NOT EXISTS Firms(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, FirmName TEXT,FirmDisplayName TEXT);";

                db.execSQL(CreateFirmsTable);

                // Single quotes are doubled so the value stays inside its SQL literal, e.g. O'Neil
                // becomes 'O''Neil'. The WHERE clause uses the selected firm id.
                String query = "UPDATE Firms SET FirmName ='" + FirmName.replaceAll("'", "''") + "', FirmDisplayName = '"+ FirmDisplayName.replaceAll("'", "''") +"' WHERE Id = " + ((MyApplication)getApplication()).getGlobalFirmIDSelected()+";";

                db.execSQL(query);

                db.close();

                ((MyApplication)getApplication()).setGlobalFirmName(FirmDisplayName);
                ((MyApplication)getApplication()).setGlobalFormalFirmName(FirmName);

                // The globals were updated above so other screens show the new names; MainActivity
                // is then started and this screen finished.
                Toast.makeText(ManageFirms.this, "Changes Updated!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MainActivity.class));
                finish();

            }
        } else if (view==buttonLocalReset){
            if(!isResetEnabled){
                Toast.makeText(ManageFirms.this, "Please Enable Reset Switch to make changes!", Toast.LENGTH_SHORT).show();
            } else {
                SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                // Firm 3 clears Customers3 and CreditDebitMoney3. Only the rows are deleted, the
                // tables remain, and a missing table makes execSQL throw.
                if(((MyApplication)getApplication()).getGlobalFirmIDSelected()==0) {
                    String query = "delete from Customers";
                    db.execSQL(query);
                    String query2 = "delete from CreditDebitMoney";
                    db.execSQL(query2);
                } else {
                    String query = "delete from Customers"+((MyApplication)getApplication()).getGlobalFirmIDSelected();
                    db.execSQL(query);
                    String query2 = "delete from CreditDebitMoney"+((MyApplication)getApplication()).getGlobalFirmIDSelected();
                    db.execSQL(query2);
                }
                Toast.makeText(ManageFirms.this, "Local Reset Done!", Toast.LENGTH_SHORT).show();
                db.close();
            }

        } else if (view==buttonCloudReset){
            if(!isResetEnabled){
                Toast.makeText(ManageFirms.this, "Please Enable Reset Switch to make changes!", Toast.LENGTH_SHORT).show();
            } else {
                // A cloud reset needs a signed-in user that has a phone number; anyone else gets
                // the "No Cloud Backup found" toast instead.
                if (firebaseAuth.getCurrentUser()!=null && firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                    if(((MyApplication)getApplication()).getGlobalFirmIDSelected()==0) {
                        // Nodes sit under the user's uid, e.g. "<uid>/Backup" for firm 0 and
                        // "<uid>/Backup3" for firm 3. removeValue completes asynchronously, and
                        // the toast is shown without waiting for it.
                        DatabaseReference myRef1 = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/AllBackupList");
                        DatabaseReference myRef2 = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup");
                        myRef1.removeValue();
                        myRef2.removeValue();
                    } else {
                        DatabaseReference myRef1 = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/AllBackupList" + ((MyApplication)getApplication()).getGlobalFirmIDSelected());
                        DatabaseReference myRef2 = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup" + ((MyApplication)getApplication()).getGlobalFirmIDSelected());
                        myRef1.removeValue();
                        myRef2.removeValue();
                    }
                    Toast.makeText(ManageFirms.this, "Cloud Reset Done!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ManageFirms.this, "No Cloud Backup found!", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (view == buttonExportCSVBackup){
            // Export checks the write permission and requests it under WRITE_REQUEST_CODE, so a
            // grant resumes export rather than import.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both branches do the same thing: show the toast, then request the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                }
            } else {
                try {
                    ExportCSVBackup();
                } catch (IOException e) {
                    Toast.makeText(ManageFirms.this,"Error"+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

        } else if (view == buttonImportCSVBackup){
            // Import mirrors export but asks for the read permission under
            // READ_PERMISSION_REQUEST_CODE, so a grant continues into the file picker.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION_REQUEST_CODE);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION_REQUEST_CODE);
                }
            } else {
                ImportCSVBackup();
            }
        } else if (view == buttonPreviewCsvBackup){
            // Opens the preview directly; it shows whatever the preview tables still hold from the
            // last import.
            startActivity(new Intent(this, PreviewCsvBackupActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so only grantResults[0] is checked. An empty
        // array counts as denied, and other request codes are ignored.
        switch (requestCode) {
            case READ_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImportCSVBackup();
                    //permission granted!
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                    //permission denied
                }
                return;
            }
            case WRITE_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        ExportCSVBackup();
                    } catch (IOException e) {
                        Toast.makeText(ManageFirms.this,"Error"+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                    //permission denied
                }
                return;
            }
        }
    }

    /**
     * Launches a file picker only; the chosen file is handled in onActivityResult under
     * READ_REQUEST_CODE.
     */
    public void ImportCSVBackup(){
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        Intent myfilesIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        chooseFile.setType("*/*");
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

        // The custom pick action is preferred when some installed activity resolves it. Otherwise
        // ACTION_GET_CONTENT is used for any openable type, and the CSV check happens later by
        // extension.
        if (getPackageManager().resolveActivity(myfilesIntent, 0) != null) {
            intent = Intent.createChooser(myfilesIntent, "Pick CSV Backup File");
        } else {
            intent = Intent.createChooser(chooseFile, "Pick CSV Backup File");
        }
        startActivityForResult(intent , READ_REQUEST_CODE);
    }

    /**
     * Writes one CSV row per transaction joined to its customer (a customer without any gets one
     * row with empty entry fields), oldest TimeDate first, to a new file under EasyAccounts on
     * external storage. Column order is username, Gov, phone, amount,
     * date as dd/MM/yyyy, CrDr, comment. onActivityResult reads indexes 0 to 6 in this same order.
     * Any failure is caught here and shown as a toast.
     */
    public void ExportCSVBackup() throws IOException {
        SQLiteDatabase db = null;
        Cursor allcus = null;
        try {
            // Every connection opened here is closed in the finally block below, even when a query
            // throws.
            db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
            String GetAllCustomer = "";
            if(((MyApplication)getApplication()).getGlobalFirmIDSelected()==0) {
                // Creating the transaction table if missing lets the join run for a firm with no
                // transactions, provided its Customers table exists.
                String CrDbTrans = "CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);";
                db.execSQL(CrDbTrans);
                // The LEFT JOIN keeps customers with no transactions and gives them NULL entry
                // columns. In SQLite, NULLs sort first under ORDER BY, so those rows lead the
                // file.
                GetAllCustomer = "Select CS.Username,CS.Gov,CS.PhoneNumber,CDM.Amount,CDM.TimeDate,CDM.CrDr,CDM.Comment,CDM.TimeStamp " +
                        "From Customers CS " +
                        "LEFT JOIN CreditDebitMoney CDM " +
                        "ON CDM.Username = CS.Username " +
                        "ORDER BY CDM.TimeDate";
            } else {
                String CrDbTrans = "CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication)getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);";
                db.execSQL(CrDbTrans);
                GetAllCustomer = "Select CS.Username,CS.Gov,CS.PhoneNumber,CDM.Amount,CDM.TimeDate,CDM.CrDr,CDM.Comment,CDM.TimeStamp " +
                        "From Customers"+((MyApplication)getApplication()).getGlobalFirmIDSelected()+" CS " +
                        "LEFT JOIN CreditDebitMoney"+((MyApplication)getApplication()).getGlobalFirmIDSelected()+" CDM " +
                        "ON CDM.Username = CS.Username " +
                        "ORDER BY CDM.TimeDate";
            }
            allcus = db.rawQuery(GetAllCustomer, null);
            // With zero rows, no directory or file is created and only the "NO Data" toast
            // appears.
            if(allcus.getCount()>0){
                File dir = new File(Environment
                        .getExternalStorageDirectory(), "EasyAccounts");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The name carries System.currentTimeMillis(), as CSVBackup_<millis>.csv, so each
                // export makes a new file instead of overwriting an earlier one.
                File file = new File(dir, "CSVBackup" + "_" + System.currentTimeMillis() + ".csv");
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                try {
                while (allcus.moveToNext()) {
                    // A customer with no transactions is written with its entry fields empty.
                    if (allcus.isNull(4)) {
                        csvWrite.writeNext(new String[]{allcus.getString(0), allcus.getString(1), allcus.getString(2), "", "", "", ""});
                        continue;
                    }
                    String Username = allcus.getString(0);
                    String Gov = allcus.getString(1);
                    String PhoneNumber = allcus.getString(2);
                    // TimeStamp, column 7, is selected but never written, so an import later
                    // assigns a fresh one.
                    Integer Money = allcus.getInt(3);
                    // TimeDate holds epoch milliseconds; it is formatted as a day only, so the
                    // time of day is dropped.
                    String TimeDate = convertMilliToDate(allcus.getString(4));
                    Integer CrDr = allcus.getInt(5);
                    String Comment = allcus.getString(6);
                    String[] arrStr = {Username, Gov, PhoneNumber, String.valueOf(Money), TimeDate, String.valueOf(CrDr),Comment};
                    csvWrite.writeNext(arrStr);
                }
                } finally {
                    // Closing in finally flushes whatever rows were written and releases the file
                    // even if a row fails; the outer catch then reports the error.
                    csvWrite.close();
                }
                Toast.makeText(getApplicationContext(), "CSV report exported to : "+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ManageFirms.this,"NO Data to export!",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(ManageFirms.this,"Error "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } finally {
            // Both are null-checked because the failure may come before either was opened.
            if (allcus != null) {
                allcus.close();
            }
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Parses the text as epoch milliseconds and formats it in the device time zone; non-numeric
     * text throws NumberFormatException, which ExportCSVBackup's catch shows as a toast.
     */
    public String convertMilliToDate(String mill){
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        long variable = Long.parseLong(mill);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(variable);
        return formatter.format(currentTime.getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled, so a cancelled picker does nothing. The request code is
        // not checked.
        if (resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                Toast.makeText(ManageFirms.this,uri.toString(),Toast.LENGTH_SHORT).show();
                String File_Path="";
                try {
                    // The resolved path is used only for the extension test below. If getPathNew
                    // throws, getRealPathFromURI is tried on the URI's path text.
                    File_Path = getPathNew(uri);
                } catch (Exception ex){
                    File_Path = getRealPathFromURI(uri.getPath());
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // A null path skips the import without any message.
                if(File_Path!=null) {
                    // The text after the last dot must equal "csv" exactly: "backup.CSV" is
                    // rejected, and a path with no dot is compared whole and also rejected.
                    String fileExtension = File_Path.substring(File_Path.lastIndexOf(".") + 1);
                    if(!fileExtension.equals("csv")){
                        Toast.makeText(getApplicationContext(),"Invalid File.",Toast.LENGTH_LONG).show();
                        return;
                    }
                    CSVReader csvReader = null;
                    SQLiteDatabase db = null;
                    try {
                        // The picked file is read through the content resolver
                        csvReader = new CSVReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
                        db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                        // The preview tables are created if missing and then emptied, so the
                        // preview shows only this file's rows.
                        String CusBackup = "CREATE TABLE IF NOT EXISTS CustomersPreview(Id INTEGER IDENTITY(1,1) PRIMARY KEY, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);";
                        String CrDrBky = "CREATE TABLE IF NOT EXISTS CreditDebitMoneyPreview(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);";
                        db.execSQL(CusBackup);
                        db.execSQL(CrDrBky);
                        db.execSQL("delete from CustomersPreview");
                        db.execSQL("delete from CreditDebitMoneyPreview");
                        String[] cusBackup = null;
                        while ((cusBackup = csvReader.readNext()) != null) {
                            // An empty first field ends the import entirely; every row after it is
                            // ignored.
                            if(cusBackup[0].isEmpty()){
                                break;
                            }
                            // A row with empty entry fields is a customer with no transactions:
                            // it gets its CustomersPreview row only.
                            if(cusBackup[3].isEmpty() && cusBackup[4].isEmpty()){
                                // getAccountsExistance looks in CustomersPreview, so each username
                                // gets one customer row and the first row's Gov and phone are the
                                // ones kept.
                                if(!getAccountsExistance(cusBackup[0].trim())){
                                    db.execSQL("INSERT INTO CustomersPreview(Username,Gov,PhoneNumber) VALUES(?,?,?);", new Object[]{cusBackup[0].trim(), cusBackup[1].trim(), cusBackup[2]});
                                }
                                continue;
                            }
                            // n is 0 to 49 and is appended as text to the current millis to form
                            // TimeStamp. For example, millis ending in 123 with n = 7 end in 1237,
                            // so rows inserted in the same millisecond can still differ.
                            Random rand = new Random();
                            int n = rand.nextInt(50);

                            // skip rows whose amount is not a whole number
                            try {
                                // A decimal amount such as 12.50 fails here, so that row is
                                // skipped with a toast and the loop moves on.
                                Integer.parseInt(cusBackup[3]);
                            } catch(NumberFormatException e) {
                                Toast.makeText(ManageFirms.this,"Invalid Number "+cusBackup[3],Toast.LENGTH_SHORT).show();
                                continue;
                            }

                            try {
                                new SimpleDateFormat("dd/MM/yyyy").parse(cusBackup[4]);
                            } catch(ParseException e) {
                                Toast.makeText(ManageFirms.this,"Invalid Date "+cusBackup[4],Toast.LENGTH_SHORT).show();
                                continue;
                            }

                            // A username new to the preview gets a customer row and a transaction
                            // row; a known one gets only the transaction.
                            if(!getAccountsExistance(cusBackup[0].trim())){
                                String AccQuery = "INSERT INTO CustomersPreview(Username,Gov,PhoneNumber) VALUES('" + cusBackup[0].replaceAll("'", "''").trim() + "','" + cusBackup[1].replaceAll("'", "''").trim() + "','" + cusBackup[2].replaceAll("'", "''") + "');";
                                db.execSQL(AccQuery);
                                // Columns 3 to 6 are amount, date, CrDr and comment, in the order
                                // the export writes them. getDateTime turns the date back into
                                // epoch millis. A row with fewer than seven fields throws, which
                                // ends the loop in the catch below and leaves earlier rows in the
                                // preview tables.
                                String TranQuery = "INSERT INTO CreditDebitMoneyPreview(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES('" + cusBackup[0].replaceAll("'", "''").trim() + "','" + cusBackup[3] + "','" + getDateTime(cusBackup[4]) + "','" + cusBackup[5].replaceAll("'", "''") + "','"+cusBackup[6].replaceAll("'", "''").trim()+"','"+ String.valueOf(System.currentTimeMillis()) + String.valueOf(n)+"');";
                                db.execSQL(TranQuery);
                            } else {
                                String TranQuery = "INSERT INTO CreditDebitMoneyPreview(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES('" + cusBackup[0].replaceAll("'", "''").trim() + "','" + cusBackup[3] + "','" + getDateTime(cusBackup[4]) + "','" + cusBackup[5].replaceAll("'", "''") + "','"+cusBackup[6].replaceAll("'", "''").trim()+"','"+ String.valueOf(System.currentTimeMillis()) + String.valueOf(n)+"');";
                                db.execSQL(TranQuery);
                            }

                        }
                        // Reached only when every row was read without an exception.
                        Toast.makeText(ManageFirms.this,"Please Review Data Before Restoring!",Toast.LENGTH_SHORT).show();
                        //Make Button Visible
                        buttonPreviewCsvBackup.setVisibility(View.VISIBLE);
                        startActivity(new Intent(this,PreviewCsvBackupActivity.class));
                    } catch (Exception ae){
                        // Rows inserted before the failure stay in the preview tables and remain
                        // visible through the preview button.
                        Toast.makeText(getApplicationContext(), ae.getMessage(), Toast.LENGTH_LONG).show();
                    } finally {
                        // Both resources are null-checked because either may not have opened
                        // before the failure.
                        if (db != null) {
                            db.close();
                        }
                        if (csvReader != null) {
                            csvReader.close();
                        }
                    }

                }
            } catch (Exception ex){
                // Catches failures before the inner try, such as a null data Intent or an
                // exception from the fallback path lookup.
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Queries the provider for the DATA column. A null cursor or a null or empty value falls back
     * to the URI's own path. A provider without the column makes getColumnIndexOrThrow throw,
     * which the caller handles with its fallback.
     */
    public String getPathNew(Uri sUri) {
        String path = "";
        String[] filePath = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = getContentResolver().query(sUri, filePath, null, null, null);
        if (cursor == null) {
            path = sUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(filePath[0]);
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        if (path == null || path.isEmpty()) {
            path = sUri.getPath();
        }
        return path;
    }

    /**
     * Re-parses the path text as a URI and reads the DATA column. If that column is absent, the
     * index is -1, the read throws, and the outer catch in onActivityResult reports it.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
    }

    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                }
            } catch (Exception ex) {
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Matches the username exactly, with quotes doubled, against the rows already staged in
     * CustomersPreview. It opens and closes its own connection while the import loop keeps its own
     * open.
     */
    public boolean getAccountsExistance(String Username) {
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        Cursor res = db.rawQuery("Select Username from CustomersPreview Where Username ='" + Username.replaceAll("'", "''") + "';", null);
        if (res.getCount() > 0) {
            res.close();
            db.close();
            return true;
        } else {
            res.close();
            db.close();
            return false;
        }
    }

    /**
     * Parses a dd/MM/yyyy string into the epoch millis of that day's start in the device time
     * zone; onActivityResult validates the same format before calling it.
     */
    private long getDateTime(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy");
        Date newDate = null;
        try {
            newDate = dateFormat.parse(date);
        } catch (ParseException e) {
        }
        return newDate.getTime();
    }

}
