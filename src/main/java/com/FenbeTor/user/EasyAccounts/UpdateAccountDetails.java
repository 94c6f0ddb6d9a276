/*
 * Lets the user rename an account or change its location and phone number, writing straight to the
 * CustomerDB SQLite database and then reopening the account screen. onCreate takes the name,
 * location and phone from the launching intent's extras, fills the views and wires the submit
 * button to onClick, keeping the original name in a field that the rename statements match
 * against. onClick checks the new name, asks getAccountsExistance whether it is already taken when
 * it differs from the old one, then rewrites the name across the account's tables. updateContact
 * rewrites location and phone for the name shown in the name label. After each write the activity
 * starts either the lite or the full account screen, chosen by the application's lite-mode flag,
 * and passes the name the account now has.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen for editing one account. onClick renames the account in Customers and CreditDebitMoney,
 * and in the other tables keyed by its name, and updateContact changes its location and phone
 * number. Table names get the selected firm id appended unless that id is 0.
 */
public class UpdateAccountDetails extends AppCompatActivity implements View.OnClickListener {

                        /**
                         * Name of the account as received in the "Name" extra. Rename queries find
                         * rows by it and updateContact passes it on, and nothing after onCreate
                         * assigns it, so it keeps the old name even after a rename is written.
                         */
                        String CustomerName = "" ;
                        /**
                         * Location and phone from the extras; they are read only to prefill the
                         * edit fields in onCreate, and updateContact takes its values from the
                         * views instead.
                         */
                        String Location = "" ;
                        String Phone = "" ;

                          /**
                           * Field holding the new name; onClick reads it several times, trimming
                           * it each time, so every read sees the same text.
                           */
                          EditText editTextNameEdit ;
                          /**
                           * Submit button for the name; onClick compares the clicked view with
                           * this reference to decide whether to act.
                           */
                          Button  buttonSubmitNameEdit ;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView( R.layout.activity_update_account_details );

                // The launching screen must supply a bundle carrying these three keys; a key that
                // is absent leaves its field null.
                Bundle Bn = getIntent().getExtras();
                CustomerName= Bn.getString("Name");
                Location = Bn.getString("Location");
                Phone = Bn.getString("PhoneNumber");

                // The label shows the original name and is what updateContact later reads as the
                // key of the row to change.
                TextView Name = findViewById(R.id.EditName);
                EditText EditLocation = findViewById(R.id.EditLocation);
                EditText Phonetext = findViewById(R.id.editPhone);

                editTextNameEdit = findViewById(R.id.etNameEdit);
                buttonSubmitNameEdit = findViewById( R.id.btnSubmitNameEdit);

                Name.setText(CustomerName);
                EditLocation.setText(Location);
                Phonetext.setText(Phone);
                // The name field starts with the current name, so pressing submit without editing
                // goes to the unchanged-name branch of onClick.
                editTextNameEdit.setText( CustomerName );

