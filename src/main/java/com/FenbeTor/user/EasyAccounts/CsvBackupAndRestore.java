/*
 * Drives export and import from three buttons, and both first pass a storage-permission check that
 * onRequestPermissionsResult resumes once it is granted. Export reads the selected firm's
 * Customers and CreditDebitMoney tables, whose names carry the firm ID as a suffix unless the ID
 * is 0. It writes a timestamped CSV, takes 10 coins from users who are not premium and offers the
 * file to a share chooser. Import opens a file picker, and onActivityResult checks the picked
 * file's extension through a resolved path, then streams its rows into the unsuffixed preview
 * tables before opening the preview screen. The coin balance and premium flag live in
 * MyApplication and gate both actions.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Exports customer rows joined with their transactions (a customer without any on a row of its
 * own) to a CSV file in the EasyAccounts folder on external storage. Imports a CSV into the
 * preview tables so the data can be reviewed before restoring.
 */
public class CsvBackupAndRestore extends AppCompatActivity implements View.OnClickListener{

    Button buttonExportCSV, buttonImportCSV, buttonPreviewCsv;

    /**
     * READ_PERMISSION_REQUEST_CODE and WRITE_REQUEST_CODE tell onRequestPermissionsResult which
     * action to resume, and READ_REQUEST_CODE tags the file picker started by ImportCSVBackup.
     */
    protected static final int READ_PERMISSION_REQUEST_CODE = 1;
    protected static final int READ_REQUEST_CODE = 2;
    protected static final int WRITE_REQUEST_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_backup_and_restore);

        buttonExportCSV = findViewById(R.id.btnExportCsvCBAR);
        buttonImportCSV = findViewById(R.id.btnImportCsvCBAR);
        buttonPreviewCsv = findViewById(R.id.btnPreviewCsvCBAR);

        buttonExportCSV.setOnClickListener(CsvBackupAndRestore.this);
        buttonImportCSV.setOnClickListener(CsvBackupAndRestore.this);
        buttonPreviewCsv.setOnClickListener(CsvBackupAndRestore.this);
    }

    @Override
    public void onClick(View v) {
        if(v == buttonExportCSV){

            // Without the write permission, both branches show the same toast and request it; the
            // export then runs from onRequestPermissionsResult instead of here.
            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
                if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
                    Toast.makeText(getApplicationContext(),"Easy Accounts needs to access your external storage.",Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions( this, new String[] {  Manifest.permission.WRITE_EXTERNAL_STORAGE  },
                            WRITE_REQUEST_CODE );
                } else {
                    Toast.makeText(getApplicationContext(),"Easy Accounts needs to access your external storage.",Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions( this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE  },
                            WRITE_REQUEST_CODE   );
                }
            }
            else{
                try {
                    ExportCSVBackup();
                } catch (IOException e) {
                    Toast.makeText(CsvBackupAndRestore.this,"Error" + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        else if(v == buttonImportCSV){
            // Import needs a balance of at least 100 coins unless the user is premium, although
            // the import path itself deducts nothing.
            if(((MyApplication) getApplication()).getGlobalRewardBalance() < 100 && !((MyApplication) getApplication()).isGlobalPremiumUser()){
                Toast.makeText(CsvBackupAndRestore.this,"Minimum Coins Balance must be 100 to use this Option!",Toast.LENGTH_SHORT).show();
                return;
            }

            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
                if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.READ_EXTERNAL_STORAGE ) ) {
                    Toast.makeText(getApplicationContext(),"Easy Accounts needs to access your external storage.",Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions( this, new String[] {  Manifest.permission.READ_EXTERNAL_STORAGE  },
                            READ_PERMISSION_REQUEST_CODE );
                } else {
                    Toast.makeText(getApplicationContext(),"Easy Accounts needs to access your external storage.",Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions( this,
                            new String[] { Manifest.permission.READ_EXTERNAL_STORAGE  },
                            READ_PERMISSION_REQUEST_CODE  );
                }
            }
            else{
                ImportCSVBackup();
            }
        }
        else if(v == buttonPreviewCsv){
            startActivity(new Intent(CsvBackupAndRestore.this, PreviewCsvBackupActivity.class));
        }
    }

    public void ExportCSVBackup() throws IOException {

        // Export needs at least 10 coins for users who are not premium, who are sent to the
        // rewards screen instead; the 10 coins are deducted only after a file is written.
        if(((MyApplication) getApplication()).getGlobalRewardBalance() < 10 && !((MyApplication) getApplication()).isGlobalPremiumUser()){
            Toast.makeText(CsvBackupAndRestore.this,"Your Coin Balance is Low!",Toast.LENGTH_SHORT).show();
            Intent rewardsIntent = new Intent(CsvBackupAndRestore.this, RewardsActivity.class);
            startActivity(rewardsIntent);
            return;
        }

        try{

            SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
            Cursor cursor = null;

            // Both tables are created if missing so the join below works on a fresh database; firm
            // 0 uses the base names, and firm 2, for example, uses Customers2 and
            // CreditDebitMoney2.
            if(((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0){
                db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER IDENTITY(1,1) PRIMARY KEY, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                // The left join keeps an account with no transactions, as one row without them,
                // and leaves out transactions whose Username has no Customers row. Rows are
                // ordered by TimeDate, oldest first.
                cursor = db.rawQuery("Select CS.Username,CS.Gov,CS.PhoneNumber,CDM.Amount,CDM.TimeDate,CDM.CrDr,CDM.Comment,CDM.TimeStamp From Customers CS LEFT JOIN CreditDebitMoney CDM ON CDM.Username = CS.Username ORDER BY CDM.TimeDate", null);
            }
            else {
                db.execSQL("CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
                db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
                cursor = db.rawQuery("Select CS.Username,CS.Gov,CS.PhoneNumber,CDM.Amount,CDM.TimeDate,CDM.CrDr,CDM.Comment,CDM.TimeStamp From Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " CS LEFT JOIN CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " CDM ON CDM.Username = CS.Username ORDER BY CDM.TimeDate", null);
            }

            // The left join yields at least one row per customer, so the count is zero only when
            // there are no customers, and then no file is created.
            if (cursor.getCount()>0)
            {
                File exportDir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
                if (!exportDir.exists())
                {
                    exportDir.mkdirs();
                }

                // The current time in milliseconds makes each export's file name new rather than
                // overwriting an earlier backup.
                File file = new File(exportDir, "CSVBackup_" + System.currentTimeMillis() + ".csv");
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));

                // No header row is written, which matches the import, because the import treats
                // every line as data; the selected TimeStamp column is not written, and the import
                // generates a fresh one.
                while(cursor.moveToNext())
                {
                    // An account with no transactions is written with its entry fields empty.
                    if (cursor.isNull(4)) {
                        csvWrite.writeNext(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), "", "", "", ""});
                        // The customer row is written with the four entry fields empty, which is
                        // the shape the import recognises as an account without transactions.
                        continue;
                    }
                    //Which column you want to export

                    String CustomerNameCSV = cursor.getString(0);
                    String CustomerGovCSV = cursor.getString(1);
                    String CustomerPhoneNumberCSV = cursor.getString(2);
                    Integer AmountPaidCSV = cursor.getInt(3);
                    // TimeDate holds milliseconds and is written as dd/MM/yyyy in the device time
                    // zone, which is the format getDateTime parses back on import.
                    String DateCSV = convertMilliToDate(cursor.getString(4));
                    Integer TransactionTypeCSV = cursor.getInt(5);
                    String CommentCSV = cursor.getString(6);

                    String arrStr[] ={CustomerNameCSV,CustomerGovCSV,CustomerPhoneNumberCSV,String.valueOf(AmountPaidCSV),DateCSV,String.valueOf(TransactionTypeCSV),CommentCSV};
                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();
                Toast.makeText(CsvBackupAndRestore.this,"CSV Backup File exported to : "+file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                // Runs only after csvWrite is closed, so a failed write that throws into the catch
                // below deducts no coins.
                if(!(((MyApplication) getApplication()).isGlobalPremiumUser())){
                    DeductRewards();
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CsvBackupAndRestore.this, "com.FenbeTor.user.EasyAccounts.fileprovider",file));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                shareIntent.setType("*/*");
                startActivity(Intent.createChooser(shareIntent,"Send CSV Backup File"));
            }
            else{
                Toast.makeText(CsvBackupAndRestore.this,"NO Data to export!",Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
        catch (Exception e){
            Toast.makeText(CsvBackupAndRestore.this,"Error "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    public void ImportCSVBackup(){

        // When an activity resolves the named PICK_DATA action, its chooser is used; otherwise a
        // generic GET_CONTENT for any openable file is used, and either way the result arrives in
        // onActivityResult with READ_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Intent intentExternalStorageApp = new Intent("com.sec.android.app.myfiles.PICK_DATA");

        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = null;

        if (getPackageManager().resolveActivity(intentExternalStorageApp, 0) != null) {
            chooser = Intent.createChooser(intentExternalStorageApp, "Pick CSV Backup File");
        } else {
            chooser = Intent.createChooser(intent, "Pick CSV Backup File");
        }
        startActivityForResult(chooser, READ_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults )
    {
        // When the first result is granted, the action that asked for the permission is run again;
        // when it is denied, only a toast is shown.
        switch ( requestCode ) {
            case READ_PERMISSION_REQUEST_CODE: {
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    ImportCSVBackup();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please Grant Permission to proceed!",Toast.LENGTH_LONG).show();
                }

                return;  // Exit method
            }

            case WRITE_REQUEST_CODE: {
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    try {
                        ExportCSVBackup();
                    } catch (IOException e) {
                        Toast.makeText(CsvBackupAndRestore.this,"Error" + e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please Grant Permission to proceed!",Toast.LENGTH_LONG).show();
                }

                return;  // Exit method
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode,
                                     int resultCode,
                                     Intent resultData )
    {
        // Only RESULT_OK is handled, and a cancelled picker does nothing.
        if ( resultCode == Activity.RESULT_OK ) {
            try {
                Uri uri=null;

                uri = resultData.getData();
                Toast.makeText(CsvBackupAndRestore.this,uri.toString(), Toast.LENGTH_SHORT).show();

                String path = null;

                // The path is used only to check the extension; if getPathNew throws, for example
                // because the provider has no _data column, getRealPathFromURI is tried instead.
                try {
                    path = getPathNew(uri);
                } catch (Exception e) {
                    path = getRealPathFromURI(uri.getPath());
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }

                if(path != null){
                    // A path with no dot gives lastIndexOf of -1, so substring(0) returns the
                    // whole path; it is then not "csv" and the file is rejected as invalid.
                    String extension = path.substring(path.lastIndexOf(".") + 1);
                    if(extension.equalsIgnoreCase("csv")) {
                        // The picked file is read through the content resolver
                        try (CSVReader reader = new CSVReader(new InputStreamReader(getContentResolver().openInputStream(uri)))) {
                            // Each line must have at least seven fields, since indexes up to 6 are
                            // read; a shorter line throws, the catch below reports it, and the
                            // rows inserted before it stay in the preview tables.
                            SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                            String[] nextLine;

                            //Creating the database if it is not created
                            db.execSQL("CREATE TABLE IF NOT EXISTS CustomersPreview(Id INTEGER IDENTITY(1,1) PRIMARY KEY, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
                            db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoneyPreview(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

                            // The preview tables are emptied at the start of each import, so the
                            // preview shows only the most recently picked file.
                            db.execSQL("delete from CustomersPreview");
                            db.execSQL("delete from CreditDebitMoneyPreview");

                            // Reading stops at the first line whose first field is empty, and any
                            // lines after it are ignored.
                            while ((nextLine = reader.readNext()) != null) {
                                if(nextLine[0].isEmpty()){
                                    break;
                                }

                                // A row with empty entry fields is an account with no
                                // transactions: it gets its CustomersPreview row only.
                                if(nextLine[3].isEmpty() && nextLine[4].isEmpty()){
                                    // A repeated account-only line for the same name adds no
                                    // second preview customer.
                                    if(!getAccountsExistance(nextLine[0].trim())){
                                        db.execSQL("INSERT INTO CustomersPreview(Username,Gov,PhoneNumber) VALUES(?,?,?);",
                                                new Object[]{nextLine[0].trim(), nextLine[1].trim(), nextLine[2]});
                                    }
                                    continue;
                                }

                                // The TimeStamp is the current milliseconds with a random 0 to 49
                                // appended as text, for example milliseconds ending in 123 and 7
                                // give a value ending in 1237.
                                Random rand = new Random();
                                int TimeStampRandom = rand.nextInt(50);

                                // The amount must parse as an int or the line is skipped; the
                                // original string is what gets inserted.
                                try{
                                    Integer.parseInt(nextLine[3]);
                                }
                                catch (NumberFormatException nfe) {
                                    Toast.makeText(CsvBackupAndRestore.this, "Skipping! Invalid Number " + nextLine[3], Toast.LENGTH_SHORT).show();

                                    continue;
                                }

                                // A date that fails to parse as dd/MM/yyyy gives 0 and the line is
                                // skipped; SimpleDateFormat is lenient by default, so 32/01/2020
                                // is accepted as 01/02/2020.
                                if(getDateTime(nextLine[4]) == 0) {
                                    Toast.makeText(CsvBackupAndRestore.this, "Skipping! Invalid Date " + nextLine[4], Toast.LENGTH_SHORT).show();

                                    continue;
                                }

                                // The entry type must be exactly "1" or "2", with no trimming, so
                                // " 1" is skipped.
                                if((!(nextLine[5].equals("1"))) && (!(nextLine[5].equals("2")))) {
                                    Toast.makeText(CsvBackupAndRestore.this, "Skipping wrong Entry Type! Please Specify 1 for Credit and 2 for Debit!", Toast.LENGTH_SHORT).show();

                                    continue;
                                }

                                // The first line for a name creates the preview customer from that
                                // line's Gov and phone, and later lines for the same name add only
                                // entries; names are trimmed, and the phone is not.
                                if(getAccountsExistance(nextLine[0].trim())){
                                    db.execSQL("INSERT INTO CreditDebitMoneyPreview(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                                            new Object[]{nextLine[0].trim(), nextLine[3], String.valueOf(getDateTime(nextLine[4])), nextLine[5], nextLine[6].trim(), String.valueOf(System.currentTimeMillis()) + String.valueOf(TimeStampRandom)});
                                }
                                else {
                                    //inserting first record into CustomersPreview table
                                    db.execSQL("INSERT INTO CustomersPreview(Username,Gov,PhoneNumber) VALUES(?,?,?);",
                                            new Object[]{nextLine[0].trim(), nextLine[1].trim(), nextLine[2]});
                                    //Inserting first record into CreditDebitMoneyPreview table
                                    db.execSQL("INSERT INTO CreditDebitMoneyPreview(Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                                            new Object[]{nextLine[0].trim(), nextLine[3], String.valueOf(getDateTime(nextLine[4])), nextLine[5], nextLine[6].trim(), String.valueOf(System.currentTimeMillis()) + String.valueOf(TimeStampRandom)});
                                }
                            }
                            Toast.makeText(CsvBackupAndRestore.this, "Please Review Data Before Restoring!", Toast.LENGTH_SHORT).show();

                            // The preview screen opens after the whole file is read, even when
                            // every line was skipped.
                            Intent PreviewCsvBackupIntent = new Intent(CsvBackupAndRestore.this, PreviewCsvBackupActivity.class);
                            startActivity(PreviewCsvBackupIntent);

                        }
                        catch(Exception e){
                            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Invalid File.",Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(CsvBackupAndRestore.this, "Error Importing Data!", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e){
                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Queries the _data column for a filesystem path; a null cursor or an empty value falls back
     * to uri.getPath(), and a provider without that column makes getColumnIndexOrThrow throw to
     * the caller.
     */
    public String getPathNew(Uri uri) {

        String[] data = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(uri, data, null, null, null);

        String filepath;

        if (cursor == null) {
            filepath = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(data[0]);
                filepath = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }

        if (filepath == null || filepath.isEmpty()) {
            filepath = uri.getPath();
        }

        return filepath;
    }

    /**
     * Parses the path string back into a Uri and queries it; when the query returns no cursor, the
     * parsed path itself is returned.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Formats milliseconds in the device time zone, for example 86,400,000 gives 02/01/1970 in
     * UTC; a value that is not a long throws NumberFormatException.
     */
    public String convertMilliToDate(String JavaMilli){
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String dateInString ="";

        long milliSeconds= Long.parseLong(JavaMilli);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        dateInString = format.format(calendar.getTime());

        return dateInString;
    }

    //Check existence of Account
    public boolean getAccountsExistance(String customerName){
        boolean Existance;
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("Select Username from CustomersPreview Where Username ='" + customerName.replaceAll("'", "''") + "';", null);
        if(cursor.getCount() > 0){
            //Exists
            Existance = true;
        }
        else{
            //No matching rows
            Existance = false;
        }
        cursor.close();
        db.close();
        return Existance;
    }

    /**
     * Returns the milliseconds of local midnight on the given dd/MM/yyyy date, or 0 when parsing
     * fails; DateFormat.parse reads from the start of the string, so trailing text after a valid
     * date is ignored.
     */
    private long getDateTime(String TimeStampString) {
        long millis;
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            date = (Date)formatter.parse(TimeStampString);
            millis = date.getTime();

            return millis;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Lowers the in-memory balance by 10 and writes the new value into every row of RewardUser,
     * since the UPDATE has no WHERE clause.
     */
    private void DeductRewards(){
        int deductBalance = ((MyApplication) getApplication()).getGlobalRewardBalance() - 10;
        ((MyApplication) getApplication()).setGlobalRewardBalance(deductBalance);

        String sql = "UPDATE RewardUser SET RewardBalance = '" + deductBalance +"';";

        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        db.execSQL(sql);
        db.close();
    }

    /**
     * Back opens MainActivity and finishes this screen instead of returning to whatever screen is
     * under it.
     */
    @Override
    public void onBackPressed() {
        Intent backintent = new Intent(CsvBackupAndRestore.this, MainActivity.class);
        startActivity(backintent);
        finish();
    }

}
