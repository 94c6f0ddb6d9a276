/*
 * Lists the custom groups stored in the local CustomerDB database and sends the user on from them.
 * onCreate first asks GetGroupExistance whether any group row exists. If so, it calls
 * GetAllGroups, which returns the names for the list adapter and, as a side effect, fills
 * AllGroupIds in the same order. A tapped row's position then picks both the id and the name
 * passed to GroupDetailActivity. Both queries run only when the application's selected firm id is
 * 0; for any other id the list stays empty. The two buttons open the create-group and home
 * screens, and Back goes to ByGroupsActivity.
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CustomGroupListActivity extends AppCompatActivity implements View.OnClickListener {

    Button buttonCReateNewGroup,buttonHome;
    TextView textViewOrgName;
    /**
     * AllGroups and AllGroupIds are parallel lists: index i of each describes the same Groups row,
     * and both are read by ListView row position.
     */
    ArrayList<String> AllGroups;
    ArrayList<Integer> AllGroupIds;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_group_list);

        final ListView LvAllGroups = (ListView)findViewById(R.id.LvAllGroups);
        textViewOrgName = findViewById(R.id.tvOrgHeaderGroupList);
        buttonCReateNewGroup = findViewById(R.id.btnCreateNewGroupCustomGroup);
        buttonHome = findViewById(R.id.btnHomeCustomGroup);

        // An empty firm name hides the header with GONE, so it takes no space in the layout.
        if(! ((MyApplication)this.getApplication()).getGlobalFirmName().isEmpty()) {
            textViewOrgName.setText(((MyApplication) this.getApplication()).getGlobalFirmName());
        } else {
            textViewOrgName.setVisibility(View.GONE);
        }

        AllGroups = new ArrayList<>();
        // AllGroupIds must start empty before GetAllGroups runs, because that method appends to it
        // rather than replacing it.
        AllGroupIds = new ArrayList<>();

        //If any Groups exist
        if(GetGroupExistance()) {
            AllGroups = GetAllGroups();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, AllGroups);
            LvAllGroups.setAdapter(adapter);

            LvAllGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(CustomGroupListActivity.this,GroupDetailActivity.class);
                    // The adapter was built from AllGroups, so position indexes it directly, and
                    // AllGroupIds.get(position) is the Id read in the same cursor step as that
                    // name.
                    intent.putExtra("Id", AllGroupIds.get(position));
                    intent.putExtra("Name", AllGroups.get(position));
                    startActivity(intent);

                }
            });
        }

        // Load ads into Banner Ads
        mAdView = findViewById(R.id.adView);

        if (!((MyApplication)this.getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();

            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.INVISIBLE);
            // INVISIBLE alone still reserves the banner's space, so the height is also set to 1
            // pixel to collapse it.
            ViewGroup.LayoutParams layoutParams = mAdView.getLayoutParams();
            layoutParams.height = 1;
            mAdView.setLayoutParams(layoutParams);
        }

        buttonCReateNewGroup.setOnClickListener((View.OnClickListener) this);
        buttonHome.setOnClickListener((View.OnClickListener) this);





    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two stored buttons; any other view does
        // nothing.
        if (v == buttonCReateNewGroup) {
            Intent intent = new Intent(this,CreateGroupActivity.class);
            startActivity(intent);
        } else if(v == buttonHome){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true only when the selected firm id is 0 and Groups has at least one row. For any
     * other firm id it opens and closes the database and returns false without touching the table.
     */
    public boolean GetGroupExistance()
    {
        SQLiteDatabase myDB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);

        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected()==0) {
            // Creates Groups on first use, so this check must run before GetAllGroups queries the
            // table.
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Groups"
                    + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, GroupName VARCHAR"
                    + ");");

            Cursor c = myDB.rawQuery("Select Distinct GroupName from Groups" + " ORDER BY 1", null);

            if (c.getCount() > 0) {
                c.close();
                myDB.close();
                return true;
            }
            c.close();
        }

        myDB.close();
        return  false;
    }

    /*Getting All Groups from the db*/
    public ArrayList<String> GetAllGroups()
    {
        ArrayList<String> groups = new ArrayList<>();

        SQLiteDatabase myDB = openOrCreateDatabase("CustomerDB",MODE_PRIVATE,null);
        Cursor c;
        int intID;

        if(((MyApplication)this.getApplication()).getGlobalFirmIDSelected()==0) {
            // Id is the primary key, so DISTINCT never merges rows here. Two groups with the same
            // name both appear, unlike the DISTINCT GroupName count in GetGroupExistance.
            c = myDB.rawQuery("Select Distinct Id, GroupName from Groups" + " ORDER BY 1", null);

            if (c.getCount() > 0) {
                // Each step adds the name to the returned list and the id to AllGroupIds, keeping
                // the two lists aligned.
                while (c.moveToNext()){
                    intID = c.getInt(0);
                    groups.add(c.getString(1));
                    AllGroupIds.add(intID);
                }

            }
            c.close();

        }
        myDB.close();
        return groups;
    }

    @Override
    public void onBackPressed() {
        // Back always opens ByGroupsActivity and finishes this screen, so it is not left on the
        // back stack.
        startActivity(new Intent(this, ByGroupsActivity.class));
        finish();
    }
}