                // Only the name button is registered with this listener here; location and phone
                // are saved by updateContact.
                buttonSubmitNameEdit.setOnClickListener( this );

        }

    @Override
    public void onClick(View view) {
                            String AccountName;

                            // Any other view that reaches this listener is ignored.
                            if (view == buttonSubmitNameEdit){
                                                // Trims the typed name and doubles each single quote
                                                // so it can sit inside a '...' SQL literal; for
                                                // example O'Neil becomes O''Neil.
                                                AccountName=editTextNameEdit.getText().toString().trim().replaceAll("'", "''");
                                                // Checked after trimming, so a name made only of
                                                // spaces is rejected too.
                                                if (AccountName.isEmpty()){
                                                                        Toast.makeText(this,"Name Can not be empty!!",Toast.LENGTH_SHORT).show();
                                                }
                                                else if (!AccountName.equals( CustomerName.replaceAll("'", "''") )) {
                                                                         // Both sides of the comparison above are in escaped
                                                                         // form, but only the typed side is trimmed, so an
                                                                         // old name with trailing spaces counts as changed.
                                                                         // The check gets the unescaped trimmed text because
                                                                         // getAccountsExistance doubles quotes itself;
                                                                         // passing O''Neil would be escaped again to
                                                                         // O''''Neil and would then look for the wrong name.
                                                                         if (getAccountsExistance(editTextNameEdit.getText().toString().trim())) {
                                                                                                // Refusing here keeps names unique within the firm's
                                                                                                // Customers table, which matters because every
                                                                                                // rename statement below finds rows by name alone.
                                                                                                Toast.makeText(this,"Another Account exist with same name!",Toast.LENGTH_SHORT).show();

                                                                         } else {
                                                                                                // Firm 0 uses the bare table names, while any other
                                                                                                // firm id is appended to them; for example id 3
                                                                                                // gives Customers3 and CreditDebitMoney3.
                                                                                                if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {

                                                                                                         // The new name goes into the literal already
                                                                                                         // escaped, and the old name is escaped the same way
                                                                                                         // so that a stored O'Neil matches its row.
                                                                                                         String updateCustomerTable = "UPDATE Customers SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                         String updateCreditTable = "UPDATE CreditDebitMoney SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                         // The database is opened by name for this click and
                                                                                                         // closed before navigation, so no handle outlives
                                                                                                         // the click.
                                                                                                         SQLiteDatabase db = openOrCreateDatabase( "CustomerDB", MODE_PRIVATE, null );
                                                                                                         // Customers and CreditDebitMoney are not created
                                                                                                         // first, unlike the tables below, so they must
                                                                                                         // already exist or execSQL throws; the account being
                                                                                                         // edited was read from them.
                                                                                                         db.execSQL( updateCustomerTable );
                                                                                                         db.execSQL( updateCreditTable );
                                                                                                         // The rows keyed by the name in the other tables follow too. Each table is created
                                                                                                         // first, as its own screen creates it, for a user who never used that feature.
                                                                                                         Object[] newAndOldName = { editTextNameEdit.getText().toString().trim(), CustomerName };
                                                                                                         db.execSQL( "CREATE TABLE IF NOT EXISTS OtherDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);" );
                                                                                                         // Bound arguments need no quote doubling, so the
                                                                                                         // array holds the trimmed typed text and the stored
                                                                                                         // name as they are, not AccountName.
                                                                                                         db.execSQL( "UPDATE OtherDetails SET CustomerName = ? WHERE CustomerName = ?;", newAndOldName );
                                                                                                         db.execSQL( "CREATE TABLE IF NOT EXISTS AccountWiseReminderDays(AccountName TEXT, NoOfDays INTEGER);" );
                                                                                                         db.execSQL( "UPDATE AccountWiseReminderDays SET AccountName = ? WHERE AccountName = ?;", newAndOldName );
                                                                                                         // Group mappings are renamed only in this firm-0
                                                                                                         // branch; the branch for other firms has no
                                                                                                         // AccountGroupMapping step.
                                                                                                         db.execSQL( "CREATE TABLE IF NOT EXISTS AccountGroupMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName TEXT,GroupId INTEGER);" );
                                                                                                         db.execSQL( "UPDATE AccountGroupMapping SET AccountName = ? WHERE AccountName = ?;", newAndOldName );
                                                                                                         db.execSQL( "CREATE TABLE IF NOT EXISTS LCInvoiceAccountMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName Text, InvoiceId INTEGER, InvoiceTaxable INTEGER, InvoiceTaxType INTEGER, InvoiceTaxRate TEXT, InvoiceNumber TEXT, InvoiceDate INTEGER, InvoiceTotal TEXT);" );
                                                                                                         db.execSQL( "UPDATE LCInvoiceAccountMapping SET AccountName = ? WHERE AccountName = ?;", newAndOldName );
                                                                                                         db.execSQL( "CREATE TABLE IF NOT EXISTS RecurringTransactionDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username TEXT,Amount INTEGER, CrDr INTEGER, Comment TEXT, Frequency INTEGER, LastUpdate INTEGER);" );
                                                                                                         db.execSQL( "UPDATE RecurringTransactionDetails SET Username = ? WHERE Username = ?;", newAndOldName );
                                                                                                         // Seven updates have run against this handle by now,
                                                                                                         // and it is closed before the next screen starts.
                                                                                                         db.close();

                                                                                                         // The application's lite flag picks which account
                                                                                                         // screen opens. Both get the new name, trimmed but
                                                                                                         // unescaped, under "Name", the same key this screen
                                                                                                         // reads.
                                                                                                         if (((MyApplication) getApplication()).isGlobalLiteMode()) {
                                                                                                                                Intent i = new Intent( this, Main2LiteActivity.class );
                                                                                                                                i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                                startActivity( i );
                                                                                                         }
                                                                                                         else {
                                                                                                                                Intent i = new Intent( this, Main2Activity.class );
                                                                                                                                i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                                startActivity( i );
                                                                                                         }
                                                                                                }
                                                                                                else
                                                                                                {
                                                                                                                                // The same two updates as in the firm-0 branch, with
                                                                                                                                // the selected firm id appended to each table name.
                                                                                                                                String updateCustomerTable = "UPDATE Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                                                String updateCreditTable = "UPDATE CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                                                SQLiteDatabase db = openOrCreateDatabase( "CustomerDB", MODE_PRIVATE, null );
                                                                                                                                db.execSQL( updateCustomerTable );
                                                                                                                                db.execSQL( updateCreditTable );
                                                                                                                                // Grouping is only for the default firm; invoices and recurring entries keep one table
                                                                                                                                // for every firm.
                                                                                                                                Object[] newAndOldName = { editTextNameEdit.getText().toString().trim(), CustomerName };
                                                                                                                                // OtherDetails and AccountWiseReminderDays carry the
                                                                                                                                // firm suffix in both the create and the update, so
                                                                                                                                // each update hits the table just created.
                                                                                                                                db.execSQL( "CREATE TABLE IF NOT EXISTS OtherDetails" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CustomerName TEXT,DetailType TEXT, DetailValue Text);" );
                                                                                                                                db.execSQL( "UPDATE OtherDetails" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " SET CustomerName = ? WHERE CustomerName = ?;", newAndOldName );
                                                                                                                                db.execSQL( "CREATE TABLE IF NOT EXISTS AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " (AccountName TEXT, NoOfDays INTEGER);" );
                                                                                                                                db.execSQL( "UPDATE AccountWiseReminderDays" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " SET AccountName = ? WHERE AccountName = ?;", newAndOldName );
                                                                                                                                // These two statements use the unsuffixed tables
                                                                                                                                // exactly as the firm-0 branch does.
                                                                                                                                db.execSQL( "CREATE TABLE IF NOT EXISTS LCInvoiceAccountMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName Text, InvoiceId INTEGER, InvoiceTaxable INTEGER, InvoiceTaxType INTEGER, InvoiceTaxRate TEXT, InvoiceNumber TEXT, InvoiceDate INTEGER, InvoiceTotal TEXT);" );
                                                                                                                                db.execSQL( "UPDATE LCInvoiceAccountMapping SET AccountName = ? WHERE AccountName = ?;", newAndOldName );
                                                                                                                                db.execSQL( "CREATE TABLE IF NOT EXISTS RecurringTransactionDetails(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username TEXT,Amount INTEGER, CrDr INTEGER, Comment TEXT, Frequency INTEGER, LastUpdate INTEGER);" );
                                                                                                                                db.execSQL( "UPDATE RecurringTransactionDetails SET Username = ? WHERE Username = ?;", newAndOldName );
                                                                                                                                // Six updates run in this branch against one handle,
                                                                                                                                // which is closed here before navigation.
                                                                                                                                db.close();

                                                                                                                                // Navigation matches the firm-0 branch, passing the
                                                                                                                                // new name under "Name".
                                                                                                                                if (((MyApplication) getApplication()).isGlobalLiteMode()) {
                                                                                                                                                        Intent i = new Intent( this, Main2LiteActivity.class );
                                                                                                                                                        i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                                                        startActivity( i );
                                                                                                                                }
                                                                                                                                else {
                                                                                                                                                        Intent i = new Intent( this, Main2Activity.class );
                                                                                                                                                        i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                                                        startActivity( i );
                                                                                                                                }
                                                                                                }
                                                                         }
                                                }
                                                else {
                                                                        // Reached when the trimmed, escaped name equals the
                                                                        // escaped old one, so no existence check runs; it
                                                                        // would find this same account and refuse. Only
                                                                        // Customers and CreditDebitMoney are updated, and
                                                                        // because the value written equals the one matched,
                                                                        // the rows keep their name.
                                                                        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
                                                                                                         String updateCustomerTable = "UPDATE Customers SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                         String updateCreditTable = "UPDATE CreditDebitMoney SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                         SQLiteDatabase db = openOrCreateDatabase( "CustomerDB", MODE_PRIVATE, null );
                                                                                                         db.execSQL( updateCustomerTable );
                                                                                                         db.execSQL( updateCreditTable );
                                                                                                         db.close();

                                                                                                         // Navigation still happens, so submitting an
                                                                                                         // unedited name returns to the account screen with
                                                                                                         // the name it already had.
                                                                                                         if (((MyApplication) getApplication()).isGlobalLiteMode()) {
                                                                                                                                Intent i = new Intent( this, Main2LiteActivity.class );
                                                                                                                                i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                                startActivity( i );
                                                                                                         }
                                                                                                         else {
                                                                                                                                Intent i = new Intent( this, Main2Activity.class );
                                                                                                                                i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                                startActivity( i );
                                                                                                         }
                                                                        }
                                                                        else
                                                                        {
                                                                                                // The same update as in the firm-0 branch, for a
                                                                                                // non-zero firm, against the suffixed tables.
                                                                                                String updateCustomerTable = "UPDATE Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                String updateCreditTable = "UPDATE CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " SET Username = '"+AccountName+"' WHERE Username = '"+CustomerName.replaceAll("'", "''")+"';";
                                                                                                SQLiteDatabase db = openOrCreateDatabase( "CustomerDB", MODE_PRIVATE, null );
                                                                                                db.execSQL( updateCustomerTable );
                                                                                                db.execSQL( updateCreditTable );
                                                                                                db.close();

                                                                                                // The lite flag again picks the target screen, which
                                                                                                // gets the trimmed name under "Name".
                                                                                                if (((MyApplication) getApplication()).isGlobalLiteMode()) {
                                                                                                                        Intent i = new Intent( this, Main2LiteActivity.class );
                                                                                                                        i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                        startActivity( i );
                                                                                                }
                                                                                                else {
                                                                                                                        Intent i = new Intent( this, Main2Activity.class );
                                                                                                                        i.putExtra( "Name", editTextNameEdit.getText().toString().trim() );
                                                                                                                        startActivity( i );
                                                                                                }
                                                                        }
                                                }
                            }
    }

    /**
     * Takes a View as a click handler does; the parameter is not read. The row key is the text of
     * the name label, which onCreate set to the original name, not the name edit field, so a name
     * typed but not submitted has no effect here.
     */
    public void updateContact(View view) {

                TextView Name = findViewById(R.id.EditName);
                EditText EditLocation = findViewById(R.id.EditLocation);
                EditText Phonetext = findViewById(R.id.editPhone);

                String CustomerName = Name.getText().toString();
                // Quotes in all three values are doubled before they go into the literal; this
                // escaped name is a local that shadows the field of the same name.
                CustomerName = CustomerName.replaceAll("'","''");
                String Location = EditLocation.getText().toString();
                Location = Location.replaceAll("'","''");
                String PhoneNumber = Phonetext.getText().toString();
                PhoneNumber = PhoneNumber.replaceAll("'","''");

                // Location is required, while an empty phone number is stored as an empty string.
                // The check runs on the untrimmed text, so spaces alone pass, and escaping never
                // makes a non-empty value empty.
                if (Location.isEmpty()){
                                        Toast.makeText( this,"Location can not be empty!",Toast.LENGTH_SHORT ).show();
                }
                else {
                                        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
                                                                // Gov is the column written with the location. Only
                                                                // rows whose Username equals the label text change,
                                                                // and if none match, the statement changes nothing
                                                                // and raises no error.
                                                                String updateCreatePro = "UPDATE Customers SET Gov = '" + Location + "', PhoneNumber = '" + PhoneNumber + "' WHERE Username = '" + CustomerName + "';";
                                                                SQLiteDatabase db = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                                                                db.execSQL(updateCreatePro);
                                                                db.close();

                                                                if (((MyApplication) getApplication()).isGlobalLiteMode()) {
                                                                    Intent i = new Intent(this, Main2LiteActivity.class);
                                                                    // Passes the field, not the escaped local, so the
                                                                    // next screen gets the name unescaped, as it
                                                                    // arrived.
                                                                    i.putExtra("Name", this.CustomerName);
                                                                    startActivity(i);
                                                                }
                                                                else {
                                                                                            Intent i = new Intent(this, Main2Activity.class);
                                                                                            i.putExtra("Name", this.CustomerName);
                                                                                            startActivity(i);
                                                                }
                                        }
                                        else
                                        {
                                            // The same update with the firm id appended, for
                                            // example Customers3 for firm 3.
                                            String updateCreatePro = "UPDATE Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() +" SET Gov = '" + Location + "', PhoneNumber = '" + PhoneNumber + "' WHERE Username = '" + CustomerName + "';";
                                            SQLiteDatabase db = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                                            db.execSQL(updateCreatePro);
                                            db.close();

                                            // Navigation matches the firm-0 branch and passes the
                                            // unescaped original name.
                                            if (((MyApplication) getApplication()).isGlobalLiteMode()) {
                                                                    Intent i = new Intent(this, Main2LiteActivity.class);
                                                                    i.putExtra("Name", this.CustomerName);
                                                                    startActivity(i);
                                            }
                                            else {
                                                                    Intent i = new Intent(this, Main2Activity.class);
                                                                    i.putExtra("Name", this.CustomerName);
                                                                    startActivity(i);
                                            }
                                        }
                }
    }

    /**
     * Runs an exact, case-sensitive match of Username against the given name in the selected
     * firm's Customers table and reports whether any row came back. Callers pass unescaped text
     * because quotes are doubled here; for example "Ram" and "ram" count as different accounts.
     */
    public boolean getAccountsExistance(String AccountName){
                                // Starts false and is set in whichever firm branch runs; the boxed
                                // value is unboxed on return.
                                Boolean Exist=false;
        SQLiteDatabase db = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                                if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
                                                        // Creating the table first lets the query run on a
                                                        // database where no account was ever added, so it
                                                        // then reports false instead of throwing.
                                                        db.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
                                                        // Quote doubling turns O'Neil into the literal
                                                        // 'O''Neil', which matches a stored O'Neil.
                                                        Cursor cursor = db.rawQuery("Select Username from Customers Where Username ='" + AccountName.replaceAll("'", "''") + "';", null);

                                                        // Any count above zero, duplicates included, counts
                                                        // as a match.
                                                        if (cursor.getCount() <= 0) {
                                                                                // AccountName Does Not Exist
                                                                                Exist = false;
                                                        } else {
                                                                                // AccountName Exists
                                                                                Exist = true;
                                                        }
                                                        cursor.close();

                                }

                                else
                                {
                                                        // The same create-then-query against the suffixed
                                                        // table, for example Customers3 for firm 3, so each
                                                        // firm checks only its own names.
                                                        db.execSQL("CREATE TABLE IF NOT EXISTS Customers"+((MyApplication) getApplication()).getGlobalFirmIDSelected()+"(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
                                                        Cursor cursor = db.rawQuery("Select Username from Customers"+((MyApplication) getApplication()).getGlobalFirmIDSelected()+" Where Username ='" + AccountName.replaceAll("'", "''") + "';", null);

                                                        if (cursor.getCount() <= 0) {
                                                                                // AccountName Does Not Exist
                                                                                Exist = false;
                                                        } else {
                                                                                // AccountName Exists
                                                                                Exist = true;
                                                        }
                                                        cursor.close();
                                }
                                // True means a row with this exact name exists in the selected
                                // firm's table.
                                return Exist;
    }
}
