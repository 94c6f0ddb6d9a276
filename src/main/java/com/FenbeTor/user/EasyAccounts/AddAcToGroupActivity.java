/*
 * Lets the user pick accounts to add to one group and records each pick as a row of
 * AccountGroupMapping in the local SQLite database. onCreate reads the group's "Id" and "Name"
 * extras and uses GetAllAccounts to load the customer names not yet mapped to that group. It shows
 * them in a list where each tap toggles the name in AccountListSelected. The submit button inserts
 * one mapping row per selected name and reopens GroupDetailActivity with the same id and name.
 * Both loading methods read only the base Customers table, which is used when the selected firm ID
 * is 0.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class AddAcToGroupActivity extends AppCompatActivity implements View.OnClickListener {

    ListView listViewAccountList;
    Button buttonSubmitAddAccountToGroup;
    ArrayAdapter<String> arrayAdapter;
    ArrayList<String> AccountList;
    /**
     * Holds the names the user has ticked, in tap order. The toggle in the item listener keeps
     * each name at most once, so no mapping row is inserted twice in one submit.
     */
    ArrayList<String> AccountListSelected;
    int GroupId = 0;
    String GroupName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ac_to_group);

        Bundle bundle = getIntent().getExtras();
        // GroupId is read before the account list is loaded because GetAllAccounts excludes names
        // already mapped to this id; a missing "Id" extra yields 0.
        GroupId = bundle.getInt("Id");
        GroupName = bundle.getString("Name");

        listViewAccountList = findViewById(R.id.lvAccountListAddToGroup);
        buttonSubmitAddAccountToGroup = findViewById(R.id.btnAddToGroupSubmit);

        AccountList = GetAllAccounts();
        AccountListSelected = new ArrayList<String>();
        // The check counts every row of Customers, not only unmapped ones. So when all accounts
        // already belong to the group, the adapter is still set with an empty list and no toast
        // appears.
        if(GetAllAccountsExistance()) {
            arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_account_for_group, AccountList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.list_account_for_group, parent, false);
                    }
                    String Name = AccountList.get(position);
                    TextView textViewName = convertView.findViewById(R.id.tvAccountListName);

                    textViewName.setText(Name);
                    // The marker is set visible or gone on every bind because a recycled
                    // convertView keeps the state of the row it showed before.
                    if (AccountListSelected.contains(Name)) {
                        convertView.findViewById(R.id.ibAccountListSelect).setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.ibAccountListSelect).setVisibility(View.GONE);
                    }
                    return convertView;
                }
            };
            listViewAccountList.setAdapter(arrayAdapter);
            listViewAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = AccountList.get(position);
                    // A tap removes the name if it is present and adds it otherwise;
                    // notifyDataSetChanged then redraws the rows so the marker follows the
                    // selection.
                    if(AccountListSelected.contains(name)){
                        int index = AccountListSelected.indexOf(name);
                        AccountListSelected.remove(index);
                        arrayAdapter.notifyDataSetChanged();
                    }else{
                        AccountListSelected.add(name);
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
            });
        }else{
            Toast.makeText(AddAcToGroupActivity.this, "No Accounts to Add.", Toast.LENGTH_SHORT).show();
        }

        buttonSubmitAddAccountToGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == buttonSubmitAddAccountToGroup){
            if(AccountListSelected.size() == 0){
                Toast.makeText(AddAcToGroupActivity.this, "No Account selected to Add to Group!", Toast.LENGTH_SHORT).show();
            }else{
                // Each selected name becomes one row with the group id, so selecting two names for
                // group 4 inserts two rows with GroupId 4. The database is opened and closed once
                // per name, and quotes in names are doubled to keep them inside the SQL literal.
                for(int i = 0;i<AccountListSelected.size(); i++) {
                    SQLiteDatabase dB = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                    dB.execSQL("CREATE TABLE IF NOT EXISTS AccountGroupMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName TEXT,GroupId INTEGER);");
                    dB.execSQL("INSERT INTO AccountGroupMapping (AccountName,GroupId) VALUES('" + AccountListSelected.get(i).replace("'", "''") + "'," + GroupId + ");");
                    dB.close();
                }
                Toast.makeText(AddAcToGroupActivity.this, "Accounts Added to Group!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra("Id", GroupId);
                intent.putExtra("Name", GroupName);
                startActivity(intent);
                // finish() drops this picker, so going back from the group detail does not return
                // to the old selection.
                finish();
            }
        }
    }

    /**
     * Returns true only when the selected firm ID is 0 and the Customers table has at least one
     * row. It creates that table first so the count query works on a fresh database. Any other
     * firm ID returns false, which leads to the no-accounts toast.
     */
    public boolean GetAllAccountsExistance(){
        SQLiteDatabase dB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0){
            dB.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor c = dB.rawQuery("Select Username from Customers", null);
            if(c.getCount()>0){
                c.close();
                dB.close();
                return  true;
            }
            c.close();
        }
        dB.close();
        return false;
    }

    /**
     * Builds the list of Customers names not mapped to GroupId, sorted on the first selected
     * column. The mapping table is created first so the subquery works before any group has
     * members. For a non-zero firm ID the list is returned empty.
     */
    public ArrayList<String> GetAllAccounts(){
        ArrayList<String> AccList = new ArrayList<String>();
        SQLiteDatabase dB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        String Query = "";
        dB.execSQL("CREATE TABLE IF NOT EXISTS AccountGroupMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName TEXT,GroupId INTEGER);");
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            Query = "Select  Username from Customers where Username not in (select AccountName from AccountGroupMapping where GroupId = "+GroupId+") ORDER BY 1";
            Cursor c = dB.rawQuery(Query, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String Ac = c.getString(0);
                    AccList.add(Ac);
                }
            }
            c.close();
        }
        dB.close();
        return AccList;
    }
}
