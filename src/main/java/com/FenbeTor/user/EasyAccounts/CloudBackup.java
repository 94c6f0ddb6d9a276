/*
 * Lets a signed-in user copy the selected firm's local SQLite customers and transactions to
 * Firebase Realtime Database, list those copies, restore one into the local tables, or delete one.
 * onCreate picks the per-firm backup list node and fills a ListView from it through a child
 * listener. A long press stores the chosen record in BackupName and BackupID, which the restore
 * and delete branches of onClick then read. Firm ID 0 uses the plain table names and the
 * "Backup"/"AllBackupList" nodes, while any other ID is appended to each of them. Creating a
 * backup costs 500 reward coins unless the user is premium, and restore ends by pulling the
 * balance back from the cloud.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CloudBackup extends AppCompatActivity implements View.OnClickListener {
    /**
     * The buttons are kept as fields because onClick tells them apart by reference equality with
     * the clicked view.
     */
    Button CreateCloudBackup, RestoreCloudBackup,DeleteCloudBackup;
    FirebaseDatabase database;
    FirebaseAuth firebaseAuth;
    /**
     * The customerRef and transactionRef fields are hidden by locals of the same name in onClick.
     * The two *Restore references are reassigned on every restore or delete.
     */
    DatabaseReference backupListRef, GlobalBackupListRef,customerRef,transactionRef,customerRefRestore, transactionRefRestore;
    ListView listviewCloudBackup;
    TextView FirmNameSelected;
    /**
     * Backs the adapter. Only onChildAdded appends to it, and nothing removes entries while the
     * activity is alive.
     */
    ArrayList<BackupRecord> backupList;
    /**
     * BackupName holds the backupDate string of the long-pressed record and doubles as the path
     * segment of that backup. An empty value means nothing is selected. BackupID holds the push
     * key of the list entry.
     */
    String BackupName="",BackupID="";
    /**
     * Kept so onDestroy can detach exactly this listener from backupListRef.
     */
    ChildEventListener backupListListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup);

        database = FirebaseDatabase.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        // keepSynced on the whole user root keeps that subtree cached and refreshed on the device
        // while the app runs.
        DatabaseReference myRef = database.getReference(firebaseAuth.getCurrentUser().getUid());
        myRef.keepSynced(true);

        GlobalBackupListRef=database.getReference("GlobalBackupList/AllBackupList");
        // The list node depends on the firm. Firm 0 reads uid/AllBackupList, and firm 3 would read
        // uid/AllBackupList3.
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            backupListRef = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/AllBackupList");
        }
        else
            backupListRef=database.getReference(firebaseAuth.getCurrentUser().getUid()+"/AllBackupList"+String.valueOf(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()));

        CreateCloudBackup=(Button)findViewById(R.id.btnCreateCloudBackup);
        RestoreCloudBackup=(Button)findViewById(R.id.btnRestoreCloudBackup);
        DeleteCloudBackup=(Button)findViewById(R.id.btnDeleteBackup);
        FirmNameSelected=(TextView)findViewById(R.id.tvFirmIDCloudBackup);
        listviewCloudBackup=(ListView) findViewById(R.id.lvCloudBackupList);
        backupList=new ArrayList<>();

        // The firm label only appears for a nonzero firm, shown as for example "3 : " followed by
        // the firm name.
        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()!=0) {
            FirmNameSelected.setVisibility(View.VISIBLE);
            FirmNameSelected.setText(String.valueOf(((MyApplication) this.getApplication()).getGlobalFirmIDSelected())+" : "+((MyApplication) this.getApplication()).getGlobalFirmName());
        }

        // The row view is built by hand so the selected backup can be painted green.
        final ArrayAdapter<BackupRecord> arrayAdapter=new ArrayAdapter<BackupRecord>(this,R.layout.backup_list,backupList)
        {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A recycled row is reused, and a new one is inflated only when none is handed in.
                if(convertView==null) convertView=getLayoutInflater().inflate(R.layout.backup_list,parent,false);
                BackupRecord backup=backupList.get(position);
                TextView BackupDate=(TextView) convertView.findViewById(R.id.tvBackupListName);
                BackupDate.setText(backup.getBackupDate());

                // The text just set is compared with BackupName, so the green highlight follows
                // the selected backup when rows are recycled or the list is refreshed. All other
                // rows are reset to transparent.
                if(((TextView) convertView.findViewById(R.id.tvBackupListName)).getText().toString().equals(BackupName)) {
                    convertView.setBackgroundColor(Color.GREEN);
                }
                else{
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
                return  convertView;
            }
        };
        listviewCloudBackup.setAdapter(arrayAdapter);

        // When first attached, Firebase calls onChildAdded once per existing child and later once
        // for each new one. The list therefore fills on open and grows as backups are created
        // here.
        backupListListener = backupListRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Maps the child's fields onto BackupRecord through its bean properties.
                BackupRecord backupRecord= dataSnapshot.getValue(BackupRecord.class);
                backupList.add(backupRecord);
                arrayAdapter.notifyDataSetChanged();
            }

            // Changes, removals and moves are ignored. Delete instead restarts the activity so the
            // list is rebuilt.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        CreateCloudBackup.setOnClickListener(this);
        RestoreCloudBackup.setOnClickListener(this);
        DeleteCloudBackup.setOnClickListener(this);

        listviewCloudBackup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is taken from backupList by position, so it matches what getView
                // drew.
                BackupRecord backupRecord= backupList.get(position);
                BackupName=backupRecord.getBackupDate();
                BackupID=backupRecord.getBackupID();

                // getChildCount covers only the rows currently on screen. Off-screen rows get
                // their colour from the BackupName check in getView when they are drawn.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
                // change the background color of the selected element
                view.setBackgroundColor(Color.GREEN);

                // Returning true consumes the long press, so no normal click follows.
                return true;
            }
        });

        // Only a warning. None of the buttons check connectivity before acting.
        if(!isNetworkAvailable())
            Toast.makeText(CloudBackup.this, "Internet Connection not Available!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by reference against the three button fields.
        if (v==CreateCloudBackup)
        {
            Date date = new Date();
            // The name has the form day_MonthName_year_millis. The millisecond suffix keeps two
            // backups made on the same day apart. MMMM gives the full month name in the device
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MMMM_yyyy");
            String DateNow = sdf.format(date) + "_" + String.valueOf(System.currentTimeMillis());
            // These locals hide the fields of the same name and point at
            // uid/Backup/<name>/Customers and uid/Backup/<name>/Transactions.
            DatabaseReference customerRef = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup/" + DateNow + "/Customers");
            DatabaseReference transactionRef = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup/" + DateNow + "/Transactions");

            // For a nonzero firm the name gains "__" plus the firm ID and the parent node becomes
            // "Backup" plus the ID. Firm 3 gives uid/Backup3/<day_Month_year_millis>__3/Customers.
            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()!=0) {
                Date date2 = new Date();
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd_MMMM_yyyy");
                String DateNow2 = sdf2.format(date2) + "_" + String.valueOf(System.currentTimeMillis())+"__"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected();

                customerRef= database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup"+String.valueOf(((MyApplication) this.getApplication()).getGlobalFirmIDSelected())+"/" + DateNow2 + "/Customers");
                transactionRef = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup"+String.valueOf(((MyApplication) this.getApplication()).getGlobalFirmIDSelected())+"/" + DateNow2 + "/Transactions");

                // DateNow is replaced so the list record stores the firm-suffixed name, which
                // restore and delete later use as the path segment.
                DateNow=DateNow2;
            }


            // Only proceeds when the customer table has at least one row. For firm 0 this call
            // also creates the table if it is missing.
            if (getAllAccountsExistance())
            {

                // The 500 threshold matches the fixed deduction in DeductRewards. Premium users
                // skip the check, and a short balance sends the user to RewardsActivity without
                // writing anything.
                if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 500 && !((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                    Toast.makeText(CloudBackup.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, RewardsActivity.class);
                    startActivity(intent);
                }
                else {
                    SQLiteDatabase mydatabase1 = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

                    Cursor resultSet = null;
                    if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
                         // ORDER BY 1 sorts by the first selected column, Username.
                         resultSet = mydatabase1.rawQuery("Select Username, Gov, PhoneNumber  from Customers ORDER BY 1", null);
                    }
                    else {
                        resultSet = mydatabase1.rawQuery("Select Username, Gov, PhoneNumber  from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY 1", null);
                    }
                    if (resultSet.getCount() > 0) {
                        while (resultSet.moveToNext()) {
                            String Username = resultSet.getString(0);
                            String Gov = resultSet.getString(1);
                            String PhoneNumber = resultSet.getString(2);
                            // push() generates a key that sorts by creation time, so the cloud
                            // children keep the query's row order.
                            String key = customerRef.push().getKey();
                            CustomerAccount customerAccount = new CustomerAccount(Username, Gov, PhoneNumber);
                            customerRef.child(key).setValue(customerAccount);
                        }

                        // getAllTransaction also creates the transaction table if it is missing.
                        // When it finds no rows, nothing is written under Transactions.
                        if (getAllTransaction()) {

                            Cursor resultSet2=null;
                            if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
                                resultSet2 = mydatabase1.rawQuery("Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney ORDER BY TimeDate", null);
                            }
                            else{
                                resultSet2 = mydatabase1.rawQuery("Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+ " ORDER BY TimeDate", null);
                            }
                            if (resultSet2.getCount() > 0) {
                                while (resultSet2.moveToNext()) {
                                    String transactionCustomerName = resultSet2.getString(0);
                                    // Amount and CrDr are read as integers and then turned into
                                    // strings for CustomerTransaction. TimeDate and TimeStamp are
                                    // read directly as strings.
                                    Integer transactionAmount = resultSet2.getInt(1);
                                    String transactionTimeDate = resultSet2.getString(2);
                                    Integer transactionCrDr = resultSet2.getInt(3);
                                    String transactionComment = resultSet2.getString(4);
                                    String transactionTimeStamp = resultSet2.getString(5);

                                    String key2 = transactionRef.push().getKey();
                                    CustomerTransaction customerTransaction = new CustomerTransaction(transactionCustomerName, transactionAmount.toString(), transactionTimeDate, transactionCrDr.toString(), transactionComment, transactionTimeStamp);
                                    transactionRef.child(key2).setValue(customerTransaction);

                                }
                            }
                            resultSet2.close();
                        }
                        //add reward balance at last
                        database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Rewards").child("rewardBalance").setValue(((MyApplication) this.getApplication()).getGlobalRewardBalance());
                    }
                    resultSet.close();
                    mydatabase1.close();

                    //add list of backup
                    String keyBackup = backupListRef.push().getKey();
                    BackupRecord backupRecord = new BackupRecord(DateNow, keyBackup);
                    backupListRef.child(keyBackup).setValue(backupRecord);

                    // The copy on the global list gets a separate push key under the user's ID, so
                    // its key differs from BackupID.
                    GlobalBackupListRef.child(firebaseAuth.getCurrentUser().getUid()).push().setValue(backupRecord);

                    // Premium users create backups without being charged.
                    if (!((MyApplication) this.getApplication()).isGlobalPremiumUser()){
                        DeductRewards();
                    }
                    Toast.makeText(CloudBackup.this, "Backup Created successfully!", Toast.LENGTH_SHORT).show();

                }
            }
            else
            {
                Toast.makeText(CloudBackup.this, "No Data!", Toast.LENGTH_SHORT).show();
            }

        }
        else if (v==RestoreCloudBackup)
        {
            // A backup must first be chosen by long press, since BackupName starts empty.
            if (BackupName.isEmpty())
            {
                Toast.makeText(CloudBackup.this, "Please Select Backup File To Restore!", Toast.LENGTH_SHORT).show();
            }
            else {
                // The restore only runs for a signed-in user who has a phone number. Otherwise the
                // branch is skipped entirely.
                if (firebaseAuth.getCurrentUser()!=null && firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                    SQLiteDatabase mydatabase = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

                        // Firm 0 reads from uid/Backup/<name> and writes into the unsuffixed
                        // tables.
                        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                            customerRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup/" + this.BackupName + "/Customers");
                            transactionRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup/" + this.BackupName + "/Transactions");

                            // The tables are created first so that the "delete from" in the
                            // callbacks has a table to clear on a fresh install.
                            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
                            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");


                            // The snapshot is read once, and the callback runs later on the main
                            // thread. The local table is wiped only once data arrives. When the
                            // snapshot is empty, the table simply stays empty.
                            customerRefRestore.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    mydatabase.execSQL("delete from Customers");
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                            CustomerAccount customerAccount = dataSnapshot1.getValue(CustomerAccount.class);
                                            // Bound arguments carry the values. The name and
                                            // location are trimmed, and SQLite assigns a new Id to
                                            // each row.
                                            mydatabase.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);",
                                                    new Object[]{customerAccount.getCustomerName().trim(), customerAccount.getCustomerLocation().trim(), customerAccount.getPhoneNumber()});
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(CloudBackup.this, "Restore Failed!", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Transactions are restored the same way and independently of the
                            // customer read, so either callback may finish first.
                            transactionRefRestore.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    mydatabase.execSQL("delete from CreditDebitMoney");
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                            CustomerTransaction customerTransaction = dataSnapshot1.getValue(CustomerTransaction.class);
                                            // Amount and CrDr arrive as the strings written at
                                            // backup time and are bound into INTEGER-typed
                                            // columns.
                                            mydatabase.execSQL("INSERT INTO CreditDebitMoney (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                                                    new Object[]{customerTransaction.getTransactionCustomerName().trim(), customerTransaction.getTransactionAmount(), customerTransaction.getTransactionTimeDate(),
                                                    customerTransaction.getTransactionCrDr(), customerTransaction.getTransactionComment().trim(), customerTransaction.getTransactionTimeStamp()});


                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(CloudBackup.this, "Restore Failed!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // A nonzero firm reads from uid/Backup<id>/<name>. Unlike the firm 0
                            // branch, no tables are created here before the callbacks clear and
                            // fill Customers<id> and CreditDebitMoney<id>.
                            customerRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "/" + this.BackupName + "/Customers");
                            transactionRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "/" + this.BackupName + "/Transactions");


                            customerRefRestore.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // getApplication() is called without "this" because inside the
                                    // anonymous listener "this" is the listener, not the activity.
                                    mydatabase.execSQL("delete from Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected());
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                            CustomerAccount customerAccount = dataSnapshot1.getValue(CustomerAccount.class);
                                            mydatabase.execSQL("INSERT INTO Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " (Username,Gov,PhoneNumber) VALUES(?,?,?);",
                                                    new Object[]{customerAccount.getCustomerName().trim(), customerAccount.getCustomerLocation().trim(), customerAccount.getPhoneNumber()});
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(CloudBackup.this, "Restore Failed!", Toast.LENGTH_SHORT).show();
                                }
                            });

                            transactionRefRestore.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    mydatabase.execSQL("delete from CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected());
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                            CustomerTransaction customerTransaction = dataSnapshot1.getValue(CustomerTransaction.class);
                                            mydatabase.execSQL("INSERT INTO CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " (Username,Amount,TimeDate,CrDr,Comment,TimeStamp) VALUES(?,?,?,?,?,?);",
                                                    new Object[]{customerTransaction.getTransactionCustomerName().trim(), customerTransaction.getTransactionAmount(), customerTransaction.getTransactionTimeDate(),
                                                    customerTransaction.getTransactionCrDr(), customerTransaction.getTransactionComment().trim(), customerTransaction.getTransactionTimeStamp()});
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(CloudBackup.this, "Restore Failed!", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    // Restores the reward balance from the cloud into both the app state and the
                    // local RewardUser table.
                    SyncRewards();
                }

                Toast.makeText(CloudBackup.this, "Backup Restored successfully!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (v==DeleteCloudBackup)
        {
            // Like restore, delete needs a long-pressed selection.
            if (BackupName.isEmpty())
            {
                Toast.makeText(CloudBackup.this, "Please Select Backup File To Delete!", Toast.LENGTH_SHORT).show();
            }
            else {
                    // The paths are built exactly as on restore, so the same backup name maps to
                    // the same nodes.
                    if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                        customerRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup/" + this.BackupName + "/Customers");
                        transactionRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup/" + this.BackupName + "/Transactions");
                    } else {
                        customerRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "/" + this.BackupName + "/Customers");
                        transactionRefRestore = database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Backup" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "/" + this.BackupName + "/Transactions");
                    }

                    // Both data subtrees and the list entry are removed asynchronously. The global
                    // list copy is left in place.
                    customerRefRestore.removeValue();
                    transactionRefRestore.removeValue();
                    backupListRef.child(BackupID).removeValue();

                Toast.makeText(CloudBackup.this, "Backup Deleted Successfully!", Toast.LENGTH_SHORT).show();

                // Restarts the activity so the ListView is rebuilt from the listener, since
                // onChildRemoved does nothing and backupList still holds the deleted record.
                Intent intent = new Intent(CloudBackup.this, CloudBackup.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Returns true when the firm's customer table has at least one row. The firm 0 branch creates
     * the table first, while the other branch queries Customers<id> directly.
     */
    public boolean getAllAccountsExistance() {
        boolean sucess=false;
        SQLiteDatabase mydatabase1 = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            mydatabase1.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor resultSet = mydatabase1.rawQuery("Select Username from Customers", null);

            // On success, both the cursor and the database are closed before the early return.
            if (resultSet.getCount() > 0) {
                sucess = true;
                resultSet.close();
                mydatabase1.close();
                return sucess;
            }
            resultSet.close();
        }
        else
        {
            Cursor resultSet = mydatabase1.rawQuery("Select Username from Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected(), null);

            if (resultSet.getCount() > 0) {
                sucess = true;
                resultSet.close();
                mydatabase1.close();
                return sucess;
            }
            resultSet.close();
        }
        mydatabase1.close();

        return sucess;
    }

    /**
     * Returns true when the firm's transaction table has rows. Both branches create the table
     * first, so a missing table counts as empty.
     */
    public boolean getAllTransaction() {
        boolean sucess=false;
        SQLiteDatabase mydatabase1 = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected()==0) {
            mydatabase1.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            Cursor resultSet = mydatabase1.rawQuery("Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney ORDER BY TimeDate", null);

            if (resultSet.getCount() > 0) {
                sucess = true;
            }
            resultSet.close();
        }
        else
        {
            mydatabase1.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            Cursor resultSet = mydatabase1.rawQuery("Select Username,Amount,TimeDate,CrDr,Comment,TimeStamp from CreditDebitMoney" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " ORDER BY TimeDate", null);

            if (resultSet.getCount() > 0) {
                sucess = true;
            }
            resultSet.close();
        }
        mydatabase1.close();

        return sucess;
    }

    /**
     * Subtracts a fixed 500 coins and writes the result to the app state, the cloud and the local
     * table. A balance of 750 becomes 250. The caller has already checked that a non-premium user
     * holds at least 500.
     */
    private void DeductRewards() {
        int deduction = 500;
        int RewardBalance= ((MyApplication) this.getApplication()).getGlobalRewardBalance();
        int newRewardBalance = RewardBalance - deduction;
        ((MyApplication) this.getApplication()).setGlobalRewardBalance(newRewardBalance);
        database.getReference(firebaseAuth.getCurrentUser().getUid() + "/Rewards").child("rewardBalance").setValue(newRewardBalance);
        // With no WHERE clause, every row of RewardUser is set. No CREATE TABLE is run here,
        // unlike in SyncRewards.
        String InsertStringRewardBalance = "UPDATE RewardUser SET RewardBalance = '" + newRewardBalance + "';";
        SQLiteDatabase db = this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        db.execSQL(InsertStringRewardBalance);
        db.close();
    }

    private boolean isNetworkAvailable() {
        // Using ConnectivityManager to check for Network Connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen, so it does not return to whatever
        // was below.
        Intent intent=new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops callbacks from touching the adapter of a destroyed
        // activity.
        backupListRef.removeEventListener(backupListListener);
    }

    private void SyncRewards(){
       // Reads the cloud /Rewards node once. When the node is absent, neither the app state nor
       // the local table changes.
       database.getReference(firebaseAuth.getCurrentUser().getUid()+ "/Rewards").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    Rewards rewards = dataSnapshot.getValue(Rewards.class);
                    // The balance comes from the Rewards bean mapped from the snapshot.
                    int Balance = rewards.getRewardBalance();
                    ((MyApplication) getApplication()).setGlobalRewardBalance(Balance);
                    String InsertStringRewardBalance = "UPDATE RewardUser SET RewardBalance = '" + Balance + "';";
                    SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    // The table is created so the UPDATE has a target. The UPDATE only changes
                    // existing rows, so an empty RewardUser table stays empty.
                    db.execSQL("CREATE TABLE IF NOT EXISTS RewardUser(RewardBalance INTEGER);");
                    db.execSQL(InsertStringRewardBalance);
                    db.close();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
