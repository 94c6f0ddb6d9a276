/*
 * Home screen of the app. Entry is gated behind the device lock-screen credential unless the
 * MyApplication log-in flag is already set. Once past that gate, SetupMainActivity binds the
 * buttons and loads each stored setting from the local "CustomerDB" SQLite database into
 * MyApplication globals. It also mirrors premium and reward state to Firebase Realtime Database
 * under the signed-in user's uid, and its listeners copy cloud changes back into both stores.
 * Control starts at onCreate, passes through startMainActivity, and reaches setup either directly
 * or after the credential result arrives in onActivityResult. A single onClick routes every button
 * to its activity, and onBackPressed clears the flag so the next entry asks again.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * A single onClick handles every registered view by comparing references, so a new button must be
 * both registered in SetupMainActivity and given a branch in onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Button buttonAccounts, buttonByLocation, buttonAllTransaction, buttonCoinsSection,buttonSummerySection,buttonMyDetails,buttonCloudBackup;
    FirebaseDatabase database;
    DatabaseReference databaseRef,rewardRef;
    private FirebaseAuth firebaseAuth;
    AuthUI FirebaseAuthUI;
    TextView textViewOrgName;
    ImageButton imageButtonFirmname,imageButtonShareApp;
    /**
     * Request code for the sign-in flow; onActivityResult uses it to tell that result apart from
     * the credential prompt's result.
     */
    private static final int RC_SIGN_IN = 123;
    protected static final int Read_SMS = 2;
    Button buttonReminders,buttonCsvBackupSection,buttonByGroups,buttonYT,buttonCalculators;
    FloatingActionButton floatingActionButtonNewAccount;
    /**
     * Latest values deserialized by the SyncRewards listeners; they are overwritten on every cloud
     * change.
     */
    PremiumUser mPremiumUser;
    Rewards mRewards;
    /**
     * Request code for the lock-screen credential prompt launched from startMainActivity.
     */
    private static int CODE_AUTHENTICATION_VERIFICATION = 241;
    /**
     * validFromDate receives the formatted ValidFrom of the last RegisterUser row read in
     * getValidation.
     */
    String validTillDate=null,validFromDate=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Setup may be deferred here: when the credential prompt is shown, SetupMainActivity only
        // runs once onActivityResult reports success.
        startMainActivity();
    }

    /**
     * The flag from getLogIn (held in the local named aborted) is true only after a credential
     * check succeeded in this process. When it is false and the device has a secure lock on API 21
     * or later, the confirm-credential screen is launched and setup waits for its result. When the
     * device has no secure lock, or runs an older API, setup runs at once without any prompt.
     */
    public void startMainActivity(){
        //code to prevent unauthentic entry
        boolean aborted=((MyApplication) this.getApplication()).getLogIn();
        if(aborted==false){
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && mKeyguardManager !=null 
                && mKeyguardManager.isKeyguardSecure()) {
            // The two strings are the title and description the system shows on the credential
            // screen; isKeyguardSecure was checked first, so a credential exists to confirm.
            Intent authIntent = mKeyguardManager.createConfirmDeviceCredentialIntent("Authentication required", "password");
            startActivityForResult(authIntent, CODE_AUTHENTICATION_VERIFICATION);
            } else{
            SetupMainActivity();
            }
        }else{
            SetupMainActivity();
        }
    }

        /**
         * Runs from startMainActivity or after a successful credential check. View lookups must
         * come before the Check* calls, because those calls write to textViewOrgName and
         * buttonCoinsSection.
         */
        public void SetupMainActivity(){
        buttonAccounts = (Button) findViewById(R.id.buttonAccounts);
        buttonByLocation = (Button) findViewById(R.id.buttonByLocation);
        buttonAllTransaction = (Button) findViewById(R.id.buttonAllTransaction);
        buttonCoinsSection = (Button) findViewById(R.id.btnCoins);
        buttonSummerySection = (Button) findViewById(R.id.btnSummery);
        buttonMyDetails = (Button) findViewById(R.id.btnMyDetails);
        buttonCloudBackup = (Button) findViewById(R.id.btnBackupCloud);
        imageButtonFirmname = (ImageButton) findViewById(R.id.ibFirmNameMain);
        imageButtonShareApp = (ImageButton) findViewById(R.id.ibShareApp);
        textViewOrgName = (TextView) findViewById(R.id.tvOrgHeaderMain);
        buttonReminders = (Button) findViewById(R.id.btnRemindersHomePage);
        buttonCsvBackupSection = (Button) findViewById(R.id.btnCsvBackupMain);
        buttonByGroups = (Button) findViewById(R.id.btnByGroups);
        buttonYT = (Button) findViewById(R.id.btnYoutube);
        floatingActionButtonNewAccount = (FloatingActionButton) findViewById(R.id.fabNewAccount);
        buttonCalculators = (Button) findViewById(R.id.btnCalculators);

        buttonCoinsSection.setOnClickListener(this);
        buttonSummerySection.setOnClickListener(this);
        buttonMyDetails.setOnClickListener(this);
        buttonCloudBackup.setOnClickListener(this);
        imageButtonFirmname.setOnClickListener(this);
        imageButtonShareApp.setOnClickListener(this);
        buttonReminders.setOnClickListener(this);
        buttonCsvBackupSection.setOnClickListener(this);
        floatingActionButtonNewAccount.setOnClickListener(this);
        buttonByGroups.setOnClickListener(this);
        buttonYT.setOnClickListener(this);
        buttonCalculators.setOnClickListener(this);
        buttonAccounts.setOnClickListener(this);
        buttonByLocation.setOnClickListener(this);
        buttonAllTransaction.setOnClickListener(this);
        // The Firebase handles must be assigned before CheckPrimeUser, CheckRewardBalance and
        // getValidation read them.
        firebaseAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        FirebaseAuthUI = AuthUI.getInstance();

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // Order matters here. CheckPrimeUser sets the premium global, and CheckRewardBalance reads
        // that global to decide whether to overwrite the "Prime" label with a coin count.
        // CheckUserValidation comes last because it can finish this activity.
        CheckGlobalFirmName();
        CheckPrimeUser();
        CheckRewardBalance();
        CheckColorCoding();
        CheckClassicView();
        CheckSingleLineCommentsView();
        CheckLiteMode();
        CheckFinancialFoldingSettings();

        //to prevent unapproved entry of user
        CheckUserValidation();
    }

    //method to check hidden setting whether user wants to show account balances on list view or not
    public boolean CheckShowBalanceSetting(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select isActive from ShowBalanceRecycler",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            int active=cursor.getInt(0);
            if(active==1) {//need to show balance
               mDatabase.close();
                return true;
            }else{
                mDatabase.close();
                return false;
            }
        }else{//entry is null then giving by default this setting
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
            // The text '0' is stored as integer 0, because the column has INTEGER affinity in
            // SQLite, so cursor.getInt reads it back as 0.
            mDatabase.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES('0');");
            mDatabase.close();
            return false;
        }
    }
    /**
     * A global firm id of 0 means the name comes from the first row of the local OrgName table.
     * Any other id keeps whatever name is already held in the global. In both cases, an empty name
     * hides the header with GONE instead of showing a blank line.
     */
    public void CheckGlobalFirmName(){
        int firmSelection=((MyApplication) this.getApplication()).getGlobalFirmIDSelected();
        if(firmSelection==0) {//get firm name for main page display
            SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS OrgName(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, OrgNameCol VARCHAR);");
            Cursor cursor = mDatabase.rawQuery("Select OrgNameCol from OrgName", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String firmname = cursor.getString(0);
                ((MyApplication) this.getApplication()).setGlobalFirmName(firmname);
            }else{//no name of its own: empty, not the name of the firm switched from
                ((MyApplication) this.getApplication()).setGlobalFirmName("");
            }

            // getGlobalFirmName is read back from the global instead of the local variable, so
            // both branches display the same value.
            if(!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()){
                textViewOrgName.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
            }else{
                textViewOrgName.setVisibility(View.GONE);
            }
        }else{
            if(!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()){
                textViewOrgName.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
            }else{
                textViewOrgName.setVisibility(View.GONE);
            }
        }
    }

    //cloud sync
    public void CheckPrimeUser(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS PremiumUser(PremiumBalance INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select PremiumBalance from PremiumUser",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getInt(0)==1){
                ((MyApplication) this.getApplication()).setGlobalPremiumUser(true);
                buttonCoinsSection.setText("Prime");
            }else{
                ((MyApplication) this.getApplication()).setGlobalPremiumUser(false);
            }
        }else{//entry is null then giving by default this setting
            if(firebaseAuth.getCurrentUser()!=null) {
                if(firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                    // The cloud path is keyed by the uid, whatever the local variable is named.
                    String mobileNumber = firebaseAuth.getCurrentUser().getUid();
                    database.getReference(mobileNumber + "/PremiumUser").child("premiumUser").setValue(false);
                }
            }
            ((MyApplication) this.getApplication()).setGlobalPremiumUser(false);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS PremiumUser(PremiumBalance INTEGER);");
            mDatabase.execSQL("INSERT INTO PremiumUser (PremiumBalance) VALUES('0');");
            mDatabase.close();
        }
        mDatabase.close();
    }

    /**
     * Same read-or-default pattern as the other settings: row value 1 enables colour coding, and
     * an empty table gets a 0 row with the feature off.
     */
    public void CheckColorCoding(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS ColorCoding(isColorCoded INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select isColorCoded from ColorCoding",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getInt(0)==1){
                ((MyApplication) this.getApplication()).setGlobalColorCodingEnabled(true);
            }else{
                ((MyApplication) this.getApplication()).setGlobalColorCodingEnabled(false);
            }
        }else{//entry is null then giving by default this setting
            ((MyApplication) this.getApplication()).setGlobalColorCodingEnabled(false);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS ColorCoding(isColorCoded INTEGER);");
            mDatabase.execSQL("INSERT INTO ColorCoding (isColorCoded) VALUES('0');");
            mDatabase.close();
        }
        mDatabase.close();
    }


    /**
     * Classic view is on only for a stored 1; first run stores 0 and leaves it off.
     */
    public void CheckClassicView(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS ClassicView(isClassicView INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select isClassicView from ClassicView",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getInt(0)==1){
                ((MyApplication) this.getApplication()).setGlobalClassicViewEnabled(true);
            }else{
                ((MyApplication) this.getApplication()).setGlobalClassicViewEnabled(false);
            }
        }else{//entry is null then giving by default this setting
            ((MyApplication) this.getApplication()).setGlobalClassicViewEnabled(false);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS ClassicView(isClassicView INTEGER);");
            mDatabase.execSQL("INSERT INTO ClassicView (isClassicView) VALUES('0');");
            mDatabase.close();
        }
        mDatabase.close();
    }

    /**
     * Single-line comments are on only for a stored 1; first run stores 0 and leaves them off.
     */
    public void CheckSingleLineCommentsView(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS SingleLineComments(isSingleLine INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select isSingleLine from SingleLineComments",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getInt(0)==1){
                ((MyApplication) this.getApplication()).setGlobalSingleLineComments(true);
            }else{
                ((MyApplication) this.getApplication()).setGlobalSingleLineComments(false);
            }
        }else{//entry is null then giving by default this setting
            ((MyApplication) this.getApplication()).setGlobalSingleLineComments(false);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS SingleLineComments(isSingleLine INTEGER);");
            mDatabase.execSQL("INSERT INTO SingleLineComments (isSingleLine) VALUES('0');");
            mDatabase.close();
        }
        mDatabase.close();
    }

    /**
     * Unlike the other toggles, lite mode defaults to on. An empty table gets a 1 row and the
     * global is set to true.
     */
    public void CheckLiteMode(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS LiteMode(isLiteMode INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select isLiteMode from LiteMode",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getInt(0)==1){
                ((MyApplication) this.getApplication()).setGlobalLiteMode(true);
            }else{
                ((MyApplication) this.getApplication()).setGlobalLiteMode(false);
            }
        }else{//entry is null then giving by default this setting
            ((MyApplication) this.getApplication()).setGlobalLiteMode(true);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS LiteMode(isLiteMode INTEGER);");
            mDatabase.execSQL("INSERT INTO LiteMode (isLiteMode) VALUES('1');");
            mDatabase.close();
        }
        mDatabase.close();
    }

    /**
     * The row pairs a start date with an on/off flag. The start date is copied to the global only
     * when the flag is 1, so with folding off the global start date stays untouched. First run
     * stores "01/04/2017" with flag 0.
     */
    public void CheckFinancialFoldingSettings(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS FinancialFolding(FinancialPeriodStart TEXT, isFinancialFolding INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select FinancialPeriodStart, isFinancialFolding from FinancialFolding",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            String startDate=cursor.getString(0);
            int folding=cursor.getInt(1);
            if(folding ==1){
                ((MyApplication) this.getApplication()).setGlobalFinancialPeriodFolding(true);
                ((MyApplication) this.getApplication()).setGlobalFinancialPeriodStartDate(startDate);
            }else{
                ((MyApplication) this.getApplication()).setGlobalFinancialPeriodFolding(false);
            }
        }else{//entry is null then giving by default this setting
            ((MyApplication) this.getApplication()).setGlobalFinancialPeriodFolding(false);
            // The default is in dd/MM/yyyy form, the same pattern getDateTimeForFinancialPeriod
            // parses, so "01/04/2017" reads as 1 April 2017.
            String tempDate="01/04/2017";
            String insertcmd = "INSERT INTO FinancialFolding (FinancialPeriodStart,isFinancialFolding) VALUES('" +
                    tempDate+ "','" +
                    0+
                    "');";
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS FinancialFolding(FinancialPeriodStart TEXT, isFinancialFolding INTEGER);");
            mDatabase.execSQL(insertcmd);
            mDatabase.close();
        }
        mDatabase.close();
    }

    /**
     * Parses a dd/MM/yyyy string to epoch milliseconds at local midnight in the device's default
     * time zone. The input must match that pattern exactly.
     */
    private long getDateTimeForFinancialPeriod(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) { }
        long unixtime1 = date.getTime();
        return unixtime1;
    }

    //Method to validate rewards
    public void CheckRewardBalance(){
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RewardUser(RewardBalance INTEGER);");
        Cursor cursor=mDatabase.rawQuery("Select RewardBalance from RewardUser",null);
        if(cursor.getCount()>0){//balance is already updated. Use last minute cloud sync incase of new login
            cursor.moveToFirst();
            int rewardBalance=cursor.getInt(0);
            if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()){
                // This label has no parentheses, unlike the format the Rewards listener writes,
                // for example "Available Coins \n400" versus "Available Coins \n(400)".
                buttonCoinsSection.setText("Available Coins \n"+String.valueOf(rewardBalance));//for default users
            }
            ((MyApplication) this.getApplication()).setGlobalRewardBalance(rewardBalance);
            if(firebaseAuth.getCurrentUser()!=null) {
                if(firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                    String mobileNumber = firebaseAuth.getCurrentUser().getUid();
                    rewardRef = database.getReference(mobileNumber+"/Rewards");
                    rewardRef.child("rewardBalance").setValue(rewardBalance);
                    // keepSynced keeps this node's local cache current even when no listener is
                    // attached.
                    rewardRef.keepSynced(true);
                }
            }
            SyncRewards();
        }else{//no entry then give a starting balance of 400
            int newBalance=400;
            //update balance and save it locally for future use
            String updateCmd = "INSERT INTO RewardUser (RewardBalance) VALUES('" +
                    newBalance+
                    "');";
            mDatabase.execSQL(updateCmd);

            buttonCoinsSection.setText("Available Coins \n"+String.valueOf(newBalance));
            ((MyApplication) this.getApplication()).setGlobalRewardBalance(newBalance);
            if(firebaseAuth.getCurrentUser()!=null) {
                if(firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                    String mobileNumber = firebaseAuth.getCurrentUser().getUid();
                    rewardRef = database.getReference(mobileNumber+"/Rewards");
                    rewardRef.child("rewardBalance").setValue(newBalance);
                    rewardRef.keepSynced(true);
                }
            }
        }
        mDatabase.close();
    }
    /**
     * Does nothing unless a user is signed in with a phone number. It attaches two persistent
     * listeners under the uid, one on PremiumUser and one on Rewards. Each callback updates the
     * MyApplication global, the coins label and the local table, so cloud changes reach the home
     * screen while it is open.
     */
    private void SyncRewards(){
        if(firebaseAuth.getCurrentUser()!=null) {
            if(firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                String mobileNumber =firebaseAuth.getCurrentUser().getUid();
                DatabaseReference databaseRefPrimeUser = database.getReference(mobileNumber+"/PremiumUser");
                databaseRefPrimeUser.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()) {
                            try {
                                // Any failure while deserializing or reading the flag is caught
                                // and reported only by a short toast, leaving the previous premium
                                // state in place.
                                mPremiumUser = dataSnapshot.getValue(PremiumUser.class);
                                boolean premiumStatus = mPremiumUser.isPremiumUser();
                                ((MyApplication) MainActivity.this.getApplication()).setGlobalPremiumUser(premiumStatus);
                                // A cloud value of false only updates the global. The local table
                                // and label are changed only when the value is true.
                                if (premiumStatus) {//premium
                                    //prime user
                                    SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                                    mDatabase.execSQL("CREATE TABLE IF NOT EXISTS PremiumUser(PremiumBalance INTEGER);");
                                    // The UPDATE has no WHERE clause, so every row in PremiumUser
                                    // is set to 1.
                                    mDatabase.execSQL("UPDATE PremiumUser SET PremiumBalance = '" + 1 + "';");
                                    mDatabase.close();

                                    buttonCoinsSection.setText("Prime");
                                }
                            }catch (Exception ex){
                                Toast.makeText(MainActivity.this,"..",Toast.LENGTH_SHORT).show();
                            }
                        }else {//no entry for premiumUser or null for any reason entry then need to give default entry 'false'
                            // A missing node is created with false, so the next onDataChange for
                            // this listener takes the exists branch.
                            databaseRefPrimeUser.child("premiumUser").setValue(false);
                            ((MyApplication) MainActivity.this.getApplication()).setGlobalPremiumUser(false);
                            //set a local prime member table value to zero
                            SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS PremiumUser(PremiumBalance INTEGER);");
                            mDatabase.execSQL("INSERT INTO PremiumUser (PremiumBalance) VALUES('0');");
                            mDatabase.close();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

                rewardRef = database.getReference(mobileNumber + "/Rewards");
                rewardRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()) {
                            mRewards = dataSnapshot.getValue(Rewards.class);
                            // The cloud value wins: it replaces the global and every local
                            // RewardUser row, so a balance changed only locally is overwritten by
                            // the next cloud event.
                            int newRewardBalance = mRewards.getRewardBalance();
                            ((MyApplication) MainActivity.this.getApplication()).setGlobalRewardBalance(newRewardBalance);
                            if(!((MyApplication) MainActivity.this.getApplication()).isGlobalPremiumUser()){
                                //free user
                                buttonCoinsSection.setText("Available Coins \n("+String.valueOf(newRewardBalance)+")");
                            }
                            //update balance and save it locally for future use
                            String updateCmd= "UPDATE "+"RewardUser"+" SET "+"RewardBalance"+" = '" + newRewardBalance + "';";
                            SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                            // The CREATE guard keeps the UPDATE from failing if the table has not
                            // been created yet; on an empty table the UPDATE simply changes
                            // nothing.
                            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RewardUser(RewardBalance INTEGER);");
                            mDatabase.execSQL(updateCmd);
                            mDatabase.close();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

                // Only the Rewards node is kept synced here. The PremiumUser listener relies on
                // its own attachment alone.
                rewardRef.keepSynced(true);
            }
        }
    }

    //code to check device before login method is approved
    public void CheckUserValidation(){

       SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
       mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RegisterUser(MobileNum VARCHAR, ValidFrom INTEGER, ValidTill INTEGER, Password VARCHAR);");
       mDatabase.close();
       getValidation();
    }
    //TimeStamp #LongToDateConversion
    public String convertMilliToDate(String  Millis){
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        long val=Long.parseLong(Millis);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(val);
        String dateText = dateFormat.format(cal.getTime());
        return dateText;
    }

    /**
     * Same conversion with a 12-hour clock and an AM/PM marker; "0" in UTC gives "01-01-1970
     * 12-00-00 AM", because hh shows hour zero as 12.
     */
    public String convertMilliToDate1(String  Millis){
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss a");
        long val=Long.parseLong(Millis);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(val);
        String dateText = dateFormat.format(cal.getTime());
        return dateText;
    }

    /**
     * Parses month-first text with a 12-hour clock, such as "04/01/2017 3:05:00 PM". The input
     * must match the pattern exactly.
     */
    private long currentGetDateTime(String dateTime) {
        //MMDDYYYY hh-mm-ss
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) { }
        long unixtime1 = date.getTime();
        return unixtime1;
    }

    /**
     * Each RegisterUser row's ValidFrom is formatted and recorded; the last row's value is kept in
     * validFromDate. With no rows, it opens RegisterUser and finishes this activity. Both paths
     * return false, and CheckUserValidation ignores the result.
     */
    public boolean getValidation(){
        new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date());
        SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB",MODE_PRIVATE, null);
        Cursor cursor=mDatabase.rawQuery("Select ValidFrom,ValidTill from RegisterUser",null);
        if(cursor.getCount()>0){
            while (cursor.moveToNext()) {
                String fromDate=convertMilliToDate(cursor.getString(0));
                validFromDate=fromDate;
                if(firebaseAuth.getCurrentUser()!=null){
                    if(firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                        // The child key is the raw ValidFrom milliseconds string, so each
                        // registration row has its own entry under Devices. Running this again
                        // rewrites the same key with the same date.
                        database.getReference(firebaseAuth.getCurrentUser().getUid() +"/Devices").child(cursor.getString(0)).setValue(fromDate);
                    }
                }
            }
            mDatabase.close();
        }else{//no entry for mobileNum at all .. call validation activity
            mDatabase.close();
            Intent startRegisterUserActivity=new Intent(this,RegisterUser.class);
            // CLEAR_TOP with finish() leaves the registration screen in place of this one, so back
            // does not return to an unregistered home screen.
            startRegisterUserActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startRegisterUserActivity);
            finish();
        }
        cursor.close();
        return  false;
    }

    /**
     * Opens and closes the database only to learn its file path, then copies that file byte by
     * byte in 1024-byte chunks into an "EasyAccounts" folder on external storage. The name carries
     * only the date, so 5 March 2021 gives "05_03_2021.EasyAccounts", and a second backup on the
     * same day replaces the first. Any exception ends the copy with a toast that includes its
     * message.
     */
    public void backupDatabaseMethod() {
        try {
            // Create file for backup
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
            String backupDate = dateFormat.format(currentDate);

            SQLiteDatabase mDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
            String currentDBPath =mDatabase.getPath();
            mDatabase.close();

            File currentDB = new File(currentDBPath);
            FileInputStream fis = new FileInputStream(currentDB);

            File f = new File(Environment.getExternalStorageDirectory().getPath(), "EasyAccounts");
            if (!f.exists()) {
                f.mkdirs();
            }
            String backupPath = f.getAbsolutePath() + "/" + backupDate + ".EasyAccounts";
            OutputStream output = new FileOutputStream(backupPath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, so the loop stops there; each pass writes exactly
            // the bytes just read.
            while ((length = fis.read(buffer)) > 0) {
                //write file here
                output.write(buffer, 0, length);
            }

            output.flush();

            output.close();
            fis.close();
            Toast.makeText(getApplicationContext(), "Backup created @" + backupPath, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Can not create backup."+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected static final int WRITE_REQUEST_CODE = 1;

    /**
     * Copies right away when write access to external storage is granted. Otherwise it shows the
     * explanation toast and asks for the permission, whether or not a rationale is due. The copy
     * then happens in onRequestPermissionsResult once the user grants it.
     */
    public void backupDatabase(final View v) throws IOException {
        boolean showRationale = false;
        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==(PackageManager.PERMISSION_GRANTED))){
            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ( showRationale ) {
                Toast.makeText(getApplicationContext(),"Easy Accounts needs to access your external storage to create backup file.",Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String [] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_REQUEST_CODE);
            } else {
                Toast.makeText(getApplicationContext(),"Easy Accounts needs to access your external storage to create backup file.",Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String [] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_REQUEST_CODE);
            }
        }else{
            backupDatabaseMethod();
        }
    }

    /**
     * Only one permission is requested, so only the first grant result is checked. An empty result
     * array, as when the request is interrupted, is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case WRITE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    backupDatabaseMethod();
                } else {
                    Toast.makeText(getApplicationContext(),"Back up file can not be created.",Toast.LENGTH_LONG).show();
                }
                return;
        }
    }
    /**
     * Every tap re-checks the credential gate before acting. While the log-in flag is false on a
     * secure device, the tap only starts a new MainActivity, whose startMainActivity raises the
     * credential prompt. Otherwise the tapped view is matched by reference and its screen is
     * opened.
     */
    @Override
    public void onClick(View view) {
        //protecting the button onclick event
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean aborted=((MyApplication) this.getApplication()).getLogIn();
        if(aborted==false && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && mKeyguardManager !=null
                && mKeyguardManager.isKeyguardSecure()) {
            startActivity(new Intent(this,MainActivity.class));//restart to ask for device credentials again
        }else{
            if (view == buttonAccounts) {
                // The stored show-balance setting decides which of the two account list screens
                // opens.
                if(CheckShowBalanceSetting()) {
                    startActivity(new Intent(MainActivity.this, AccountsListViewActivity.class));
                }else {
                    startActivity(new Intent(MainActivity.this, DisplayMessageActivity.class));
                }

            }else if(view==buttonByLocation){
                startActivity(new Intent(MainActivity.this, DisplayVillages.class));
            }else if(view==buttonAllTransaction){
                startActivity(new Intent(MainActivity.this, Main3Activity.class));//all transaction
            }else if(view==buttonCalculators){
                startActivity(new Intent(this, CalculatorsNavigationActivity.class));//to show finance calculators
            } else if(view==buttonReminders){
                startActivity(new Intent(this, RemindersActivity.class));
            }else if(view==imageButtonFirmname){
                startActivity(new Intent(this, OrgName.class));
            }else if(view==buttonCoinsSection){
                startActivity(new Intent(this, RewardsActivity.class));
            }else if(view==buttonSummerySection){
                startActivity(new Intent(this, NewSummaryNavigationActivity.class));
            }else if(view==buttonByGroups){
                startActivity(new Intent(this, ByGroupsActivity.class));
            }else if(view==buttonCsvBackupSection){
                // Both backup screens need a signed-in user; without one, the user is pointed to
                // My Details, which starts the sign-in flow.
                if(firebaseAuth.getCurrentUser()==null){
                    Toast.makeText(MainActivity.this,"Please Verify ur Mobile Number using MyDetails Button.",Toast.LENGTH_SHORT).show();
                }else{
                    startActivity(new Intent(this, CsvBackupAndRestore.class));
                }
            }else if(view==buttonCloudBackup){
                if(firebaseAuth.getCurrentUser()==null){
                    Toast.makeText(MainActivity.this,"Please Verify ur Mobile Number using MyDetails Button.",Toast.LENGTH_SHORT).show();
                }else{
                    startActivity(new Intent(this, CloudBackup.class));
                }
            }else if(view==floatingActionButtonNewAccount){
                startActivity(new Intent(this, createKhataBahi.class));
            }else if(view==buttonMyDetails){
                if(firebaseAuth.getCurrentUser()==null){
                    // Phone-number verification is the only sign-in provider offered. The result
                    // comes back to onActivityResult under RC_SIGN_IN.
                    startActivityForResult(
                            FirebaseAuthUI.createSignInIntentBuilder()
                                    .setAvailableProviders(
                                            Arrays.asList(
                                                    new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER).build()
                                            ))
                                    .setIsSmartLockEnabled(true)
                                    .build(),
                            RC_SIGN_IN);
                }else{//already verified.. Allow user to get activity and manage his data in firebase.
                    String uId =firebaseAuth.getCurrentUser().getUid();
                    databaseRef = database.getReference(uId);
                    // keepSynced on the uid root keeps the user's whole cloud subtree cached
                    // locally.
                    databaseRef.keepSynced(true);
                    if(firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                        Toast.makeText(MainActivity.this, "Your Registered Mobile number is \n" + firebaseAuth.getCurrentUser().getPhoneNumber(), Toast.LENGTH_SHORT).show();
                    }
                }
            }else if(view==imageButtonShareApp){
                // Any failure to build or launch the share chooser is silently ignored.
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy Accounts");
                    String shareMessage = "\nEasy Accounts Application\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.EasyAccounts" + " \n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share this App using"));
                } catch (Exception e) {
                }
                }else if(view==buttonYT){
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://www.youtube.com/channel/CHANNEL_ID" ) );
                startActivity( browse );
            }
        }
    }
    /**
     * Handles two separate flows by request code. For sign-in, success with a phone number shows
     * it, may set a local balance, and then attaches the sync listeners. For the credential
     * prompt, success sets the log-in flag and runs setup; failure leaves the screen the same way
     * the back button does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RC_SIGN_IN is the request code passed into startActivityForResult for the sign-in flow
        if (requestCode == RC_SIGN_IN) {
            //get response for error handling
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                if(firebaseAuth.getCurrentUser().getPhoneNumber()!=null) {
                    Toast.makeText(MainActivity.this, "Thanks for verification! Your Registered Mobile number is \n" + firebaseAuth.getCurrentUser().getPhoneNumber(), Toast.LENGTH_SHORT).show();

                    // For these two fixed phone numbers only, the local balance, label and global
                    // are set to 20000. This is not written to the cloud, so once the Rewards node
                    // holds a value, the listener attached just after replaces it.
                    if (firebaseAuth.getCurrentUser().getPhoneNumber().equals("+910000000001") || firebaseAuth.getCurrentUser().getPhoneNumber().equals("+910000000002")) {
                        SQLiteDatabase mDatabase1 = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                        mDatabase1.execSQL("CREATE TABLE IF NOT EXISTS RewardUser(RewardBalance INTEGER);");
                        mDatabase1.execSQL("UPDATE RewardUser SET RewardBalance = '20000';");
                        mDatabase1.close();

                        buttonCoinsSection.setText("Available Coins \n" + String.valueOf(20000));
                        ((MyApplication) MainActivity.this.getApplication()).setGlobalRewardBalance(20000);
                    }
                    // Listeners are attached here as well as in CheckRewardBalance, so a user who
                    // signs in during this session starts syncing without restarting the screen.
                    SyncRewards();
                }

            } else {
                // sign in failed
                if (response == null) {
                    // User pressed back button
                    Toast.makeText(MainActivity.this, "You can try again later. Thanks!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (response.getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(MainActivity.this, "No Network Available!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (response.getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                    Toast.makeText(MainActivity.this, "Some Error occurred! Please try again later.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }else if(requestCode == CODE_AUTHENTICATION_VERIFICATION){
            if (resultCode == RESULT_OK) {
                ((MyApplication) this.getApplication()).setLogIn(true);
                Toast.makeText(MainActivity.this, "Success: Verified user's identity", Toast.LENGTH_SHORT).show();
                SetupMainActivity();
            } else {
                Toast.makeText(MainActivity.this, "Failure: Unable to verify user's identity", Toast.LENGTH_SHORT).show();
                // Reusing onBackPressed clears the flag and sends the task to the background, so
                // the home screen is never set up without a successful check.
                onBackPressed();
            }
        }
    }

    /**
     * Sends the same store link as the share button in onClick, with a different message and
     * chooser title. Any exception is swallowed.
     */
    public void shareApp(View v) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy Accounts");
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.EasyAccounts" + " \n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception e) {
        }
    }
    /**
     * Clearing the flag first means any later MainActivity asks for the device credential again.
     * moveTaskToBack sends the task to the background before the default back handling finishes
     * this activity.
     */
    @Override
    public void onBackPressed(){
        ((MyApplication) this.getApplication()).setLogIn(false);
        moveTaskToBack(true);
        super.onBackPressed();
    }
}
