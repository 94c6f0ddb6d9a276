/*
 * Lists the firms: a built-in "Default Firm" with id 0 comes first, followed by the rows of the
 * Firms table ordered by id. A tick marks the firm currently selected in MyApplication, and a long
 * press switches the selection. getAllFirms rebuilds three parallel lists of names, display names
 * and ids that share indexes, and both the renderer and the long-press handler look them up by
 * list position. Selecting a stored firm creates that firm's own Customers and CreditDebitMoney
 * tables, with the firm id as a suffix, and records its names in MyApplication. The buttons open
 * firm creation (capped), the home screen or firm management.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ListFirmsActivity extends AppCompatActivity implements View.OnClickListener{
    ListView listViewFirmsList;
    Button buttonCreateNewFirm;
    Button buttonHome;
    Button buttonManageFirms;
    ArrayList<String> firmList;
    ArrayList<String> firmDNList;
    ArrayList<Integer> firmIDList ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_firms);
        listViewFirmsList = findViewById(R.id.lvListFirms);
        buttonCreateNewFirm = findViewById(R.id.btnCreateNewFirmListFirms);
        buttonHome = findViewById(R.id.btnHomeListFirms);
        buttonManageFirms = findViewById(R.id.btnManageFirms);
        // getAllFirms always adds the default firm, so the size is at least 1.
        if(getAllFirms().size()>0) {
            // This second getAllFirms call reloads and reassigns the parallel lists, and the
            // adapter keeps the name list from this call.
            ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.firm_list, getAllFirms()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.firm_list, parent, false);
                    }
                    // Each bind calls getAllFirms again, which re-queries the database and
                    // replaces the parallel lists before firmIDList is indexed below.
                    String currentItem = getAllFirms().get(position);
                    TextView tvFirmName = convertView.findViewById(R.id.tvFirmListName);
                    tvFirmName.setText(currentItem);
                    // The tick shows on the row whose id equals the selected firm id; the Integer
                    // from the list is unboxed for the comparison.
                    if(((MyApplication) getApplication()).getGlobalFirmIDSelected()==firmIDList.get(position)){
                        ImageButton ibtn = convertView.findViewById(R.id.ibFirmListSelect);
                        ibtn.setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.ibFirmListSelect).setVisibility(View.INVISIBLE);
                    }
                    return convertView;
                }
            };

            listViewFirmsList.setAdapter(arrayAdapter);
            listViewFirmsList.setOnItemLongClickListener(
                    new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            // Only the rows currently on screen are cleared here. Rows scrolled
                            // into view later get their tick from getView, based on the stored
                            // selection.
                            for (int j = 0; j < parent.getChildCount(); j++) {
                                View i = parent.getChildAt(j).findViewById(R.id.ibFirmListSelect);
                                i.setVisibility(View.INVISIBLE);
                            }
                            ImageButton ibtn = view.findViewById(R.id.ibFirmListSelect);
                            ibtn.setVisibility(View.VISIBLE);
                            ((MyApplication) getApplication()).setGlobalFirmIDSelected(firmIDList.get(position));

                            // Only stored firms reach this branch. For firm id 3, it creates
                            // Customers3 and CreditDebitMoney3. Choosing Default Firm changes only
                            // the id and leaves the stored names as they were.
                            if (((MyApplication) getApplication()).getGlobalFirmIDSelected() != 0) {
                                SQLiteDatabase myDataBase = openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
                                String strQuery = "CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);";
                                myDataBase.execSQL(strQuery);
                                strQuery = "CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);";
                                myDataBase.execSQL(strQuery);
                                myDataBase.close();
                                ((MyApplication) getApplication()).setGlobalFirmName(firmDNList.get(position));
                                ((MyApplication) getApplication()).setGlobalFormalFirmName(firmList.get(position));
                            }
                            // Returns false, reporting the long click as not consumed.
                            return false;
                        }
                    }
            );
        }
        else{
            Toast.makeText(this, "Single firm.", Toast.LENGTH_SHORT).show();
        }
        buttonCreateNewFirm.setOnClickListener(this);
        buttonHome.setOnClickListener(this);
        buttonManageFirms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==buttonCreateNewFirm){
            // The count includes the default firm, so default plus 6 stored firms (size 7) blocks
            // any further creation.
            if(getAllFirms().size() >6){
            Toast.makeText(this, "Maximum 7 Firms are allowed!", Toast.LENGTH_SHORT).show();
            }
            else {
                Intent createNewFirm = new Intent(this, CreateNewFirmActivity.class);
                startActivity(createNewFirm);
            }
        }
        if(v==buttonHome){
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            startActivity(mainActivityIntent);
            finish();
        }
        if(v==buttonManageFirms){
            Intent manageFirmsIntent = new Intent(this, ManageFirms.class);
            startActivity(manageFirmsIntent);
            finish();
        }
    }

    /**
     * Resets the three parallel lists, seeds the default firm at index 0, then appends one entry
     * per Firms row at matching indexes. It returns the formal-name list.
     */
    public ArrayList<String> getAllFirms(){
        firmList = new ArrayList<>();
        firmDNList =new ArrayList<>();
        firmIDList =new ArrayList<>();
        firmList.add("Default Firm");
        firmDNList.add("Default Firm");
        firmIDList.add(0);
        SQLiteDatabase myDataBase = this.openOrCreateDatabase("CustomerDB", MODE_PRIVATE, null);
        // Creating the Firms table first lets the select succeed on a fresh database, which then
        // returns just the default entry.
        myDataBase.execSQL("CREATE TABLE IF NOT EXISTS Firms(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, FirmName TEXT,FirmDisplayName TEXT);");
        String sSQL = "Select Id,FirmName,FirmDisplayName from Firms ORDER BY 1";
        Cursor c = myDataBase.rawQuery(sSQL, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String firmName = c.getString(1);
                String firmDN = c.getString(2);
                firmIDList.add(id);
                firmDNList.add(firmDN);
                firmList.add(firmName);
            }
        }
        c.close();
        myDataBase.close();
        return firmList;
    }

    /**
     * Back always goes to MainActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }
}
