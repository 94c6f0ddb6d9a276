/*
 * Rewrites one customer's ledger entry. The launching Intent supplies its fields, including TrID,
 * a comma-separated list of TimeStamp keys, and the form lets the user change amount, date and
 * comment. The credit and debit buttons run the same sequence and differ only in the stored CrDr
 * code: validate, delete the old rows, insert one row under a fresh TimeStamp, repoint
 * attachments, then open the customer's main screen. Two other buttons hand the entry's original
 * values to the cash-voucher and attachment screens. The private helpers turn TrID into bind
 * arguments and convert between date text and epoch milliseconds.
 */
package com.FenbeTor.user.EasyAccounts;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Replaces a transaction. It deletes every row whose TimeStamp is listed in TrID, then inserts one
 * new row with the chosen credit/debit code. The entry's attachment moves to the new TimeStamp.
 */
public class EditTransaction extends AppCompatActivity implements View.OnClickListener{

    TextView textViewCustomerName, textViewTransactionType;
    EditText editTextAmount, editTextDate;
    AutoCompleteTextView tvComment;
    Button btnCr, btnDr;
    Button buttonConvertToCashReceipt;

    ImageButton imageButtonPinAttachment;

    /**
     * Copies of the launching Intent's extras. TrID is later split on commas and CrDr parsed as an
     * integer. Date, Amount and Comment are passed on as received by the voucher and attachment
     * buttons, even after the form has been edited.
     */
    String CustomerName = "",TrID = "",Amount = "",Comment = "",Date = "",CrDr = "";

    /**
     * Starts at the current moment, so the picker first opens on today rather than on the entry's
     * date; each pick overwrites only its year, month and day.
     */
    private Calendar myCalendar;

    /**
     * Offered in the comment box. With a threshold of 1, the dropdown appears after one typed
     * character and lists the entries matching that text.
     */
    String[] CommentSuggestions={"Bill No. ","Cheque No. ","Receipt No. ","Refund for ","Cash Transaction","Deposit to Bank",
            "Interest Recieved","Interest Paid","Rent Received","Rent Paid","Electricity Bill",
            "Telephone Bill"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_transaction);

        Intent intent = getIntent();

        CustomerName = intent.getStringExtra("Name");
        TrID = intent.getStringExtra("TrID");
        Amount = intent.getStringExtra("Amount");
        Comment = intent.getStringExtra("Comment");
        Date = intent.getStringExtra("Date");
        CrDr = intent.getStringExtra("CrDr");

        textViewCustomerName = findViewById(R.id.tvEditTransactionCustomerName);
        textViewTransactionType = findViewById(R.id.tvEditTransactionType);
        editTextAmount = findViewById(R.id.etEditTransactionAmount);
        editTextDate = findViewById(R.id.etEditTransactionDate);
        tvComment = findViewById(R.id.tvEditTransactionComment);
        btnCr = findViewById(R.id.btnEditTransactionCr);
        btnDr = findViewById(R.id.btnEditTransactionBaaki);
        buttonConvertToCashReceipt = findViewById(R.id.btnToReceiptEditTransaction);

