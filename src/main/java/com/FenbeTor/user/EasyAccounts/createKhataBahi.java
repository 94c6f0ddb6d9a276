/*
 * Adds a customer account to a local SQLite table, from typed fields or from a spoken
 * question-and-answer flow. Tapping the right-hand icon of the name, location or phone field
 * starts speech recognition, and the result comes back in onActivityResult, where the request code
 * picks the field. The voice menu item chains text-to-speech prompts and recognitions, and the
 * fields FillingLevel and isConfirmationCode, shared by the utterance listener and
 * onActivityResult, decide which request code follows each prompt. Saving checks for empty fields,
 * the coin balance and a duplicate name before inserting, then deducts coins and opens the next
 * screen. The table used depends on the firm ID held by MyApplication.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on the create-and-open button itself, through onClick.
 */
public class createKhataBahi extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that route recognition results in onActivityResult. Codes 1, 2 and 3 come from
     * the field icons and only fill a field. Codes 4, 5, 6 and 8 come from the voice flow and are
     * followed by a spoken yes/no question. Code 7 carries the answer to that question.
     */
    protected static final int RESULT_SPEECH4 = 4;
    protected static final int RESULT_SPEECH5 = 5;
    protected static final int RESULT_SPEECH6 = 6;
    protected static final int RESULT_SPEECH = 1;
    protected static final int RESULT_SPEECH2 = 2;
    protected static final int RESULT_SPEECH3 = 3;
    protected static final int RESULT_SPEECH8 = 8;
    /**
     * Shown while the text-to-speech engine starts, and dismissed in its onInit callback.
     */
    private ProgressDialog pdia;
    AutoCompleteTextView text;
    Button buttonCreateNOpen;
    private AdView mAdView;

    private SpeechRecognizer sr;
    TextToSpeech tts;
    /**
     * Step of the voice flow: 1 name, 2 location, 3 phone number, 4 final confirmation. onDone
     * uses FillingLevel - 1 as an array index whenever isConfirmationCode is false, so the value
     * must stay within 1..4.
     */
    Integer FillingLevel = 1;
    /**
     * Text spoken after each recognized answer to ask the user to confirm it.
     */
    String ConfirmationCode = "yes or no";
    /**
     * When true, the recognition started after the next prompt is read as a yes/no answer under
     * code 7 instead of as a field value.
     */
    boolean isConfirmationCode = false;
    /**
     * Last recognized values. The confirmation step writes them into the fields, and later prompts
     * are built from the confirmed name.
     */
    String ConfirmedCustomerName = "";
    String ConfirmedCustomerPhoneNumber = "";
    String ConfirmedCustomerLocation = "";
    String ConfirmedAllDetails = "";
    boolean isTtsDoneTalking = false;
    /**
     * Prompt of the current step; it is spoken again when the confirmation answer is not a yes.
     */
    String CurrentInstructionText = "";
    protected static final int RESULT_SPEECH_CONFIRMATION = 7;
    static final int REQUEST_SELECT_CONTACT = 11;
    protected static final int Contact_REQUEST_CODE = 10;
    /**
     * Read from the launching intent's Name and Number extras; either may be null when the screen
     * is opened without them.
     */
    String nameFromContact = "";
    String numberFromContact = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_khata_bahi);

        text = (AutoCompleteTextView) findViewById(R.id.editText2);
        buttonCreateNOpen = (Button) findViewById(R.id.btnCreatenOpen);

        // Location suggestions are the distinct locations already stored for the selected firm. A
        // threshold of 1 shows them after one typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<String> (this,
                android.R.layout.simple_list_item_1, getAllVillageItems());
        text.setAdapter(adapter);
        text.setThreshold(1);
        final Toolbar toolbar= (Toolbar) findViewById(R.id.voice_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(" ");
        // editText2 is the same view as text, taken here as an EditText so the touch handler and
        // onActivityResult can fill it.
        final EditText customerNameForVoice =  (EditText) findViewById(R.id.editText);
        final EditText customerLocationForVoice =  (EditText) findViewById(R.id.editText2);
        final EditText customerContactNumberForVoice =  (EditText) findViewById(R.id.editText3);

        //getting intent which includes customer's name and number
        Intent ContactsIntent=getIntent();
        nameFromContact = ContactsIntent.getStringExtra("Name");
        numberFromContact = ContactsIntent.getStringExtra("Number");

        // The name is set even when the extra is absent; the number is set only when it is
        // present.
        customerNameForVoice.setText(nameFromContact);
        if (numberFromContact != null){
            customerContactNumberForVoice.setText(numberFromContact);
        }
        customerNameForVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable. When the finger
                // lifts at or beyond the field's right edge minus that icon's width, the touch
                // counts as an icon tap.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (customerNameForVoice.getRight() - customerNameForVoice.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        //is clicked
                        ClearClipBoard();
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                        try {
                            // The result arrives in onActivityResult under RESULT_SPEECH, and its
                            // top phrase fills the name field.
                            startActivityForResult(intent, RESULT_SPEECH);
                        }
                        catch (ActivityNotFoundException a) {
                            Toast.makeText(getApplicationContext(),
                                    "Opps! Your device doesn't support Speech to Text",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Returning true consumes the lift, so the field does not also handle it.
                        // Other touches return false and reach the field as usual.
                        return true;
                    }
                }
                return false;
            }
        });

        // Same icon-tap handling as the name field, but the request code is RESULT_SPEECH2, so the
        // recognized phrase fills the location.
        customerLocationForVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (customerLocationForVoice.getRight() - customerLocationForVoice.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        //is clicked
                        ClearClipBoard();
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                        try {
                            startActivityForResult(intent, RESULT_SPEECH2);
                        }
                        catch (ActivityNotFoundException a) {
                            Toast.makeText(getApplicationContext(),
                                    "Opps! Your device doesn't support Speech to Text",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // Same icon-tap handling again, with RESULT_SPEECH3, so the recognized phrase fills the
        // contact number.
        customerContactNumberForVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (customerContactNumberForVoice.getRight() - customerContactNumberForVoice.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        //is clicked
                        ClearClipBoard();
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                        try {
                            startActivityForResult(intent, RESULT_SPEECH3);
                        }
                        catch (ActivityNotFoundException a) {
                            Toast.makeText(getApplicationContext(),
                                    "Opps! Your device doesn't support Speech to Text",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        // Non-premium users get an ad request. Premium users get the ad hidden and its height set
        // to 1 pixel, because INVISIBLE alone would still reserve the view's space in the layout.
        if (!((MyApplication)this.getApplication()).isGlobalPremiumUser()){
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device)).build();
            mAdView.loadAd(adRequest);
        }
        else{
            mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        buttonCreateNOpen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // true asks AddCustomerMethod to open the transaction screen for the new name after
        // saving.
        if (v == buttonCreateNOpen) {
            AddCustomerMethod(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_account_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Starts the voice flow. A new engine is created on each selection, and its onInit speaks
        // the first prompt.
        if (id == R.id.VoiceStart) {
            this.pdia = new ProgressDialog(this);
            this.pdia.setMessage("Loading...");
            this.pdia.show();
            // Resetting the step and the prompt makes every start of voice mode begin at the name,
            // whatever state an earlier run left.
            FillingLevel = 1;
            CurrentInstructionText = "Customer ka Naam";
            // The engine's start ends the loading dialog and speaks the first instruction. Each
            // spoken instruction is then answered by recognition with the request code of its step.
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    pdia.dismiss();
                    VoiceSubmissionMethod(CurrentInstructionText);
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Runs after every spoken prompt, including the confirmation question. With
                    // isConfirmationCode false the code depends on the step: for example,
                    // FillingLevel 2 gives index 1, RESULT_SPEECH5, whose answer becomes the
                    // location. With it true the answer comes back as code 7.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                    startActivityForResult(intent, isConfirmationCode ? RESULT_SPEECH_CONFIRMATION
                            : new int[]{RESULT_SPEECH4, RESULT_SPEECH5, RESULT_SPEECH6, RESULT_SPEECH8}[FillingLevel - 1]);
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
            return true;
        }

        // With contacts permission granted, this screen is replaced by the contact list. Otherwise
        // a toast explains the need and the permission is requested, and the answer arrives in
        // onRequestPermissionsResult under Contact_REQUEST_CODE.
        if (id == R.id.nav_contacts) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(this, ContactList.class);
                startActivity(i);
                finish();
                return true;
            }
            else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(this, "This App needs to access your Contact List.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},Contact_REQUEST_CODE);
            }
            else{
                Toast.makeText(getApplicationContext(), "This App needs to access your your Contact List..", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},Contact_REQUEST_CODE);
            }
        }

        // The permission-request paths and any other menu item fall through to the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only Contact_REQUEST_CODE is handled. An empty grantResults, as when the request is
        // interrupted, is treated like a denial, and the user is told to type instead.
        switch (requestCode) {
            case Contact_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent i = new Intent(this, ContactList.class);
                        startActivity(i);
                        finish();
                    }
                    catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, "Please go ahead with manual input..", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    /**
     * Queues text after any speech in progress, with a fixed utterance ID so the progress
     * listener's onDone fires after it finishes. tts is assigned in the voice menu handler, so
     * that handler must have run first.
     */
    private void ConvertTextToSpeech(String text) {
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        }
    }

    /**
     * Restarts the flow at the name step, speaking through the engine that the voice menu item
     * created.
     */
    protected void VoiceSubmission(View v) {
        FillingLevel = 1;
        CurrentInstructionText = "Customer ka Naam";
        VoiceSubmissionMethod(CurrentInstructionText);
	}

    public void VoiceSubmissionMethod(String InstructionText) {
        ConvertTextToSpeech(InstructionText);

    }

	/*
	If the recognition was successful, 
	the onActivityResult() callback receives the
	RESULT_OK result code and a list of possible phrases 
	that the recognized speech might be. 
	To handle this event, override onActivityResult().
	 */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Field views are looked up again, since the references from onCreate are local to that
        // method.
        EditText customerNameForVoice =  (EditText) findViewById(R.id.editText);
        EditText customerLocationForVoice =  (EditText) findViewById(R.id.editText2);
        EditText customerContactNumberForVoice =  (EditText) findViewById(R.id.editText3);

        switch (requestCode) {
            case REQUEST_SELECT_CONTACT:
                if(resultCode==RESULT_OK && null != data) {
                    data.getData();

                }
                break;
            // Codes 1 to 3 come from the field icons. Each writes the top-ranked phrase, at index
            // 0, into one field and changes no flow state.
            case RESULT_SPEECH: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    customerNameForVoice.setText(result.get(0));
                }
                break;
            }

            case RESULT_SPEECH2:{
                if (resultCode == RESULT_OK && null != data){
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    customerLocationForVoice.setText(result.get(0));
                }

                break;
            }

            case RESULT_SPEECH3:{
                if (resultCode == RESULT_OK && null != data){
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    customerContactNumberForVoice.setText(result.get(0));
                }

                break;
            }

            // Codes 4, 5 and 6 store the answer, show it in its field and ask the confirmation
            // question. Setting isConfirmationCode before speaking makes that question's onDone
            // start code 7.
            case RESULT_SPEECH4:{
                if (resultCode == RESULT_OK && null != data){
                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    ConfirmedCustomerName = result.get(0);
                    customerNameForVoice.setText(ConfirmedCustomerName);
                    isConfirmationCode = true;
                    ConvertTextToSpeech(ConfirmationCode);
                }

                break;
            }

            case RESULT_SPEECH5:{
                if (resultCode == RESULT_OK && null != data){
                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    ConfirmedCustomerLocation = result.get(0);
                    customerLocationForVoice.setText(ConfirmedCustomerLocation);
                    isConfirmationCode = true;
                    ConvertTextToSpeech(ConfirmationCode);
                }

                break;
            }

            case RESULT_SPEECH6:{
                if (resultCode == RESULT_OK && null != data){
                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    ConfirmedCustomerPhoneNumber = result.get(0);
                    customerContactNumberForVoice.setText(ConfirmedCustomerPhoneNumber);
                    isConfirmationCode = true;
                    ConvertTextToSpeech(ConfirmationCode);
                }

                break;
            }


            // Reached when the step-4 prompt is repeated after a non-yes answer. The phrase is
            // kept in ConfirmedAllDetails, and the confirmation question is asked again.
            case RESULT_SPEECH8:{
                if (resultCode == RESULT_OK && null != data){
                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    ConfirmedAllDetails = result.get(0);
                    isConfirmationCode = true;
                    ConvertTextToSpeech(ConfirmationCode);
                }

                break;
            }

            case RESULT_SPEECH_CONFIRMATION:{
                if (resultCode == RESULT_OK && null != data){
                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only an exact, case-insensitive match of the whole top phrase with an entry
                    // of yes counts. For example, "Yes" matches but "yes please" does not.
                    if (containsCaseInsensitive(result.get(0),yes)) {
                        //confirming for Name
                        if (FillingLevel == 1) {
                            // Moves on to the location. The next prompt is built from the
                            // confirmed name, and its onDone, with the flag cleared, starts code
                            // 5.
                            customerNameForVoice.setText(ConfirmedCustomerName);
                            FillingLevel = 2;
                            isConfirmationCode = false;
                            CurrentInstructionText = ConfirmedCustomerName + " Ki Location";
                            ConvertTextToSpeech(CurrentInstructionText);
                        }
                        //confirming for Location
                        else if (FillingLevel == 2) {
                            // Moves on to the phone number; the prompt's onDone starts code 6.
                            customerLocationForVoice.setText(ConfirmedCustomerLocation);
                            FillingLevel = 3;
                            isConfirmationCode = false;
                            CurrentInstructionText = ConfirmedCustomerName + " Ke Contact Number.";
                            ConvertTextToSpeech(CurrentInstructionText);
                        }
                        //confirming for Contact Number
                        else if (FillingLevel == 3){
                            // Moves to step 4 but keeps isConfirmationCode true, so the answer to
                            // the final prompt comes back as code 7 and reaches the step-4 branch.
                            customerContactNumberForVoice.setText(ConfirmedCustomerPhoneNumber);
                            FillingLevel = 4;
                            isConfirmationCode = true;
                            CurrentInstructionText = "Saari Details bhar di gayi hai. Kripiyaa Account Banaane ke liye Yes Bole.";
                            ConvertTextToSpeech(CurrentInstructionText);

                        }
                        else if (FillingLevel == 4){
                            // Passing false sends the user to the accounts list or the message
                            // screen instead of the transaction screen. This activity finishes
                            // only when the account was added, and only then is it announced.
                            AddCustomerMethod(false);
                            if (isFinishing())
                                tts.speak(ConfirmedCustomerName+"Kaa Account Bana diya gaya hai.", TextToSpeech.QUEUE_FLUSH, null);

                        }
                    }
                    else {
                        // not confirmed: repeat the current instruction
                        isConfirmationCode = false;
                        // Clearing the flag makes the repeated prompt's onDone start the field
                        // recognition of the current step again. At step 4 that is code 8, whose
                        // answer leads back to the confirmation question.
                        VoiceSubmissionMethod(CurrentInstructionText);
                    }
                }

                break;
            }

        }
    }

    /**
     * Spellings accepted as a spoken yes, compared whole and ignoring case.
     */
    List<String> yes = Arrays.asList("yes", "yas", "yesh", "yash","ya","s","sh","ssh","as","es");

    /**
     * Returns true when s equals any entry of l ignoring case. A null s never matches, because
     * equalsIgnoreCase returns false for null.
     */
    public boolean containsCaseInsensitive(String s, List<String> l){
        for (String string : l){
            if (string.equalsIgnoreCase(s)){
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the primary clip with an empty plain-text clip.
     */
    public void ClearClipBoard(){
        ClipboardManager cm =(ClipboardManager)getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        cm.setPrimaryClip(clip);
    }

    /**
     * Returns the distinct Gov values, which hold the saved locations, sorted by that column. They
     * come from Customers for firm 0 and from Customers followed by the firm ID otherwise; for
     * example, firm 3 reads Customers3. The table is created first, so a new install gets an empty
     * list instead of a query error.
     */
    public ArrayList getAllVillageItems() {
        ArrayList allVillages = new ArrayList();
        SQLiteDatabase myDatabase =openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected()== 0) {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor resultSet = myDatabase.rawQuery("Select Distinct Gov from Customers ORDER BY 1", null);
            if(resultSet.getCount() > 0)
            {
                while (resultSet.moveToNext()) {
                    allVillages.add(resultSet.getString(0));
                }
            }
            resultSet.close();
        }
        else{
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+"(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor resultSet = myDatabase.rawQuery("Select Distinct Gov from Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" ORDER BY 1", null);
            if(resultSet.getCount() > 0){
                while (resultSet.moveToNext()) {
                    allVillages.add(resultSet.getString(0));
                }
            }
            resultSet.close();
        }
        return allVillages;
    }

    public boolean FieldValidationIsTrue(EditText customerNameForVoice, EditText customerLocationForVoice, EditText customerContactNumberForVoice) {
        // Only name and location are required, and text of only spaces counts as empty. The phone
        // number may be blank.
        if (customerNameForVoice.getText().toString().trim().equals("") || customerLocationForVoice.getText().toString().trim().equals("")){
            TextView WarningTextView =  (TextView) findViewById(R.id.textView4);
            Toast.makeText(this, "Name and Location can not be empty!", Toast.LENGTH_SHORT).show();
            return false;
        }
        else{
            return true;
        }
    }

    public void AddCustomer(View view){
        AddCustomerMethod(false);
    }

    /**
     * Order of checks: required fields, then coin balance, then duplicate name, then insert,
     * deduction and navigation. Any failed check leaves this screen open with a toast or the
     * rewards screen.
     */
    public void AddCustomerMethod(boolean createNTransactAlso){
        SQLiteDatabase myDatabase =openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        // Creates the selected firm's table before anything is inserted into it.
        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected()== 0) {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        }
        else {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+"(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
        }
        final EditText customerNameForVoice =  (EditText) findViewById(R.id.editText);
        final EditText customerLocationForVoice =  (EditText) findViewById(R.id.editText2);
        final EditText customerContactNumberForVoice =  (EditText) findViewById(R.id.editText3);

        if (FieldValidationIsTrue(customerNameForVoice,customerLocationForVoice,customerContactNumberForVoice)){

            //Check balance
            int RewardBalance = ((MyApplication)this.getApplication()).getGlobalRewardBalance();
            // A non-premium user needs at least 10 coins. For example, a balance of 9 opens the
            // rewards screen and nothing is saved; premium users skip this check.
            if ((RewardBalance<10)&&!(((MyApplication)this.getApplication()).isGlobalPremiumUser())) {
                //notEnoughMoneyToTransactorCreate
                Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, RewardsActivity.class);
                startActivity(intent);
            }
            else {
                // The duplicate check uses the trimmed name, the same value that would be
                // inserted.
                if(getAccountsExistance(customerNameForVoice.getText().toString().trim())){
                    Toast.makeText(this, "Another Account exist with same name!", Toast.LENGTH_SHORT).show();
                }
                else {

                    if (((MyApplication) this.getApplication()).getGlobalFirmIDSelected() == 0) {
                        // Values are bound as parameters, so quotes in the text need no escaping
                        // here; only the firm suffix of the table name is concatenated.
                        myDatabase.execSQL("INSERT INTO Customers (Username,Gov,PhoneNumber) VALUES(?,?,?);",
                                new Object[]{customerNameForVoice.getText().toString().trim(),
                                        customerLocationForVoice.getText().toString().trim(),
                                        customerContactNumberForVoice.getText().toString().trim()});
                    } else {
                        myDatabase.execSQL("INSERT INTO Customers" + ((MyApplication) this.getApplication()).getGlobalFirmIDSelected() + " (Username,Gov,PhoneNumber) VALUES(?,?,?);",
                                new Object[]{customerNameForVoice.getText().toString().trim(),
                                        customerLocationForVoice.getText().toString().trim(),
                                        customerContactNumberForVoice.getText().toString().trim()});
                    }

                    TextView WarningTextView = (TextView) findViewById(R.id.textView4);
                    WarningTextView.setText("Added.");
                    // The 10-coin deduction comes after a successful insert and applies only to
                    // non-premium users.
                    if (!(((MyApplication) this.getApplication()).isGlobalPremiumUser())) {
                        DeductRewards();
                    }

                    // From the button: opens Main2LiteActivity when lite mode is set, otherwise
                    // Main2Activity, each given the trimmed name as the Name extra.
                    if (createNTransactAlso){
                        if(((MyApplication)this.getApplication()).isGlobalLiteMode()){
                            Intent intent = new Intent(this, Main2LiteActivity.class);
                            intent.putExtra("Name", customerNameForVoice.getText().toString().trim());
                            startActivity(intent);
                            this.finish();
                        }
                        else {
                            Intent intent = new Intent(this, Main2Activity.class);
                            intent.putExtra("Name", customerNameForVoice.getText().toString().trim());
                            startActivity(intent);
                            this.finish();
                        }
                    }
                    else{
                        // From the other callers, the stored show-balance setting picks between
                        // the accounts list and the message screen.
                        if (CheckShowBalanceSetting()){
                            Intent intent = new Intent(this, AccountsListViewActivity.class);
                            startActivity(intent);
                            this.finish();
                        }
                        else{
                            Intent intent = new Intent(this, DisplayMessageActivity.class);
                            startActivity(intent);
                            this.finish();
                        }
                    }
                }
            }

        }
    }

    /**
     * Reads the first row of ShowBalanceRecycler: 1 gives true and any other value gives false.
     * When the table is empty, a row with 0 is inserted, so later calls also return false until
     * that row changes.
     */
    public boolean CheckShowBalanceSetting(){
        SQLiteDatabase myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
        Cursor resultSet = myDatabase.rawQuery("Select isActive from ShowBalanceRecycler", null);
        if (resultSet.getCount()>0) {
            // Always one row returned.
            resultSet.moveToFirst();
            if (resultSet.getInt(0)== 1) {
                myDatabase.close();
                return true; //Always Show the Mail Balance Page.
            }
            else {
                myDatabase.close();
                return false; //Record exists but value is 0, so dont show MainBalance Page.
            }
        }
        else {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS ShowBalanceRecycler(isActive INTEGER);");
            // The text '0' in an INTEGER column is stored as the integer 0 by SQLite type
            // affinity, so getInt later reads 0.
            myDatabase.execSQL("INSERT INTO ShowBalanceRecycler (isActive) VALUES('0');");
            myDatabase.close();
            // No record found. So disable showing MainBalance Page every time & go to default Mainpage.
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens MainActivity with CLEAR_TOP, which removes the activities above an existing
        // MainActivity instance. Returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent(this, MainActivity.class);
            data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(data);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subtracts 10 from the balance held by MyApplication and writes the result to the RewardUser
     * table. For example, 15 becomes 5. The UPDATE has no WHERE clause, so every row of that table
     * gets the value.
     */
    private void DeductRewards() {
        int RewardBalance = ((MyApplication)this.getApplication()).getGlobalRewardBalance();
        RewardBalance = RewardBalance - 10;

        final int RewardBalanceFinal = RewardBalance;
        ((MyApplication)this.getApplication()).setGlobalRewardBalance(RewardBalanceFinal);

        String updateQuery = "UPDATE " + "RewardUser" + " SET " + "RewardBalance" + " = '" + RewardBalanceFinal + "';";
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        db.execSQL(updateQuery);
        db.close();
    }

    //Duplicate entries warning
    public boolean getAccountsExistance(String CusName) {
        SQLiteDatabase myDatabase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        if (((MyApplication)this.getApplication()).getGlobalFirmIDSelected()== 0) {
            // The table is created first, so a fresh install reports no duplicate instead of
            // failing on a missing table.
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor resultSet = myDatabase.rawQuery("Select Username from Customers Where Username ='"+CusName.replaceAll("'", "''")+"';", null);
            if (resultSet.getCount() > 0) {
                resultSet.close();
                return true;
            }
            else {
                resultSet.close();
                return false;
            }
        }
        else {
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Customers"+((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+"(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);");
            Cursor resultSet = myDatabase.rawQuery("Select Username from Customers" + ((MyApplication)this.getApplication()).getGlobalFirmIDSelected()+" Where Username ='"+CusName.replaceAll("'", "''")+"';", null);
            if (resultSet.getCount() > 0) {
                resultSet.close();
                return true;
            }
            else {
                resultSet.close();
                return false;
            }
        }
    }
}
