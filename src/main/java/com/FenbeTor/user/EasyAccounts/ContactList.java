/*
 * Lists the device's phone contacts so the user can pick one and open createKhataBahi with that
 * contact's name and number. getAllContacts reads the contacts once in onCreate into three
 * parallel lists at matching indexes: the displayed "name\nnumber" text, the bare name and the
 * bare number. Typing in the search field filters the adapter. A tap maps the tapped text back
 * into the lists, so the three lists must stay in step.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ContactList extends AppCompatActivity {

    /**
     * Entries shown in the list; the same index in nameOnly and phno1 holds that entry's name and
     * number.
     */
    ArrayList<String> name1 = new ArrayList<>();
    ArrayList<String> nameOnly = new ArrayList<>();
    ArrayList<String> phno1 = new ArrayList<>();

    ArrayAdapter<String> arrayAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        ListView lv1 = (ListView) findViewById(R.id.lvAllContacts);
        getAllContacts(lv1);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {

                // Filtering changes item positions, so the tapped item's text is looked up in
                // name1 instead of using i directly. If two texts are identical, indexOf returns
                // the first one.
                Object contactObject = (Object) (arg0.getItemAtPosition(i));
                String contactString = (String) contactObject;

                int position = name1.indexOf(contactString);

                String no = (phno1.get(position));
                String nc = nameOnly.get(position);
                Intent intent = new Intent(ContactList.this, createKhataBahi.class);
                intent.putExtra("Name", nc);
                intent.putExtra("Number", no);
                startActivity(intent);
                // Closing this screen means Back from the new screen skips the contact list.
                finish();
            }

        });


//adding Text Watcher for searching in contact list

        EditText et = (EditText) findViewById(R.id.etSearchContact);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The filter works on the adapter's full "name\nnumber" strings.
                ContactList.this.arrayAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public void getAllContacts(ListView lview) {

        // Sorting by display name places a contact's numbers next to each other, which the repeat
        // check below relies on.
        Cursor nameCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        String temp1 = "";
        String temp2 = "";

        String nameCur1, num;

        if (nameCur != null && nameCur.getCount() > 0) {

            while (nameCur.moveToNext()) {

                nameCur1 = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // All whitespace is removed, so "98 765 43210" is stored and compared as
                // "9876543210".
                num = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s+", "");

                // skip an entry when its name or number repeats the previous one
                if (!nameCur1.equals(temp1) && !num.equals(temp2)) {
                    name1.add(nameCur1 + "\n" + num);
                    nameOnly.add(nameCur1);
                    phno1.add(num);

                    temp1 = nameCur1;
                    temp2 = num;
                }
            }

            // The adapter is created, and the search field shown, only when at least one contact
            // row was read.
            arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, name1);

            lview.setAdapter(this.arrayAdapter);
            ((EditText) findViewById(R.id.etSearchContact)).setVisibility(View.VISIBLE);


        }
        // The cursor is closed whether or not any rows came back.
        if (nameCur != null) {
            nameCur.close();
        }

    }

}
