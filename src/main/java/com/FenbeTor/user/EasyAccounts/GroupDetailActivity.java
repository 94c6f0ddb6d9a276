/*
 * Shows the accounts mapped to one custom group, chosen by the Id and Name intent extras, each
 * with its net balance, followed by a total row. The user can select accounts and remove them from
 * the group. FetchAllDetail rebuilds the backing list, the adapter and the click handler from the
 * CustomerDB database; it runs once in onCreate and again after each removal. ListSelectedAccount
 * holds the selected account names and is shared by the item click handler, which toggles entries,
 * the row renderer, which shades selected rows, and the remove button, which deletes their
 * mappings. The other buttons and the back key open related screens, passing the group id and name
 * along.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupDetailActivity extends AppCompatActivity implements View.OnClickListener{
    String GroupName="";
    int GroupId=0;
    Button btnAddToGroup;
    ListView listViewAccountList;
    TextView textViewTotalAccounts;
    Button buttonRemoveFromGroup;
    TextView OrgName;
    TextView textViewLabelForGroup;
    ImageButton imageButtonManage;
    Button btnGroupTransaction;
    ArrayList<String> ListSelectedAccount;
    ArrayAdapter<PartySummery> arrayAdapter;
    List<PartySummery> mPartyListForGroup;
    /**
     * Running totals that FetchAllDetail fills: TotalCrBalance sums positive balances and
     * TotalDrBalance sums the rest, so it is zero or negative. Only the total row reads them.
     */
    int TotalCrBalance=0;
    int TotalDrBalance=0;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // The extras are required, because a null bundle throws on the next line. A missing "Id"
        // key yields 0.
        Bundle b = getIntent().getExtras();
        GroupId = b.getInt("Id");
        GroupName = b.getString("Name");
        btnAddToGroup = findViewById(R.id.btnAddToCustomGroup);
        listViewAccountList = findViewById(R.id.LvAllAcForCustomGroup);
        textViewTotalAccounts = findViewById(R.id.tvLabelForTotalAccountsByCustomGroupDetail);
        buttonRemoveFromGroup = findViewById(R.id.btnRemoveFromCustomGroup);
        imageButtonManage = findViewById(R.id.btnManageGroupDetail);
        btnGroupTransaction = findViewById(R.id.btnGroupTransactionGroupDetail);
        OrgName =  findViewById(R.id.tvOrgHeaderAcByCustomGroupDetail);
        textViewLabelForGroup = findViewById(R.id.tvLabelForGroupByCustomGroupDetail);

        // The firm-name header is shown only when the application holds a non-empty name;
        // otherwise it is removed from the layout.
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
            String ON = ((MyApplication) this.getApplication()).getGlobalFirmName();
            OrgName.setText(ON);
        } else {
            OrgName.setVisibility(View.GONE);
        }
        textViewLabelForGroup.setText(GroupName);

        // The selection list must exist before FetchAllDetail runs, because the row renderer and
        // click handler read it.
        ListSelectedAccount = new ArrayList<>();

        FetchAllDetail();

        mAdView = findViewById(R.id.adView);
        // Ads load only for non-premium users. The test device id comes from a string resource.
        if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()){
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }
        else{
            mAdView.setVisibility(View.GONE);
        }

        btnAddToGroup.setOnClickListener(this);
        buttonRemoveFromGroup.setOnClickListener(this);
        imageButtonManage.setOnClickListener(this);
        btnGroupTransaction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == btnAddToGroup){
            Intent addAcToCustomGroupIntent = new Intent(this, AddAcToGroupActivity.class);
            addAcToCustomGroupIntent.putExtra("Id", GroupId);
            addAcToCustomGroupIntent.putExtra("Name", GroupName);
            startActivity(addAcToCustomGroupIntent);
        }
        else if(v==buttonRemoveFromGroup){
            // With nothing selected, the user sees a toast and the database is not opened.
            if(ListSelectedAccount.size()==0)
            {
                Toast.makeText(this, "No Account Selected!!", Toast.LENGTH_SHORT).show();
            }
            else {
                SQLiteDatabase myDataBase = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                for(int i=0;i<ListSelectedAccount.size();i++){
                    // Doubling single quotes keeps a name with an apostrophe inside the SQL string
                    // literal, so O'Neil becomes 'O''Neil'.
                    String ss = ListSelectedAccount.get(i).replaceAll("'","''");
                    // Deletes only the account's mapping to this group; its transactions in
                    // CreditDebitMoney remain.
                    String sSQL = "DELETE FROM AccountGroupMapping WHERE AccountName = '"+ss+"' and GroupId = "+GroupId+";";
                    myDataBase.execSQL(sSQL);
                }
                myDataBase.close();
                Toast.makeText(this, "Selected Accounts Remmoved From Group!", Toast.LENGTH_SHORT).show();
                // The selection is cleared before reloading so that no stale names shade rows in
                // the rebuilt list.
                ListSelectedAccount =  new ArrayList<>();
                FetchAllDetail();

            }
        }
        else if(v == imageButtonManage){
            Intent AddCustomerIntent = new Intent(this, ManageGroupActivity.class);
            AddCustomerIntent.putExtra("Id", GroupId);
            AddCustomerIntent.putExtra("Name", GroupName);
            startActivity(AddCustomerIntent);
        }
        else if(v == btnGroupTransaction){
            Intent GroupTransactionsIntent = new Intent(this, GroupTransactionsActivity.class);
            GroupTransactionsIntent.putExtra("Id", GroupId);
            GroupTransactionsIntent.putExtra("Name", GroupName);
            startActivity(GroupTransactionsIntent);
        }
    }

    /**
     * Each call resets both totals and builds a fresh list and adapter, so balances are never
     * added twice across reloads. The list is then filled from the cursor, with a total row
     * appended last.
     */
    private void FetchAllDetail(){
        TotalCrBalance=0;
        TotalDrBalance=0;
        mPartyListForGroup = new LinkedList<PartySummery>();
        // The adapter and the outer code share mPartyListForGroup, so adding to the list and
        // calling notifyDataSetChanged is enough to refresh the display.
        arrayAdapter = new ArrayAdapter<PartySummery>(this, R.layout.summery_list, mPartyListForGroup){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.summery_list, parent, false);
                }
                PartySummery currentItem = mPartyListForGroup.get(position);
                TextView tvPartyName = convertView.findViewById(R.id.SummeryPartyDetail);
                tvPartyName.setText(currentItem.getPartyName());
                TextView tvPartyBalance = convertView.findViewById(R.id.SummeryBalance);
                tvPartyBalance.setText(String.valueOf(currentItem.getPartyBalance()));
                // The total row has balance 0 and instead shows the running totals on a green
                // background, with the debit total negated. For balances 500, -200 and -100, it
                // shows Cr 500 and Dr 300.
                if(currentItem.isTotal()) {
                    TextView tvPartyBalanceCr = convertView.findViewById(R.id.SummeryBalanceCr);
                    convertView.setBackgroundColor(getResources().getColor(R.color.colorGreenColorCoding));
                    tvPartyBalanceCr.setText(String.valueOf(TotalCrBalance));
                    TextView tvPartyBalanceDr = convertView.findViewById(R.id.SummeryBalanceDr);
                    tvPartyBalanceDr.setText(String.valueOf(TotalDrBalance*-1));
                }
                else{
                    // Selection is matched by account name, the same key the remove button deletes
                    // by.
                    if (ListSelectedAccount.contains(currentItem.getPartyName())){
                        convertView.setBackgroundColor(Color.LTGRAY);
                    }
                    else{
                        convertView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // A zero balance goes to the credit column, and a negative one goes to debit
                    // as a positive number.
                    if( currentItem.getPartyBalance() >=0 ) {
                        TextView tvPartyBalanceCr = convertView.findViewById(R.id.SummeryBalanceCr);
                        tvPartyBalanceCr.setText(String.valueOf(currentItem.getPartyBalance()));
                        TextView tvPartyBalanceDr = convertView.findViewById(R.id.SummeryBalanceDr);
                        tvPartyBalanceDr.setText("");
                    }else{
                        TextView tvPartyBalanceCr = convertView.findViewById(R.id.SummeryBalanceCr);
                        tvPartyBalanceCr.setText("");
                        TextView tvPartyBalanceDr = convertView.findViewById(R.id.SummeryBalanceDr);
                        tvPartyBalanceDr.setText(String.valueOf(currentItem.getPartyBalance()*-1));
                    }
                }
                return convertView;
            }
        };
        listViewAccountList.setAdapter(arrayAdapter);
        // Clicks on the total row are ignored. Any other click adds the account name to the
        // selection or removes it, then redraws so the shading follows.
        listViewAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String t = mPartyListForGroup.get(position).getPartyName();
                if(!mPartyListForGroup.get(position).isTotal()){
                    if(ListSelectedAccount.contains(t)){
                        int index = ListSelectedAccount.indexOf(t);
                        ListSelectedAccount.remove(index);
                        arrayAdapter.notifyDataSetChanged();
                    }
                    else{
                        ListSelectedAccount.add(t);
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        SQLiteDatabase myDataBase;
        myDataBase = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        String sSQL = "";

        // The tables are created and the query is built only while the default firm (id 0) is
        // selected.
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
            myDataBase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            myDataBase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            myDataBase.execSQL("CREATE TABLE IF NOT EXISTS AccountGroupMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName TEXT,GroupId INTEGER);");

            // Each account's net balance is its credits minus its debits, because CrDr = 1 adds
            // Amount and any other value subtracts it. Credits of 1000 and a debit of 300 give
            // 700. Only accounts mapped to this group count, sorted by name. The inner join leaves
            // out mapped accounts that have no transactions.
            sSQL = "Select Distinct " +
                    "    Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance" +
                    " from " +
                    "              CreditDebitMoney" +
                    " INNER JOIN " +
                    "        AccountGroupMapping " +
                    " ON " +
                    "                AccountGroupMapping.AccountName = CreditDebitMoney.Username" +
                    " WHERE " +
                    "             AccountGroupMapping.GroupId = "+GroupId+
                    " Group By " +
                    "         Username" +
                    " ORDER BY " +
                    "          Username";
        }
        Cursor c = myDataBase.rawQuery(sSQL, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // The balance column is read as an int, and the account starts out unselected in
                // the list.
                PartySummery temp = new PartySummery(c.getString(0),c.getInt(1),false);
                mPartyListForGroup.add(temp);
                // Only a strictly positive balance counts as credit. A zero balance lands in the
                // debit total and adds nothing.
                if (c.getInt(1)>0){
                    TotalCrBalance = TotalCrBalance + c.getInt(1);
                }
                else{
                    TotalDrBalance = TotalDrBalance + c.getInt(1);
                }
                arrayAdapter.notifyDataSetChanged();
            }
            // The synthetic "Total" row is always appended last, so the account count is size
            // minus one. When no account is found, no total row is added and the count label
            // shows 0.
            PartySummery temp = new PartySummery("Total",0,true);
            mPartyListForGroup.add(temp);
            arrayAdapter.notifyDataSetChanged();
            textViewTotalAccounts.setText("Total No. Of Accounts : "+String.valueOf(mPartyListForGroup.size()-1));
        }
        else {
            textViewTotalAccounts.setText("Total No. Of Accounts : 0");
        }
        c.close();
        myDataBase.close();
    }

    /**
     * Back always starts CustomGroupListActivity and finishes this screen, rather than returning
     * to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent all_Ac_By_Custom_Group = new Intent(this, CustomGroupListActivity.class);
        startActivity(all_Ac_By_Custom_Group);
        finish();
    }
}
