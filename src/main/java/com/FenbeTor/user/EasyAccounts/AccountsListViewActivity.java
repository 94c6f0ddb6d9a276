/*
 * Lists the accounts (parties) of the selected firm with their net balances from a local SQLite
 * database, lets the user narrow them by name while typing, and opens the chosen account's detail
 * screen. onCreate loads rows through FetchAllDetail into the contacts list and hands that list to
 * a CustomerAdapter. It then restores the scroll offset that saveScrollPosition stored in shared
 * preferences before the activity last left for an account. FetchAllDetail picks its query from
 * the selected firm ID, an optional location passed as the "Name" extra, and the nil-balance
 * setting read by CheckNIllFIlter.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountsListViewActivity extends AppCompatActivity implements  View.OnClickListener {
    RecyclerView rvContacts; EditText editTextSearch;
    /**
     * locationFromIntent is overwritten in onCreate with the "Name" extra, which is null when the
     * launching intent carries none; FetchAllDetail treats null and empty the same way, as no
     * location filter.
     */
    Button buttonCreateNewAc,buttonHome,buttonAddNewTransaction; String locationFromIntent = "";
    TextView textViewTotalAccounts;
    ArrayList<PartySummery> contacts; CustomerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_list_view);

        rvContacts = findViewById(R.id.rvAccountsListNewAcView);
        editTextSearch = findViewById(R.id.etSearchNewAcView);
        buttonCreateNewAc  = findViewById(R.id.btnAddNewAccountNewAcView);
        buttonHome = findViewById(R.id.btnHomeNewAcView);
        buttonAddNewTransaction = findViewById(R.id.btnAddNewTransactionNewAcView);
        textViewTotalAccounts = findViewById(R.id.tvTotalAccounts);

        Intent i = getIntent();
        locationFromIntent = i.getStringExtra("Name");

        contacts = new ArrayList<PartySummery>();
        // Loading has to come before the adapter is built so the list already holds the rows when
        // the RecyclerView first binds.
        FetchAllDetail();

        // Saves the scroll position before leaving so the list reopens at the same place. It then
        // opens the lite or full account screen according to the application-wide flag, passing
        // the party name under "Name". finish() removes this screen, so a later return comes
        // through a new onCreate that restores the position.
        adapter = new CustomerAdapter(contacts, new CustomerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PartySummery contact) {
                Toast.makeText(AccountsListViewActivity.this, contact.getPartyName(), Toast.LENGTH_LONG).show();
                saveScrollPosition();
                String partyName = contact.getPartyName();
                if (((MyApplication) getApplication()).isGlobalLiteMode()) {
                    Intent intent = new Intent(AccountsListViewActivity.this, Main2LiteActivity.class);
                    intent.putExtra("Name", partyName);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(AccountsListViewActivity.this, Main2Activity.class);
                    intent.putExtra("Name", partyName);
                    startActivity(intent);
                    finish();
                }
            }
        });
        rvContacts.setAdapter(adapter);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));

        // Restore scroll position
        try {
            SharedPreferences sharedpreferences = getSharedPreferences("MySharedPrefEasyAccounts", Context.MODE_PRIVATE);
            // Defaults to 0 when nothing was saved. -1 is what
            // findFirstCompletelyVisibleItemPosition stores when no row was fully visible, so it
            // is skipped. The itemCount check avoids scrolling past the end when the list has
            // shrunk, for example after a location filter.
            int savedScrollPosition = sharedpreferences.getInt("accountsListScrollPosition", 0);

            RecyclerView.LayoutManager layoutManager = rvContacts.getLayoutManager();
            if (layoutManager != null) {
                int itemCount = layoutManager.getItemCount();
                if (savedScrollPosition != -1 && savedScrollPosition < itemCount) {
                    layoutManager.scrollToPosition(savedScrollPosition);
                }
            }
        }catch (Exception ex){
            // A failure while restoring only shows a toast, and the list stays at the top.
            Toast.makeText(AccountsListViewActivity.this,ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every edit, including deletions, and uses the whole current
                // text each time.
                filter(s.toString());
            }
        });

        buttonHome.setOnClickListener(this);
        buttonCreateNewAc.setOnClickListener(this);
        buttonAddNewTransaction.setOnClickListener(this);
    }

    /**
     * Stores the index of the first fully visible row, or -1 when no row is fully visible, under
     * the key that the restore step in onCreate reads. commit() writes synchronously, so the value
     * is stored before the next screen starts. The cast relies on the LinearLayoutManager set in
     * onCreate.
     */
    public void saveScrollPosition(){
        try {
            SharedPreferences sharedpreferences = getSharedPreferences("MySharedPrefEasyAccounts", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedpreferenceseditor = sharedpreferences.edit();
            int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) rvContacts.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            sharedpreferenceseditor.putInt("accountsListScrollPosition", firstCompletelyVisibleItemPosition);
            sharedpreferenceseditor.commit();
        }catch (Exception ex){
            Toast.makeText(AccountsListViewActivity.this,ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in onCreate. These paths start
        // the next screen without finish(), so this one stays on the back stack, unlike the
        // item-click and back handlers.
        if(v == buttonHome){
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
        }else if(v == buttonCreateNewAc){
            Intent intent=new Intent(this,createKhataBahi.class);
            startActivity(intent);
        }else if(v == buttonAddNewTransaction){
            Intent intent=new Intent(this,GeneralTransactionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Keeps rows whose party name contains the text, ignoring case, by scanning the loaded
     * contacts list rather than the rows on screen. For example, "ram" keeps "Ramesh" and
     * "Vikram", and empty text keeps every row. The total-accounts label is not changed.
     */
    public void filter(String text) {
        List<PartySummery> temp = new ArrayList();
        for (PartySummery d : contacts) {
            if (d.getPartyName().toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
            }
        }
        adapter.updateList(temp);
    }

    private void FetchAllDetail() {
        // Firm ID 0 uses the base tables Customers and CreditDebitMoney; any other ID is appended
        // to the table names, so ID 3 reads Customers3 joined with CreditDebitMoney3.
        SQLiteDatabase dB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        String Query = "";
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0){
            // The transaction table is created if missing so the join still runs before the first
            // transaction is recorded.
            dB.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            // Each account's balance adds Amount for rows with CrDr = 1 and subtracts it
            // otherwise, so a credit of 500 and a debit of 200 give 300. The left join keeps
            // accounts that have no transactions, and their SUM is NULL.
            Query = "Select Distinct Customers.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from Customers left join CreditDebitMoney on Customers.Username = CreditDebitMoney.Username  Group By Customers.Username ORDER BY Customers.Username ";
            if(locationFromIntent!=null && !locationFromIntent.isEmpty()){
                // Single quotes in the location are doubled so a value containing an apostrophe
                // stays inside the SQL string literal.
                Query = "Select Distinct Customers.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from Customers left join CreditDebitMoney on Customers.Username = CreditDebitMoney.Username where Customers.Gov = '"+locationFromIntent.replaceAll("'", "''")+"'  Group By Customers.Username ORDER BY Customers.Username ";
            }

            // When the nil filter is on, HAVING Balance <> 0 drops accounts whose transactions
            // cancel out. It also drops accounts with no transactions, because NULL <> 0 is not
            // true in SQL.
            if(CheckNIllFIlter()){
                Query = "Select Distinct Customers.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from Customers left join CreditDebitMoney on Customers.Username = CreditDebitMoney.Username  Group By Customers.Username having Balance <> 0 ORDER BY Customers.Username ";
                if(locationFromIntent!=null && !locationFromIntent.isEmpty()){
                    Query = "Select Distinct Customers.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from Customers left join CreditDebitMoney on Customers.Username = CreditDebitMoney.Username where Customers.Gov = '"+locationFromIntent.replaceAll("'", "''")+"'  Group By Customers.Username having Balance <> 0 ORDER BY Customers.Username ";
                }
            }
        }else{
            // For a non-zero firm ID only the location filter is applied; the nil-balance setting
            // is not consulted in this branch.
            dB.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            Query = "Select Distinct C.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from Customers"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" C left join CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" CDM on C.Username = CDM.Username   Group By C.Username ORDER BY C.Username ";
            if(locationFromIntent!=null && !locationFromIntent.isEmpty()){
                Query = "Select Distinct C.Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from Customers"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" C left join CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" CDM on C.Username = CDM.Username where C.Gov = '"+locationFromIntent.replaceAll("'", "''")+"'  Group By C.Username ORDER BY C.Username ";
            }
        }

        Cursor c = dB.rawQuery(Query, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                String Name=c.getString(0);
                int Balance=c.getInt(1);
                PartySummery contact = new PartySummery(Name, Balance, false);
                contacts.add(contact);
            }
        }
        c.close();
        dB.close();
        // The count covers all loaded rows and is set only here, so it does not follow the search
        // filter.
        textViewTotalAccounts.setText("Total Accounts :- "+String.valueOf(contacts.size()));
    }

    /**
     * Reads the single-row FIlterNills setting that AppSettingsActivity writes, and returns true
     * only when its first row holds 1. An empty table is seeded with a 0 row, which also gives the
     * settings screen's UPDATE a row to change.
     */
    public boolean CheckNIllFIlter(){
        SQLiteDatabase dB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        dB.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
        Cursor c = dB.rawQuery("Select isFilter from FIlterNills", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            if(c.getInt(0) == 1){
                c.close();
                dB.close();
                return  true;
            }
        }else{
            dB.execSQL("CREATE TABLE IF NOT EXISTS FIlterNills(isFilter INTEGER);");
            dB.execSQL("INSERT INTO FIlterNills (isFilter) VALUES('0');");
            dB.close();
        }
        c.close();
        dB.close();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Saves the scroll position here too, then returns to MainActivity and finishes so this
        // list is not left beneath it.
        saveScrollPosition();
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