        imageButtonPinAttachment = findViewById(R.id.ibPinAttachmentEditTransaction);


        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, CommentSuggestions);
        tvComment.setAdapter(adapter);
        tvComment.setThreshold(1);

        textViewCustomerName.setText(CustomerName);
        editTextAmount.setText(Amount);
        editTextDate.setText(Date);
        tvComment.setText(Comment);

        // A code of 1 labels the entry Credit; every other code, 2 included, shows Debit.
        if(Integer.valueOf(CrDr)==1){
            textViewTransactionType.setText("Type : Credit");
        } else {
            textViewTransactionType.setText("Type : Debit");
        }

        myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only the date fields change; the time of day stays as Calendar.getInstance() set
                // it.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(EditTransaction.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnDr.setOnClickListener(this);
        btnCr.setOnClickListener(this);
        buttonConvertToCashReceipt.setOnClickListener(this);
        imageButtonPinAttachment.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Debit path. Apart from the CrDr literal '2', it mirrors the credit branch below step for
        // step.
        if(view==btnDr){

            // Checks run in the order amount, date, comment, and only the first empty field is
            // reported; the text is not trimmed first.
            if (editTextAmount.getText().toString().isEmpty()) {
                Toast.makeText(this, "Amount can not be empty", Toast.LENGTH_SHORT).show();
            } else if (editTextDate.getText().toString().isEmpty()) {
                Toast.makeText(this, "Date can not be empty.", Toast.LENGTH_SHORT).show();
            } else if (tvComment.getText().toString().isEmpty()) {
                Toast.makeText(this, "Comments can not be empty.", Toast.LENGTH_SHORT).show();
            } else {
                final SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                // TimeDate is midnight of the chosen day in epoch milliseconds, parsed from the
                // dd/MM/yyyy text that updateLabel writes.
                Long TimeDate = getDateTime(editTextDate.getText().toString());
                // Formatting the current time to whole seconds and parsing it back drops the
                // milliseconds: a clock at 10:15:30.742 gives a TimeStamp for 10:15:30.000, a
                // multiple of 1000. new Date() names java.util.Date here, not the String field
                // called Date, because it appears where a type is expected.
                String currentDateTime = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date());
                Long TimeStamp = currentGetDateTime(currentDateTime);
                // For example, TrID "12, 34" becomes {"12","34"}, and placeholders(2) makes the
                // delete read TimeStamp IN (?,?), with one bound argument per id.
                String[] trIds = splitIds(TrID);

                // Firm 0 writes the unsuffixed CreditDebitMoney table; firm 3 would use
                // CreditDebitMoney3.
                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {

                    // Every listed old row is removed first, so several entries merged into TrID
                    // collapse into the single row inserted next.
                    mydatabase.execSQL("DELETE FROM CreditDebitMoney WHERE TimeStamp IN (" + placeholders(trIds.length) + ");", trIds);
                    // CrDr '2' is the code ExpandableListAdapter shows in its debit column.
                    // TimeDate and TimeStamp are joined into the SQL text as quoted values; name,
                    // amount and comment are bound.
                    mydatabase.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp" +
                            ") VALUES(?,?,'" + TimeDate +
                            "','2',?,'" + TimeStamp + "');",
                            new Object[]{CustomerName, editTextAmount.getText().toString(), tvComment.getText().toString()});

                } else {

                    mydatabase.execSQL("DELETE FROM CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeStamp IN (" + placeholders(trIds.length) + ");", trIds);
                    mydatabase.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() +
                            " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,'" + TimeDate +
                            "','2',?,'" + TimeStamp + "');",
                            new Object[]{CustomerName, editTextAmount.getText().toString(), tvComment.getText().toString()});

                }

                // Each replaced entry's attachment row and picture, kept under its TimeStamp, move to
                // the new one.
                mydatabase.execSQL("CREATE TABLE IF NOT EXISTS AttachmentDetails(TransactionID Text, Attachment Text);");
                // Pictures are named <TimeStamp>.jpg inside an EasyAccounts folder on external
                // storage, so an old id with no picture file has nothing to rename.
                File path = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
                for (String trId : trIds) {
                    // AttachmentDetails carries no firm suffix, so all firms share it. The row
                    // takes the new TimeStamp as both its ID and its file name, so it keeps
                    // matching the renamed file.
                    mydatabase.execSQL("UPDATE AttachmentDetails SET TransactionID = ?, Attachment = ? WHERE TransactionID = ?;", new Object[]{String.valueOf(TimeStamp), TimeStamp + ".jpg", trId});
                    new File(path, trId + ".jpg").renameTo(new File(path, TimeStamp + ".jpg"));
                }
                mydatabase.close();

                // Lite mode decides which main screen receives the customer name; finish keeps
                // this edit form off the back stack.
                if (((MyApplication) EditTransaction.this.getApplication()).isGlobalLiteMode()) {
                    Intent intent = new Intent(EditTransaction.this, Main2LiteActivity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(EditTransaction.this, Main2Activity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                    finish();
                }

            }

        } else if(view==btnCr){

            if (editTextAmount.getText().toString().isEmpty()) {
                Toast.makeText(this, "Amount can not be empty", Toast.LENGTH_SHORT).show();
            } else if (editTextDate.getText().toString().isEmpty()) {
                Toast.makeText(this, "Date can not be empty.", Toast.LENGTH_SHORT).show();
            } else if (tvComment.getText().toString().isEmpty()) {
                Toast.makeText(this, "Comments can not be empty.", Toast.LENGTH_SHORT).show();
            } else {
                final SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                Long TimeDate = getDateTime(editTextDate.getText().toString());
                String currentDateTime = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date());
                Long TimeStamp = currentGetDateTime(currentDateTime);
                String[] trIds = splitIds(TrID);

                if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {

                    mydatabase.execSQL("DELETE FROM CreditDebitMoney WHERE TimeStamp IN (" + placeholders(trIds.length) + ");", trIds);
                    // Same delete and insert as the debit branch, but with CrDr '1', which the
                    // title in onCreate and the list adapter both treat as credit.
                    mydatabase.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp" +
                            ") VALUES(?,?,'" + TimeDate +
                            "','1',?,'" + TimeStamp + "');",
                            new Object[]{CustomerName, editTextAmount.getText().toString(), tvComment.getText().toString()});

                } else {

                    mydatabase.execSQL("DELETE FROM CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" WHERE TimeStamp IN (" + placeholders(trIds.length) + ");", trIds);
                    mydatabase.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() +
                            " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp" +
                            ") VALUES(?,?,'" + TimeDate +
                            "','1',?,'" + TimeStamp + "');",
                            new Object[]{CustomerName, editTextAmount.getText().toString(), tvComment.getText().toString()});

                }

                mydatabase.execSQL("CREATE TABLE IF NOT EXISTS AttachmentDetails(TransactionID Text, Attachment Text);");
                File path = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
                for (String trId : trIds) {
                    mydatabase.execSQL("UPDATE AttachmentDetails SET TransactionID = ?, Attachment = ? WHERE TransactionID = ?;", new Object[]{String.valueOf(TimeStamp), TimeStamp + ".jpg", trId});
                    new File(path, trId + ".jpg").renameTo(new File(path, TimeStamp + ".jpg"));
                }
                mydatabase.close();

                if (((MyApplication) EditTransaction.this.getApplication()).isGlobalLiteMode()) {
                    Intent intent = new Intent(EditTransaction.this, Main2LiteActivity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(EditTransaction.this, Main2Activity.class);
                    intent.putExtra("Name", CustomerName);
                    startActivity(intent);
                    finish();
                }

            }

        } else if(view==buttonConvertToCashReceipt){

            // Does not finish, so Back returns to this form with any edits still in place.
            Intent intent = new Intent(EditTransaction.this,CashVoucherActivity.class);
            intent.putExtra("Name",CustomerName);
            intent.putExtra("Date",Date);
            intent.putExtra("Amount",Amount);
            intent.putExtra("Comment",Comment);
            startActivity(intent);

        } else if(view==imageButtonPinAttachment){

            // Hands over the whole entry as it was received, TrID and CrDr included, and leaves
            // this form open underneath.
            Intent intent = new Intent(EditTransaction.this,AttachmentViewActivity.class);
            intent.putExtra("Name",CustomerName);
            intent.putExtra("Date",Date);
            intent.putExtra("Amount",Amount);
            intent.putExtra("Comment",Comment);
            intent.putExtra("CrDr",CrDr);
            intent.putExtra("TrID",TrID);
            startActivity(intent);

        }

    }

    /**
     * Splits on commas and trims each piece. String.split drops trailing empty pieces, so "12,34,"
     * gives two ids, while an empty TrID gives one empty id.
     */
    private String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds count question marks separated by commas, e.g. 3 gives "?,?,?", so the IN list has
     * exactly one slot per bound id; a count of 0 gives an empty string.
     */
    private String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Parses day/month/year text in the default time zone, giving midnight of that day in epoch
     * milliseconds.
     */
    private long getDateTime(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf.parse(s);
        } catch (ParseException ignored) {
        }
        return date.getTime();
    }

    /**
     * Reads back the pattern onClick formats with. Both use the default locale, so the AM/PM
     * marker survives the round trip.
     */
    private long currentGetDateTime(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date = null;
        try {
            date = sdf.parse(s);
        } catch (ParseException ignored) {
        }
        return date.getTime();
    }

    /**
     * Writes the picked day in the same dd/MM/yyyy pattern that getDateTime parses when the entry
     * is saved.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        editTextDate.setText(sdf.format(myCalendar.getTime()));
    }
}
