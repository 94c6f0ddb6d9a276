/*
 * Shows one customer's transactions one at a time, each with its attached photo, and lets the user
 * pick a new photo and save it as that transaction's attachment. onCreate reads the customer and
 * transaction from the intent extras and loads all of that customer's transactions from the
 * CustomerDB SQLite database in TimeDate order. It then fills the date, comment and credit or
 * debit fields, and Prev and Next step through that list using currentIndex. Attachments are
 * stored as <TransactionID>.jpg in an EasyAccounts folder on external storage, and a row in the
 * AttachmentDetails table marks that one exists. Edit needs read permission and opens a picker
 * whose result is only displayed; Save needs write permission, then writes the shown bitmap and
 * records the row.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class AttachmentViewActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView imageViewPinAttachment;
    /**
     * Matches the request code 1 used for the image picker in SetProfilePicture and checked in
     * onActivityResult. Permission request codes come back through onRequestPermissionsResult
     * instead, so READ_REQUEST_CODE also being 1 does not clash with it.
     */
    static final int REQUEST_IMAGE_GET = 1;
    protected static final int READ_REQUEST_CODE=1;
    protected static final int WRITE_REQUEST_CODE3=2;

    FloatingActionButton floatingActionButtonSave,floatingActionButtonEdit;

    /**
     * These fields hold the transaction currently on screen. TrID is its TimeStamp and also serves
     * as the attachment file name stem, and a CrDr of "1" means credit.
     */
    String CustomerName,TrID,Amount,Comment,Date,CrDr;
    Button buttonPrevAttachment, buttonNextAttachment;
    List<CustomerTransaction> customerTransactionList;

    /**
     * Kept parallel to customerTransactionList: position i in both lists refers to the same
     * transaction, so an index found in this list can be used to read the other one.
     */
    ArrayList<String> TransactionIDList;
    TextView textViewDate;
    TextView textViewComments;
    TextView textViewCredit;
    TextView textViewDebit;
    /**
     * Position of the shown transaction in both lists. It is -1 if TrID was not among the fetched
     * IDs; then Prev reports no more transactions and Next jumps to position 0.
     */
    int currentIndex;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_view);

        CustomerName = "";
        TrID = "";
        Amount = "";
        Comment = "";
        Date = "";
        CrDr = "";
        customerTransactionList = new LinkedList<>();
        TransactionIDList = new ArrayList<String>();
        currentIndex = 0;

        Intent i = getIntent();
        CustomerName = i.getStringExtra("Name");
        TrID = i.getStringExtra("TrID");
        Amount = i.getStringExtra("Amount");
        Comment = i.getStringExtra("Comment");
        Date = i.getStringExtra("Date");
        CrDr = i.getStringExtra("CrDr");


        imageViewPinAttachment = (ImageView) findViewById(R.id.ivSingleEntryAttachment);
        floatingActionButtonSave = (FloatingActionButton) findViewById(R.id.fabSaveAttachmentView);
        floatingActionButtonEdit = (FloatingActionButton) findViewById(R.id.fabEditAttachmentView);
        textViewDate = (TextView) findViewById(R.id.tvDateAttachmentView);
        textViewComments = (TextView) findViewById(R.id.tvCommentsAttachmentView);
        textViewCredit = (TextView) findViewById(R.id.tvCreditAttachmentView);
        textViewDebit = (TextView) findViewById(R.id.tvDebitAttachmentView);
        buttonPrevAttachment = (Button) findViewById(R.id.btnPrevAttachment);
        buttonNextAttachment = (Button) findViewById(R.id.btnNextAttachment);



        // Must run after CustomerName is read, because the query filters on it. It appends to both
        // lists, so calling it again would add every entry a second time.
        FetchAllTransactionForCustomer();

        // Without a transaction ID in the intent, the earliest transaction is shown, because the
        // list is ordered by TimeDate. With no transactions at all, onCreate returns here, so no
        // ad is loaded and no button gets a click listener.
        if (TrID==null || TrID.isEmpty())
        {
        if (customerTransactionList.size()>0)
        {
            CustomerTransaction customerTransaction = customerTransactionList.get(0);
            TrID = customerTransaction.getTransactionTimeStamp();
            CustomerName = customerTransaction.getTransactionCustomerName();
            Amount = customerTransaction.getTransactionAmount();
            Comment = customerTransaction.getTransactionComment();
            CrDr = customerTransaction.getTransactionCrDr();
            Date = convertMilliToDate(customerTransaction.getTransactionTimeDate());
        }
        else
        {
            Toast.makeText(this,"No Transactions Found!",Toast.LENGTH_SHORT).show();
            return;
        }
           }

       // indexOf returns the first position holding this ID, so if two transactions share a time
       // stamp, the earlier one's position is used.
       currentIndex = TransactionIDList.indexOf(TrID);
       textViewDate.setText(Date);
       textViewComments.setText(CustomerName + "\n" + Comment);
       // Only "1" shows the amount under credit; any other value, such as "0", shows it under
       // debit.
       if (CrDr.equals("1"))
        {
            textViewCredit.setText(Amount);
            textViewDebit.setText("");
        }
        else
        {
            textViewCredit.setText("");
            textViewDebit.setText(Amount);
        }


    ShowAttachmentForTransaction(TrID);



        mAdView =  findViewById(R.id.adView);

        // Premium users get no ad. The view is made invisible, and because an invisible view still
        // takes its layout space, its height is also cut to 1 pixel.
        if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()) {

            Resources resource = getResources();
            String stringValue = resource.getString(R.string.test_device);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(stringValue)
                    .build();

            mAdView.loadAd(adRequest);
        }
        else
        {
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }



    floatingActionButtonEdit.setOnClickListener(this);
    floatingActionButtonSave.setOnClickListener(this);
    buttonPrevAttachment.setOnClickListener(this);
    buttonNextAttachment.setOnClickListener(this);
}

    @Override
    public void onClick(View v) {

        if (v == floatingActionButtonEdit) {

            // Picking a photo needs read access. When it is already granted the picker opens at
            // once; otherwise the request's result arrives in onRequestPermissionsResult under
            // READ_REQUEST_CODE.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage to set Photo.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_REQUEST_CODE);

                }
            } else {
                SetProfilePicture(1);
            }

        } else if (v == floatingActionButtonSave) {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE3);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE3);

                }
            } else {
                // The file is named from the transaction ID, for example TrID "12345" gives
                // "12345.jpg". The database row is written only after the file was written.
                if (saveToInternalStorage(((BitmapDrawable) imageViewPinAttachment.getDrawable()).getBitmap(), TrID + ".jpg")) {
                    SetTransactionAttachment(TrID, TrID + ".jpg");
                    Toast.makeText(this, "Attachment Saved!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Attachment could not be saved!", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (v == buttonPrevAttachment) {

            // Prev and Next repeat the onCreate display steps for the neighbouring list entry.
            // They then recompute currentIndex from the new ID rather than just adding or
            // subtracting one.
            if (currentIndex > 0) {
                CustomerTransaction customerTransaction = customerTransactionList.get(currentIndex - 1);
                TrID = customerTransaction.getTransactionTimeStamp();
                CustomerName = customerTransaction.getTransactionCustomerName();
                Amount = customerTransaction.getTransactionAmount();
                Comment = customerTransaction.getTransactionComment();
                CrDr = customerTransaction.getTransactionCrDr();
                Date = convertMilliToDate(customerTransaction.getTransactionTimeDate());
                currentIndex = TransactionIDList.indexOf(TrID);
                textViewDate.setText(Date);
                textViewComments.setText(CustomerName + "\n" + Comment);
                if (CrDr.equals("1"))
                {
                    textViewCredit.setText(Amount);
                    textViewDebit.setText("");
                }
                else
                {
                    textViewCredit.setText("");
                    textViewDebit.setText(Amount);
                }


                ShowAttachmentForTransaction(TrID);
            }
            else
                {
                Toast.makeText(this, "NO More Transaction!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (v == buttonNextAttachment) {

            // The last valid position is size minus one. With 5 transactions, Next works up to
            // currentIndex 3 and at that point shows position 4.
            if (currentIndex < customerTransactionList.size()-1) {
                CustomerTransaction customerTransaction = customerTransactionList.get(currentIndex + 1);
                TrID = customerTransaction.getTransactionTimeStamp();
                CustomerName = customerTransaction.getTransactionCustomerName();
                Amount = customerTransaction.getTransactionAmount();
                Comment = customerTransaction.getTransactionComment();
                CrDr = customerTransaction.getTransactionCrDr();
                Date = convertMilliToDate(customerTransaction.getTransactionTimeDate());
                currentIndex = TransactionIDList.indexOf(TrID);
                textViewDate.setText(Date);
                textViewComments.setText(CustomerName + "\n" + Comment);
                if (CrDr.equals("1"))
                {
                    textViewCredit.setText(Amount);
                    textViewDebit.setText("");
                }
                else
                {
                    textViewCredit.setText("");
                    textViewDebit.setText(Amount);
                }
                ShowAttachmentForTransaction(TrID);
            }
            else
            {
                Toast.makeText(this, "NO More Transaction!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both branches check the length of grantResults first, because an interrupted request can
        // come back with an empty array.
        switch (requestCode) {
            case READ_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SetProfilePicture(1);
                } else {
                    Toast.makeText(getApplicationContext(), "Picture can not be set without permission.", Toast.LENGTH_LONG).show();
                }
                break;
            case WRITE_REQUEST_CODE3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the Save that asked for the permission, under the same name.
                    if (saveToInternalStorage(((BitmapDrawable) imageViewPinAttachment.getDrawable()).getBitmap(), TrID + ".jpg"))
                        SetTransactionAttachment(TrID, TrID + ".jpg");
                    else
                        Toast.makeText(getApplicationContext(), "Attachment could not be saved!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Picture can not be set without permission.", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Opens any app that can return an image. If no such app exists, resolveActivity returns null
     * and nothing happens.
     */
    public void SetProfilePicture(int requestcode) {
        Intent pickPhoto;

        pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);

        // Using startActivityForResult with arbitrary
        // code.
        pickPhoto.setType("image/*");
        if(pickPhoto.resolveActivity(getPackageManager())!=null)
            startActivityForResult(pickPhoto , 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Only a successful picker result with code 1 is handled, and a cancel leaves the current
        // image. The chosen image is only shown here and the Save button revealed; nothing is
        // written until Save is pressed.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            // Get the Uri of data
            Bitmap imageBitmap = (Bitmap) imageReturnedIntent.getParcelableExtra("data");
            Uri file = imageReturnedIntent.getData();

            Glide.with(this)
                    .load(file)
                    .into(imageViewPinAttachment);

            floatingActionButtonSave.setVisibility(View.VISIBLE);




        }

    }


    /**
     * Writes to the EasyAccounts folder under the external storage root, creating it if needed. An
     * existing file with the same name is overwritten. The JPEG is saved at quality 100. Errors
     * are printed, and false is returned when the image could not be written.
     */
    private boolean saveToInternalStorage(Bitmap bitmapImage,String fileName){

        File path = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if(!path.exists())
            path.mkdirs();
        File myImageFile = new File(path, fileName);
        FileOutputStream fos = null;
        boolean saved = false;
        // saved stays false if opening the stream or compressing throws, and the finally block
        // closes the stream in either case.
        try {
            fos = new FileOutputStream(myImageFile);
            saved = bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;


    }
    /**
     * Records that a transaction has an attachment. If a row for the ID already exists, it is left
     * unchanged and only a message is shown, since the file on disk already has the same name and
     * was just overwritten.
     */
    public void SetTransactionAttachment(String TransactionID, String TransactionAttachment)
    {
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "AttachmentDetails" + "(TransactionID Text, Attachment Text);");
        Cursor cursor = sqLiteDatabase.rawQuery("Select Attachment from " + "AttachmentDetails" + " WHERE TransactionID = ?", new String[]{String.valueOf(TransactionID)});
        if (cursor.getCount() > 0) {
            Toast.makeText(this, "Attachment updated!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            String SQLQuery = "INSERT INTO " + "AttachmentDetails" + " (TransactionID, Attachment) VALUES(?,?);";
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "AttachmentDetails" + "(TransactionID Text, Attachment Text);");
            sqLiteDatabase.execSQL(SQLQuery, new Object[]{TransactionID, TransactionAttachment});
        }
        cursor.close();
        sqLiteDatabase.close();

    }

    /**
     * Shows the saved picture only when both an AttachmentDetails row and the file exist. A row
     * without a file shows the placeholder with no message, while a missing row shows the
     * placeholder plus a message. The file name is rebuilt from the ID, which matches what
     * SetTransactionAttachment stores.
     */
    public void ShowAttachmentForTransaction(String TransactionID)
    {
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        // Creating the table first lets the query run on a fresh database instead of failing on a
        // missing table.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "AttachmentDetails" + "(TransactionID Text, Attachment Text);");
        Cursor cursor = sqLiteDatabase.rawQuery("Select Attachment from " + "AttachmentDetails" + " WHERE TransactionID = ?", new String[]{String.valueOf(TransactionID)});
        if (cursor.getCount() > 0) {
            File path = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
            if(!path.exists())
                path.mkdirs();
            File file = new File(path,TransactionID + ".jpg");
            if (file.exists()) {
             Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
             imageViewPinAttachment.setImageBitmap(myBitmap);
         }
            else
            imageViewPinAttachment.setImageResource(R.drawable.iconpinattachment);
        }
        else
        {
            imageViewPinAttachment.setImageResource(R.drawable.iconpinattachment);
            Toast.makeText(this, "No Attachment!", Toast.LENGTH_SHORT).show();
        }

        cursor.close() ;
        sqLiteDatabase.close();

    }

    public void FetchAllTransactionForCustomer()
    {
        SQLiteDatabase sqLiteDatabase;
        sqLiteDatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null);
        String SQLQuery;

        // Firm 0 uses the table CreditDebitMoney; any other firm uses that name with its ID
        // appended, so firm 3 reads CreditDebitMoney3.
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "CreditDebitMoney" + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            // Single quotes in the name are doubled so the SQL literal stays closed, e.g. a'b
            // becomes 'a''b'. ORDER BY TimeDate gives the chronological order that Prev and Next
            // walk.
            SQLQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from " + "CreditDebitMoney" + " Where Username ='" + CustomerName.replaceAll("'","''") + "' ORDER BY TimeDate";
        }
        else
        {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            SQLQuery = "Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from " + "CreditDebitMoney"  + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Username ='" + CustomerName.replaceAll("'","''") + "' ORDER BY TimeDate";
        }

        Cursor cursor = sqLiteDatabase.rawQuery(SQLQuery,null);

        CustomerTransaction customerTransaction;

        Integer CrDr,Amount;
        String Username,CreditDebitTime,Comment,TimeStamp;

        if (cursor.getCount()>0)
        {
            while (cursor.moveToNext())
            {
                Username=cursor.getString(0);
                Amount=cursor.getInt(1);
                CreditDebitTime = cursor.getString(2);
                CrDr =cursor.getInt(3);
                Comment = cursor.getString(4);
                TimeStamp = cursor.getString(5);



                // Amount and CrDr are read as integers and turned back into strings, so
                // CustomerTransaction holds only strings. The TimeStamp column becomes the
                // transaction ID.
                customerTransaction = new CustomerTransaction(Username,Amount.toString(),CreditDebitTime,CrDr.toString(),Comment,TimeStamp);
                customerTransactionList.add(customerTransaction);
                TransactionIDList.add(customerTransaction.getTransactionTimeStamp());

            }
        }
        cursor.close();
        sqLiteDatabase.close();




    }

    /**
     * Parses the millisecond string with Long.parseLong, which throws NumberFormatException for
     * non-numeric text, and formats it as day/month/year in the device's time zone. For example,
     * 86400000 gives 02/01/1970 where the zone is UTC.
     */
    public String convertMilliToDate(String milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        long times = Long.parseLong(milliSeconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        return (formatter.format(calendar.getTime()));
    }

    /**
     * Asks the system to open the given file in an image viewer, passing it as a file Uri with an
     * image MIME type.
     */
    private void OpenPhotoInGallary(File file)
    {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        startActivity(intent);

    }

}
