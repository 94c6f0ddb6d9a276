/*
 * Creates a named custom group for the default firm and then opens the group list. onClick trims
 * the entered name, rejects an empty one, asks GetGroupExistance whether the name is already
 * stored, and only then inserts it into the Groups table. Both methods create Groups if it is
 * missing, so either can run first on a fresh database. When the selected firm ID is not 0,
 * nothing is written and the user is told grouping is limited to the primary firm.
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

public class CreateGroupActivity extends AppCompatActivity implements View.OnClickListener {

    EditText editTextNameNewGroup;
    Button buttonSubmitNewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        editTextNameNewGroup = findViewById(R.id.etNewGroupName);
        buttonSubmitNewGroup = findViewById(R.id.btnSubmitNewGroup);

        buttonSubmitNewGroup.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if(v == buttonSubmitNewGroup){

            // The name is trimmed before the empty check, so a name of only spaces is rejected.
            String groupName = editTextNameNewGroup.getText().toString().trim();

            if(groupName.isEmpty()){
                Toast.makeText(this, "Group Name Can not be empty!", Toast.LENGTH_SHORT).show();
            }
            else
            {

                if(GetGroupExistance(groupName)){
                    Toast.makeText(this, "Group with this Name Already exists!", Toast.LENGTH_SHORT).show();
                }
                else
                {

                    SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

                    // the following code block is ONLY for Default Firm.
                    if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS Groups(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, GroupName VARCHAR);");

                        // Each single quote is doubled to stay inside the SQL string literal, so
                        // Joe's is written as Joe''s.
                        String query = "INSERT INTO Groups(GroupName) VALUES('" + groupName.replaceAll("'", "''").trim() + "');";

                        db.execSQL(query);

                        Toast.makeText(this, "New Group Created!!", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(this, CustomGroupListActivity.class);
                        // The database is still closed below, because finish() does not return
                        // from this method.
                        startActivity(intent); finish();
                    } else {
                        Toast.makeText(this, "Grouping is currently available only for primary firm!", Toast.LENGTH_SHORT).show();
                    }
                    db.close();

                }

            }


        }

    }

    /**
     * Returns true when a row with exactly this name exists in Groups; SQLite's default comparison
     * is case-sensitive, so "Rent" and "rent" differ. For a firm ID other than 0 it returns false
     * without querying, which leaves onClick to show the primary-firm message.
     */
    public boolean GetGroupExistance(String groupName){

        SQLiteDatabase db = null;
        boolean doesExist = false;

        db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        // the following code block is ONLY for Default Firm.
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {

            // First Creating Custom Group table if it does not exists
            db.execSQL("CREATE TABLE IF NOT EXISTS Groups(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, GroupName VARCHAR);");

            // Quotes are doubled the same way as in the insert, so the lookup matches the value as
            // stored.
            String SelectQuery = "Select GroupName from Groups Where GroupName ='" + groupName.replaceAll("'","''") + "';";

            Cursor cursor1 = db.rawQuery(SelectQuery, null);

            if (cursor1.getCount() > 0) {
                doesExist = true;
            }
            cursor1.close();

        } else {
            doesExist = false;
        }

        db.close();
        return doesExist;
    }
}
