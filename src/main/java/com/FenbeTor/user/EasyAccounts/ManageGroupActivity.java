/*
 * Edits one group passed in through the "Id" and "Name" extras. The group can be renamed in the
 * Groups table after a duplicate-name check, and the group's transactions can be opened from here.
 * The interest button is registered but its branch does nothing.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ManageGroupActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both fields are filled from the launching intent; GroupId selects the row to update and is
     * excluded from the duplicate check.
     */
    String GroupName = "";
    int GroupId =0;
    EditText editTextGroupName;
    Button buttonSubmitGroupName,buttonGroupTransaction,buttonGroupInterestCalculator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);
        Bundle extras = getIntent().getExtras();
        // The extras bundle must be present; if the "Id" extra is missing, getInt returns 0.
        GroupId = extras.getInt("Id");
        GroupName = extras.getString("Name");
        editTextGroupName = findViewById(R.id.etGroupNameManageGroup);
        buttonSubmitGroupName = findViewById(R.id.btnUpdateGroupNameManageGroup);
        buttonGroupTransaction = findViewById(R.id.btnGroupTransactionManageGroup);
        buttonGroupInterestCalculator = findViewById(R.id.btnInterestManageGroup);
        editTextGroupName.setText(GroupName);
        //set listeners
        buttonGroupInterestCalculator.setOnClickListener(this);
        buttonGroupTransaction.setOnClickListener(this);
        buttonSubmitGroupName.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==buttonSubmitGroupName){
            String Name = editTextGroupName.getText().toString().trim();

            if(Name.isEmpty()){
                Toast.makeText(ManageGroupActivity.this, "Group Name Can not be Empty!", Toast.LENGTH_SHORT).show();
            } else {
                // The rename is refused when another group, other than this one, already has the
                // exact name.
                if(GetGroupExistance(Name)) {
                    Toast.makeText(ManageGroupActivity.this, "Group with this Name Already exists!", Toast.LENGTH_SHORT).show();
                } else {
                    // Quotes are doubled so the name stays inside its SQL literal; the row is
                    // chosen by GroupId.
                    String query = "UPDATE Groups SET GroupName = '" + Name.replaceAll("'", "''") + "' WHERE Id = " + GroupId + ";";
                    SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
                    db.execSQL(query);
                    db.close();
                    Toast.makeText(ManageGroupActivity.this, "Group Name Updated!", Toast.LENGTH_SHORT).show();
                    // Opens the group list with the new name. This activity is not finished, and
                    // the GroupName field keeps the value from the launching intent.
                    Intent intent = new Intent(this, CustomGroupListActivity.class);
                    intent.putExtra("Id", GroupId);
                    intent.putExtra("Name", Name);
                    startActivity(intent);
                }
            }
        } else if (view == buttonGroupTransaction){
            // Passes the id and the name taken from the launching intent.
            Intent intent = new Intent(this, GroupTransactionsActivity.class);
            intent.putExtra("Id", GroupId);
            intent.putExtra("Name", GroupName);
            startActivity(intent);
        } else if (view == buttonGroupInterestCalculator){

        }
    }

    /**
     * For firm 0 it creates Groups if missing and returns true only when a row with a different Id
     * has the same name. For any other firm it returns false without querying.
     */
    public boolean GetGroupExistance(String GroupName) {
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
            String createTable = "CREATE TABLE IF NOT EXISTS Groups(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, GroupName VARCHAR);";
            db.execSQL(createTable);
            Cursor res = db.rawQuery("Select GroupName from Groups Where GroupName ='" + GroupName.replaceAll("'", "''") + "' AND Id != "+GroupId+";", null);

            if (res.getCount() > 0) {
                res.close();
                db.close();
                return true;
            } else {
                res.close();
                db.close();
                return false;
            }
        } else {
            db.close();
            return false;
        }
    }
}
