/*
 * Registers a single user in the local CustomerDB SQLite database, checks a stored validity
 * window, and restores that database from a backup file. Registration writes one RegisterUser row
 * whose ValidTill lies five years after ValidFrom, then hands control to MainActivity. Import asks
 * for storage read permission and opens a file picker. It then resolves the picked URI to a
 * filesystem path, overwrites CustomerDB with the file's bytes, and trims the reward and premium
 * tables before moving on. The date helpers convert between epoch milliseconds and dd/MM/yyyy text
 * in the device's default time zone.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterUser extends AppCompatActivity {

    /**
     * Request code for the file picker launched in ImportDBMethod, kept apart from
     * READ_PERMISSION_REQUEST_CODE, which is used for the permission prompt.
     */
    protected static final int READ_REQUEST_CODE = 42;
    /**
     * dd/MM/yyyy copies of the last RegisterUser row read by isValid; they stay null until isValid
     * finds a row.
     */
    String validFromDate = null,validTillDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
    }

    /**
     * Parses dd/MM/yyyy text to epoch milliseconds at local midnight in the default time zone;
     * isValid uses it to turn its fixed cutoff text into milliseconds.
     */
    private long getDateTimeMinimumValidation(String CompleteDate) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = df.parse(CompleteDate);
        } catch (ParseException e) {
        }
        return date.getTime();
    }

    /**
     * Reads every RegisterUser row and compares the last row's ValidTill millis with the fixed
     * cutoff. At or before the cutoff, every row's ValidTill is set to the cutoff and the user
     * goes straight to MainActivity. Later than the cutoff, the screen switches to an expired
     * notice. Returns true on every path, including an empty table.
     */
    public boolean isValid(){
        Long minimumValidityDate = getDateTimeMinimumValidation("01/07/2027");
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),  Settings.Secure.ANDROID_ID);
        SQLiteDatabase Dbc = RegisterUser.this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        Cursor cursors = Dbc.rawQuery("Select ValidFrom,ValidTill from RegisterUser", null);
        Long ValidTill = null;

        if (cursors.getCount() > 0) {
            while (cursors.moveToNext()) {
                validFromDate = convertMilliToDate(cursors.getString(0));
                validTillDate = convertMilliToDate(cursors.getString(1));
                // Overwritten on each pass, so after the loop it holds the last row's value;
                // getString works because SQLite returns the stored integer as decimal text.
                ValidTill = Long.parseLong(cursors.getString(1));
            }
            if (ValidTill <= minimumValidityDate){

                // The UPDATE has no WHERE clause, so every row gets the cutoff millis.
                Dbc.execSQL("UPDATE RegisterUser SET ValidTill = " + getDateTimeMinimumValidation("01/07/2027") + ";");
                Intent a = new Intent(RegisterUser.this, MainActivity.class);
                // finish() removes this screen from the back stack, and CLEAR_TOP also drops any
                // activities above an existing MainActivity.
                a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
                finish();
                return true;
            }

            else {
                TextView validityText = findViewById(R.id.TVValidityExpired);
                validityText.setText("Your registration was valid till " + validTillDate);
                Button button = findViewById(R.id.btnRequestValidity);
                button.setVisibility(View.VISIBLE);
                // Hides the entry fields and the register button so only the request-validity
                // button is left.
                EditText mobileNum = findViewById(R.id.EtMobileNumber), regPass = findViewById(R.id.EtRegisterPassword);
                mobileNum.setVisibility(View.GONE);
                regPass.setVisibility(View.GONE);
                button = findViewById(R.id.btnRegister);
                button.setVisibility(View.GONE);
            }
            cursors.close();
        }
        else {
            // With no rows, nothing is shown or changed.
            cursors.close();
            return true;
        }
        return true;
    }

    /**
     * Trims before checking, so input made only of spaces counts as empty and sets the message
     * under the form; the trimmed text is not kept.
     */
    public boolean FieldValidationIsTrue(){
        EditText et1 = findViewById(R.id.EtMobileNumber), et2 = findViewById(R.id.EtRegisterPassword);
        String MobileNum = et1.getText().toString();
        String Password = et2.getText().toString();

        if (MobileNum.trim().equals("") || Password.trim().equals("")) {
            TextView tv1 = findViewById(R.id.TVRegisterValidation);
            tv1.setText("All Fields are required.");
            return false;
        }
        else return true;

    }

    /**
     * Click handler that stores the mobile number and password exactly as typed, untrimmed,
     * creating the table first if the database is new.
     */
    public void registerUser (View view) {
        EditText et1 = findViewById(R.id.EtMobileNumber), et2 = findViewById(R.id.EtRegisterPassword);
        String MobileNum = et1.getText().toString();
        String Password = et2.getText().toString();

        if (FieldValidationIsTrue()){
            SQLiteDatabase Dbc = RegisterUser.this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
            Dbc.execSQL("CREATE TABLE IF NOT EXISTS RegisterUser(MobileNum VARCHAR, ValidFrom INTEGER, ValidTill INTEGER, Password VARCHAR);");
            // Formatting now with a seconds pattern and parsing it back gives the current time
            // truncated to whole seconds, e.g. 10:15:30.789 becomes 10:15:30.000.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
            String currentDateTime = sdf.format(new Date());
            Long ValidFrom = currentGetDateTime(currentDateTime);

            Long ValidTill = addOneMonthMillis(ValidFrom.toString());
            // Bound arguments keep quotes in the number or password from breaking the SQL; the
            // millis go in as decimal strings, and SQLite's INTEGER affinity stores them as
            // integers.
            Dbc.execSQL("INSERT INTO RegisterUser (MobileNum,ValidFrom,ValidTill,Password) VALUES(?,?,?,?);",
                    new Object[]{MobileNum, ValidFrom.toString(), ValidTill.toString(), Password});
            Dbc.close();
            Intent intent = new Intent(RegisterUser.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // MainActivity receives the end date as dd/MM/yyyy text under the key Name.
            intent.putExtra("Name",convertMilliToDate(ValidTill.toString()));
            startActivity(intent);
            finish();

        }
    }

    //Convert Milliseconds to Date
    public String convertMilliToDate(String validity){
        final String pattern = "dd/MM/yyyy";                                    // this is date pattern I want to show in apps
        DateFormat df = new SimpleDateFormat(pattern);
        // Expects decimal epoch millis; non-numeric text throws NumberFormatException.
        long valin = Long.parseLong(validity);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(valin);
        Date date = cal.getTime();
        String dateString = df.format(date);

        return dateString;
    }

    //Add five years to the ValidFrom date and return ValidTill
    public Long addOneMonthMillis(String val){
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        long valin = Long.parseLong(val);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(valin);
        // Calendar clamps the day when needed, so a start on a leap day moves to the last day of
        // that month.
        cal.add(Calendar.YEAR, 5);
        Date date = cal.getTime();
        // Formatting to dd/MM/yyyy and parsing back through getDateTime drops the time of day,
        // e.g. a start at 14:20 yields local midnight of the matching day five years later.
        String dateString = df.format(date);

        Long milliSeconds = getDateTime(dateString);

        return milliSeconds;
    }

    //Received Date to Millis
    private long getDateTime(String CompleteDate) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = df.parse(CompleteDate);
        } catch (ParseException e) {
        }
        return date.getTime();
    }

    /**
     * Parses the same pattern registerUser formats with; the two patterns must stay identical or
     * the round trip fails.
     */
    private long currentGetDateTime(String CompleteDate) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date = null;
        try {
            date = df.parse(CompleteDate);
        } catch (ParseException e) {
        }
        return date.getTime();
    }

    /**
     * Click handler that opens the picker at once if read permission is held. Otherwise both
     * branches show the same toast and ask for permission, and the answer arrives in
     * onRequestPermissionsResult under READ_PERMISSION_REQUEST_CODE.
     */
    public void ImportDB(View view) {
        if (ContextCompat.checkSelfPermission(RegisterUser.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(RegisterUser.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Read backup file.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(RegisterUser.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION_REQUEST_CODE);
            } else {
                Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to Read backup file.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(RegisterUser.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION_REQUEST_CODE);
            }
        } else {
            ImportDBMethod();
        }
    }

    protected static final int READ_PERMISSION_REQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_PERMISSION_REQUEST_CODE:
                // An empty grantResults array means the request was interrupted, so it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission has been granted
                    ImportDBMethod();
                } else {
                    Toast.makeText(getApplicationContext(), "Back up file can not be Imported.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Launches whichever of two pick intents can resolve, both under READ_REQUEST_CODE; the
     * generic one accepts any MIME type, so the extension check in onActivityResult is what
     * filters files.
     */
    public void ImportDBMethod() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Intent intent2 = new Intent("com.sec.android.app.myfiles.PICK_DATA");

        intent.setType("*/*");

        PackageManager packageManager = getPackageManager();

        // Prefer the Samsung file picker when it is installed
        if (packageManager.resolveActivity(intent2, 0) != null) {
            Intent chooserIntent = Intent.createChooser(intent2, "Pick Backup File");
            startActivityForResult(chooserIntent, READ_REQUEST_CODE);
        } else {
            Intent chooserIntent = Intent.createChooser(intent, "Pick Backup File");
            startActivityForResult(chooserIntent, READ_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any RESULT_OK result is handled here without checking requestCode; a null data or URI
        // ends in the outer catch, which toasts the exception message.
        if (resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                String path = null;
                try {
                    path = getPathNew(uri);
                } catch (Exception e) {
                    // Used when the MediaStore lookup throws: the URI's path component is parsed
                    // again as a URI and queried.
                    path = getRealPathFromURI(uri.getPath());
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (path != null) {
                    File f = new File(path);
                    // The text after the last dot must equal EasyAccounts exactly, case included;
                    // with no dot, lastIndexOf gives -1 and the whole path is compared.
                    String ext = path.substring(path.lastIndexOf(".") + 1);

                    if (ext.equals("EasyAccounts")) {
                        try {
                            FileInputStream streamIn = new FileInputStream(f);
                            // Writes straight over the CustomerDB file in the app's database
                            // directory, creating the directory if no database exists yet.
                            File outFile = getDatabasePath("CustomerDB").getParentFile();

                            if (!outFile.exists()) {
                                outFile.mkdirs();
                            }

                            String outPathName = outFile.getAbsolutePath() + "/" + "CustomerDB";
                            OutputStream mOutput = new FileOutputStream(outPathName);

                            // Copies in 1024-byte chunks; read returns -1 at end of file, which
                            // stops the loop.
                            byte[] buffer = new byte[1024];
                            int bytesRead = 0;
                            while ((bytesRead = streamIn.read(buffer)) > 0) {
                                mOutput.write(buffer, 0, bytesRead);
                            }
                            mOutput.flush();
                            mOutput.close();
                            streamIn.close();
                            // Runs on the imported file after the streams are closed, so the
                            // reward and premium limits apply to the restored data.
                            CheckCoins();
                            Toast.makeText(getApplicationContext(), "Database imported. \nYou are ready to go.", Toast.LENGTH_LONG).show();
                            Intent D = new Intent(getApplicationContext(), MainActivity.class);
                            D.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(D);
                            finish();


                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid File.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Some Error Occurred!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Returns the MediaStore DATA column of the first row, or the URI's own path when the provider
     * gives no cursor.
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

    /**
     * Creates RewardUser and PremiumUser if the backup lacks them, so the queries can run. Only
     * the first RewardUser row is read. If it is above 500, every row is set to 100, e.g. 750
     * becomes 100 and 500 stays. Any PremiumUser rows are all deleted.
     */
    private void CheckCoins() {
        int coins;
        SQLiteDatabase Dbc = RegisterUser.this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        Dbc.execSQL("CREATE TABLE IF NOT EXISTS RewardUser(RewardBalance INTEGER);");
        Cursor cursorc = Dbc.rawQuery("Select RewardBalance from RewardUser", null);
        if (cursorc.getCount() > 0) {
            cursorc.moveToFirst();
            coins = cursorc.getInt(0);
            Log.w("myApp", String.valueOf(coins));
            if (coins > 500) {
                Dbc.execSQL("UPDATE RewardUser SET RewardBalance = '" + 100 + "';");
            }
        }

        cursorc.close();

        Dbc.execSQL("CREATE TABLE IF NOT EXISTS PremiumUser(PremiumBalance INTEGER);");
        Cursor cursorP = Dbc.rawQuery("Select PremiumBalance from PremiumUser", null);
        if (cursorP.getCount() > 0) {
            Dbc.execSQL("delete from PremiumUser");
        }
        cursorP.close();
        Dbc.close();
    }

    /**
     * Looks up the MediaStore DATA column for the URI and uses the URI's path when there is no
     * cursor or the value is null or empty. A cursor without that column makes
     * getColumnIndexOrThrow throw, and onActivityResult catches it and tries getRealPathFromURI.
     */
    public String getPathNew(Uri contentUri){
        Uri uri = contentUri;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String yourRealPath;

        if (cursor == null) {
            yourRealPath = uri.getPath();
        } else {
            cursor.moveToFirst();
            try {
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                yourRealPath = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }

        if (yourRealPath == null || yourRealPath.isEmpty()) {
            yourRealPath = uri.getPath();
        }
        return yourRealPath;
    }

}
