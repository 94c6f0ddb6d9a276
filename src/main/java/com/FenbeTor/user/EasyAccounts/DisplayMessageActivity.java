/*
 * Shows the current firm's customer accounts from the local CustomerDB database as a searchable
 * list. The list can be limited to one location passed in the launching intent's "Name" extra.
 * onCreate builds the list through populateAllCustomers, which queries either the unsuffixed
 * Customers table (firm ID 0) or the table suffixed with the global firm ID. It may then switch to
 * the non-zero-balance view through FilterNillAccounts when the stored FIlterNills flag is 1 and
 * no location was given. The fields customer, arrayAdapter and listViewItemToDelete are shared by
 * the handlers: the search box filters the current adapter, a long press stores one name for
 * DeleteAccount, and a tap opens that account's screen.
 */
package com.FenbeTor.user.EasyAccounts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DisplayMessageActivity extends Activity implements View.OnClickListener{

    TextView textViewOrgNameMainList;
    TextView textViewNoOfAccounts;
    EditText inputSearchAccountName;

    Button buttonAddNewTransaction;
    Button buttonFilterAccounts;

    /**
     * Set to false by each account query that returns at least one row; the shown code assigns it
     * nowhere else.
     */
    boolean isEmpty = true;

    /**
     * Holds the name picked by the most recent long press. It is cleared before each new pick and
     * by FilterNillAccounts, so it never holds more than one entry.
     */
    List<String> listViewItemToDelete= new ArrayList<String>();

    boolean SingleAccountView =  false;
    /**
     * Copied from the intent's "Name" extra inside populateAllCustomers; onCreate reads it
     * afterwards, so populateAllCustomers must run before the filter check.
     */
    String Globalvillage = "";
    /**
     * The adapter currently attached to accountsList. Both populateAllCustomers and
     * FilterNillAccounts replace it with a new instance rather than changing its contents.
     */
    ArrayAdapter<String> arrayAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_message);

        textViewOrgNameMainList = (TextView) findViewById(R.id.tvOrgHeaderMainList);
        textViewNoOfAccounts = (TextView)findViewById(R.id.tvNoOfAccounts);

        buttonAddNewTransaction =(Button)findViewById(R.id.btnAddNewTransaction);
        buttonFilterAccounts = (Button) findViewById(R.id.btnFilterAccounts);

        accountsList = (ListView) findViewById(R.id.testt);

        // The firm-name header is hidden entirely when no firm name is stored, instead of showing
        // an empty line.
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
            textViewOrgNameMainList.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
        } else {
            textViewOrgNameMainList.setVisibility(View.GONE);
        }

        inputSearchAccountName = (EditText) this.findViewById(R.id.etSearchAccountName);

        inputSearchAccountName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the arrayAdapter field on every change, so typing always filters whichever
                // adapter was most recently attached.
                arrayAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The full list is built first. FilterNillAccounts then replaces it when the stored
        // setting is 1 and no location was given.
        populateAllCustomers();
        // No location means the extra is missing, empty, or the literal text "null", which is the
        // same test populateAllCustomers applies.
        if(CheckNIllFIlter() && (Globalvillage == null || Globalvillage.isEmpty() || Globalvillage.equals("null"))){
            FilterNillAccounts();
        }
        buttonAddNewTransaction.setOnClickListener(this);
        buttonFilterAccounts.setOnClickListener(this);

    }

    /**
     * Names behind the current adapter; each rebuild assigns a new list to this field rather than
     * clearing the old one.
     */
    ArrayList<String> customer;
    ArrayList<String> customerContactNumber;
    ListView accountsList;

    /**
     * Chooses between the all-accounts query and the per-location query, then wires the tap and
     * long-press handlers. When the firm's table has no rows, it shows the empty-state text and
     * the add button instead.
     */
    private void populateAllCustomers () {
        // button2 serves both as the add-account button and as the carrier of the delete icon that
        // a long press attaches.
        Button AddAccountForDrawable = (Button) findViewById(R.id.button2);
        String name = getIntent().getStringExtra("Name");
        Globalvillage = name;
        customer = new ArrayList<String>();
        customerContactNumber = new ArrayList<String>();
        if (this.getAllAccountsExistance()) {
            if(name == null || name.isEmpty() || name.equals("null")){
                customer = getAllAccounts();
            }else{
                customer = getAllAccounts(name);
                // The balance toggle only works across all locations, so it is hidden when the
                // list is limited to one location.
                buttonFilterAccounts.setVisibility(View.INVISIBLE);
            }
            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, customer);

            accountsList.setAdapter(arrayAdapter);
            // Long-press selection starts disabled and is turned on below only when at least two
            // accounts are listed.
            accountsList.setLongClickable(false);
            // Removes any delete icon left on button2 from an earlier selection before the list is
            // shown again.
            AddAccountForDrawable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Example: three accounts reveal the search box and show "Total Accounts : 3", while a
            // single account skips this whole block.
            if(customer.size() > 1) {
                inputSearchAccountName.setVisibility(View.VISIBLE);
                textViewNoOfAccounts.setText("Total Accounts : "+String.valueOf(customer.size()));
                accountsList.setLongClickable(true);
                accountsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                                   long id) {
                        final Button AddAccountForDrawable = (Button) findViewById(R.id.button2);
                        final String item = (String) parent.getItemAtPosition(position);
                        Toast.makeText(DisplayMessageActivity.this, item,
                                Toast.LENGTH_SHORT).show();
                        // Clears the tint on every row currently on screen, so only the newly
                        // pressed row stays highlighted.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }

                        // Clearing first keeps exactly one name in the list, so DeleteAccount acts
                        // on the latest long-pressed account.
                        listViewItemToDelete.clear();
                        listViewItemToDelete.add(item);
                        view.setBackgroundColor(Color.parseColor("#ffb2b2"));
                        // Places the delete icon at the right end of button2; the touch listener
                        // below uses that icon's width as its hit zone.
                        AddAccountForDrawable.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_delete, 0);
                        AddAccountForDrawable.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // getCompoundDrawables returns left, top, right and bottom in that
                                // order, so index 2 is the right-hand icon.
                                final int DRAWABLE_RIGHT = 2;

                                // delete only when the touch is released over the right-hand delete icon
                                if(event.getAction() == MotionEvent.ACTION_UP) {
                                    // Example: with a right edge of 1000 and an icon width of 64,
                                    // a release at raw X 936 or beyond deletes. Other touches
                                    // return false, so the button's normal handling continues.
                                    if(event.getRawX() >= (AddAccountForDrawable.getRight() - AddAccountForDrawable.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                                        DeleteAccount();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                        // Returning true consumes the long press, so no item click fires after it.
                        return true;
                    }
                });
            }

            accountsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    String item = (String) adapter.getItemAtPosition(position);
                    // Both branches pass the tapped name as "Name" and finish this list; only the
                    // target screen differs between lite and full mode.
                    if (((MyApplication) DisplayMessageActivity.this.getApplication()).isGlobalLiteMode()) {
                        Intent intent = new Intent(DisplayMessageActivity.this, Main2LiteActivity.class);
                        // CLEAR_TOP removes any activities above an existing instance of the
                        // target in the task, instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Name", item);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(DisplayMessageActivity.this, Main2Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Name", item);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            // Empty state: shows the prompt and the add button, and hides the filter toggle
            // because there is nothing to filter.
            TextView textView = (TextView) findViewById(R.id.textView3);
            textView.setVisibility(View.VISIBLE);
            textView.setText("No Customers yet. \n Please Add.");
            Button button = (Button) findViewById(R.id.button2);
            button.setVisibility(View.VISIBLE);
            buttonFilterAccounts.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the selected customer's row and all of that name's transaction rows from the current
     * firm's tables. It then restarts this activity with the same intent so the list is rebuilt
     * from the database.
     */
    public void DeleteAccount () {

        // Reached when the delete icon is touched with no current selection, for example right
        // after FilterNillAccounts cleared it.
        if (listViewItemToDelete.size() == 0){
            Toast.makeText(DisplayMessageActivity.this, "Please Select an Ac to delete!!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        String[] list = new String[listViewItemToDelete.size()];
        for (int i = 0; i < listViewItemToDelete.size(); i++) {
            list[i] = listViewItemToDelete.get(i).toString();
        }
        String combinedlist = TextUtils.join(", ", list);

        // Firm 0 uses the unsuffixed tables, and any other ID N uses CustomersN and
        // CreditDebitMoneyN. Every query in this class follows the same rule.
        if (((MyApplication) DisplayMessageActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
            // Single quotes are doubled so that a name such as O'Neil stays inside the SQL string
            // literal.
            customerDB.execSQL("DELETE FROM Customers WHERE Username = '" + list[0].replaceAll("'", "''") + "';");
            customerDB.execSQL("DELETE FROM CreditDebitMoney WHERE Username = '" + list[0].replaceAll("'", "''") + "';");
        } else {
            customerDB.execSQL("DELETE FROM Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE Username = '" + list[0].replaceAll("'", "''") + "';");
            customerDB.execSQL("DELETE FROM CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " WHERE Username = '" + list[0].replaceAll("'", "''") + "';");
        }
        customerDB.close();

        Toast.makeText(getApplicationContext(), "Account Deleted : " + list[0], Toast.LENGTH_LONG).show();

        // Reusing the original intent keeps the "Name" extra, so a location-limited list comes
        // back limited; the no-animation flag hides the restart.
        Intent k = getIntent();
        k.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(k);
    }

    /**
     * Creates the firm's Customers table if it is missing and returns true when it has at least
     * one row. Because populateAllCustomers calls this first, the later SELECTs never hit a
     * missing table.
     */
    public boolean getAllAccountsExistance() {
        boolean AllAccountExistance = false;

        SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        if (((MyApplication) DisplayMessageActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
            customerDB.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor cs = customerDB.rawQuery("Select Username from Customers", null);
            if (cs.getCount() > 0) {
                AllAccountExistance = true;
            }
            cs.close();
        } else {
            customerDB.execSQL("CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor cs = customerDB.rawQuery("Select Username from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected(), null);
            if (cs.getCount() > 0) {
                AllAccountExistance = true;
            }
            cs.close();
        }
        customerDB.close();
        return AllAccountExistance;
    }

    /**
     * Returns the names whose Gov equals the given location, sorted by Username, since ORDER BY 1
     * refers to the first selected column. An unmatched location yields an empty list.
     */
    public ArrayList getAllAccounts(String Village) {

        ArrayList<String> listName = new ArrayList<String>();
        SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        if (((MyApplication) DisplayMessageActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
            Cursor cs = customerDB.rawQuery("Select Username from Customers Where Gov = '" + Village.replaceAll("'", "''") + "' ORDER BY 1", null);

            if (cs.getCount() > 0) {
                isEmpty = false;

                while (cs.moveToNext()) {
                    String username = cs.getString(cs.getColumnIndex("Username"));
                    listName.add(username);
                }
            }
            cs.close();
        } else {
            Cursor cs = customerDB.rawQuery("Select Username from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " Where Gov = '" + Village.replaceAll("'", "''") + "' ORDER BY 1", null);

            if (cs.getCount() > 0) {
                isEmpty = false;

                while (cs.moveToNext()) {
                    String username = cs.getString(cs.getColumnIndex("Username"));
                    listName.add(username);
                }
            }
            cs.close();
        }
        customerDB.close();
        return listName;
    }

    /**
     * Returns every name in the current firm's Customers table in name order; two rows with the
     * same name appear twice.
     */
    public ArrayList getAllAccounts() {

        ArrayList<String> listName = new ArrayList<String>();
        SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

        if (((MyApplication) DisplayMessageActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
            Cursor cs = customerDB.rawQuery("Select Username from Customers ORDER BY 1", null);

            if (cs.getCount() > 0) {
                isEmpty = false;

                while (cs.moveToNext()) {
                    String username = cs.getString(cs.getColumnIndex("Username"));
                    listName.add(username);
                }
            }
            cs.close();
        } else {
            Cursor cs = customerDB.rawQuery("Select Username from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);

            if (cs.getCount() > 0) {
                isEmpty = false;

                while (cs.moveToNext()) {
                    String username = cs.getString(cs.getColumnIndex("Username"));
                    listName.add(username);
                }
            }
            cs.close();
        }
        customerDB.close();
        return listName;
    }

    public void createKhataBahiButton (View v) {
        Intent intent = new Intent(DisplayMessageActivity.this, createKhataBahi.class);
        startActivity(intent);
    }

    public void homePage (View v) {
        Intent intent = new Intent(DisplayMessageActivity.this, MainActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * Back always opens MainActivity and finishes this screen, rather than returning to whichever
     * screen launched it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DisplayMessageActivity.this, MainActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == buttonAddNewTransaction) {

            Intent intent = new Intent(DisplayMessageActivity.this, GeneralTransactionActivity.class);
            startActivity(intent);

        } else if(view == buttonFilterAccounts){
            FilterNillAccounts();
        }
    }

    /**
     * Reads the stored Pending-filter flag from the FIlterNills table, looking only at its first
     * row. On first use it creates the table and inserts 0, so the result stays false until 1 is
     * stored.
     */
    public boolean CheckNIllFIlter(){
        boolean isFilter = false;

        SQLiteDatabase database =
                openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
        Cursor cs = database.rawQuery("Select isFilter from FIlterNills",null);

        if(cs.getCount()>0) {

            cs.moveToFirst();
            int isFilterDB = cs.getInt(0);

            // Any stored value other than 1 counts as off.
            if(isFilterDB == 1){
                isFilter = true;
            }
        }else {
            database.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
            database.execSQL("INSERT INTO FIlterNills (isFilter) VALUES('0');");
            database.close();
        }
        database.close();
        return isFilter;
    }

    /**
     * Uses the button's own label as the toggle state. Label "Pending" loads accounts with a
     * non-zero balance and relabels the button "All"; any other label reloads all accounts and
     * relabels it "Pending".
     */
    public void FilterNillAccounts (){
        // The rows are about to be replaced, so a stored selection would no longer match a
        // highlighted row.
        listViewItemToDelete.clear();

        if(buttonFilterAccounts.getText().toString().equalsIgnoreCase("Pending")){

            Toast.makeText(DisplayMessageActivity.this, "Showing Accounts with Non Zero Balance!",
                    Toast.LENGTH_SHORT).show();
            buttonFilterAccounts.setText("All");
            customer = new ArrayList<String>();
            SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);

            if (((MyApplication) DisplayMessageActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                // Creating the transactions table here lets the balance query run for a firm with
                // no transactions yet, giving an empty list.
                customerDB.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

                // Balance counts CrDr = 1 amounts as positive and all other entries as negative.
                // Example: credits of 500 and 200 against a debit of 700 sum to 0, so that name is
                // dropped; a debit of 300 instead leaves 400 and keeps it. Names come only from
                // transactions.
                Cursor cs = customerDB.rawQuery("Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from " +
                        "CreditDebitMoney Group By Username having Balance != 0 ORDER BY Username", null);

                if (cs.getCount() > 0) {
                    isEmpty = false;

                    while (cs.moveToNext()) {
                        String username = cs.getString(cs.getColumnIndex("Username"));
                        customer.add(username);
                    }
                }
                cs.close();
            } else {
                customerDB.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

                Cursor cs = customerDB.rawQuery("Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from " +
                        "CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+ " Group By Username having Balance != 0 ORDER BY Username", null);

                if (cs.getCount() > 0) {
                    isEmpty = false;

                    while (cs.moveToNext()) {
                        String username = cs.getString(cs.getColumnIndex("Username"));
                        customer.add(username);
                    }
                }
                cs.close();
            }

            customerDB.close();
        }else {
            Toast.makeText(DisplayMessageActivity.this, "Showing All Accounts!",
                    Toast.LENGTH_SHORT).show();
            buttonFilterAccounts.setText("Pending");
            customer = new ArrayList<String>();
            SQLiteDatabase customerDB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
            if (((MyApplication) DisplayMessageActivity.this.getApplication()).getGlobalFirmIDSelected() == 0) {
                // This branch ignores any location, which matches the toggle being hidden whenever
                // a location was given.
                Cursor cs = customerDB.rawQuery("Select Username from Customers ORDER BY 1", null);

                if (cs.getCount() > 0) {
                    isEmpty = false;

                    while (cs.moveToNext()) {
                        String username = cs.getString(cs.getColumnIndex("Username"));
                        customer.add(username);
                    }
                }
                cs.close();
            } else {
                Cursor cs = customerDB.rawQuery("Select Username from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);

                if (cs.getCount() > 0) {
                    isEmpty = false;

                    while (cs.moveToNext()) {
                        String username = cs.getString(cs.getColumnIndex("Username"));
                        customer.add(username);
                    }
                }
                cs.close();
            }
            customerDB.close();
        }

        // A new adapter replaces the old one, which drops the previous search filter and row
        // tints; the count label reflects whichever view was loaded.
        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, customer);

        accountsList.setAdapter(arrayAdapter);
        textViewNoOfAccounts.setText("Total Accounts : "+String.valueOf(customer.size()));

        arrayAdapter.notifyDataSetChanged();
    }
}
