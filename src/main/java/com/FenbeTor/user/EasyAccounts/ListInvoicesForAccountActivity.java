/*
 * Lists the invoices recorded for one account and opens a tapped invoice in LCActivity. onCreate
 * takes the account name from the "Name" extra and binds a ListView to invoiceDetailsList through
 * an adapter with a custom row view. It then calls FetchInvoiceDetails, which reads the matching
 * rows of LCInvoiceAccountMapping from the private CustomerDB database and appends them to that
 * shared list. Back returns to the lite or the full account screen, depending on the application's
 * mode.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ListInvoicesForAccountActivity extends AppCompatActivity {

    /**
     * Filters the invoice query and is passed back on Back. If the "Name" extra is missing it
     * stays null, and building the query in FetchInvoiceDetails then throws a
     * NullPointerException.
     */
    String CustomerName="";
    ListView listviewInvoices;
    ArrayAdapter<InvoiceMetaDetail> invoiceDetailsArrayAdapter;
    /**
     * Shared by the adapter and FetchInvoiceDetails. The adapter reads rows straight from this
     * list, so an entry must be added before notifyDataSetChanged is called.
     */
    List<InvoiceMetaDetail> invoiceDetailsList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_invoices_for_account);
        Intent i =getIntent();
        CustomerName= i.getStringExtra("Name");
        listviewInvoices=(ListView)findViewById(R.id.lvAllInvoiceList);
        // The layout passed here is never inflated, because getView is overridden and inflates
        // invoice_list itself.
        invoiceDetailsArrayAdapter= new ArrayAdapter<InvoiceMetaDetail>(ListInvoicesForAccountActivity.this, R.layout.list_other_account_details, invoiceDetailsList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is and only a missing row is inflated. All three
                // text views are overwritten below, so no stale text survives.
                if(convertView == null){

                    convertView= getLayoutInflater().inflate(R.layout.invoice_list,parent,false);
                }

                InvoiceMetaDetail invoiceMetaDetail =invoiceDetailsList.get(position);
                TextView textviewInvoiceNumber=(TextView) convertView.findViewById(R.id.tvInvoiceNumber);
                textviewInvoiceNumber.setText(invoiceMetaDetail.getInvoiceNumber());
                TextView textviewInvoiceDate=(TextView) convertView.findViewById(R.id.tvInvoiceDate);
                textviewInvoiceDate.setText(String.valueOf(invoiceMetaDetail.getInvoiceDate()));
                TextView textviewInvoiceTotal=(TextView) convertView.findViewById(R.id.tvInvoiceAmount);
                textviewInvoiceTotal.setText(invoiceMetaDetail.getInvoiceTotal());
                return convertView;
            }
        };
        listviewInvoices.setAdapter(invoiceDetailsArrayAdapter);

        // Called after setAdapter, so each notifyDataSetChanged in the fetch loop reaches the list
        // that is already bound.
        FetchInvoiceDetails();

        listviewInvoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter draws from, so the tapped row's
                // invoice id is what LCActivity receives as "InvoiceID".
                String InvoiceID= invoiceDetailsList.get(position).getInvoiceId();
                Intent intent= new Intent(ListInvoicesForAccountActivity.this,LCActivity.class);
                intent.putExtra("InvoiceID",InvoiceID);
                startActivity(intent);
            }
        });

    }

    public void FetchInvoiceDetails(){
        final SQLiteDatabase db=openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE,null); //open or create private db
        //Table To Store Invoice Number and Mapping to Individual Accounts
        db.execSQL("CREATE TABLE IF NOT EXISTS LCItemListAttachedToAccount(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ItemId Text, ItemName Text, ItemRate Text, ItemQuantity Text, InvoiceId INTEGER);");
        // Both tables are created if absent, so the SELECT below returns an empty result instead
        // of failing when no invoice has been saved yet.
        db.execSQL("CREATE TABLE IF NOT EXISTS LCInvoiceAccountMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName Text, InvoiceId INTEGER, InvoiceTaxable INTEGER, InvoiceTaxType INTEGER, InvoiceTaxRate TEXT, InvoiceNumber TEXT, InvoiceDate INTEGER, InvoiceTotal TEXT);");
        // Single quotes in the name are doubled to keep the SQL literal intact, so A'B becomes
        // A''B. ORDER BY 3 sorts by the third selected column, InvoiceId.
        Cursor c=db.rawQuery("SELECT Id, AccountName, InvoiceId, InvoiceTaxable, InvoiceTaxType, InvoiceTaxRate, InvoiceNumber, InvoiceDate, InvoiceTotal From LCInvoiceAccountMapping WHERE AccountName = '"+ CustomerName.replaceAll("'","''") +"' ORDER BY 3;", null);
        //convert each row into an invoice entry for the list
        if(c.getCount()>0){
            while (c.moveToNext()){
                int Id= c.getInt(0);
                String AccountName = c.getString(1);
                String InvoiceId = c.getString(2);
                String InvoiceTaxable = c.getString(3);
                String InvoiceTaxType = c.getString(4);
                String InvoiceTaxRate = c.getString(5);
                String InvoiceNumber = c.getString(6);
                String InvoiceDate= c.getString(7);
                String InvoiceTotal = c.getString(8);

                // InvoiceTaxable and InvoiceTaxType are read as text and turned back into Integer,
                // so a NULL or non-numeric value there throws. InvoiceDate holds epoch
                // milliseconds and is stored here already formatted as dd/MM/yyyy.
                InvoiceMetaDetail invoiceMetaDetail = new InvoiceMetaDetail(AccountName,InvoiceId,Integer.valueOf(InvoiceTaxable),Integer.valueOf(InvoiceTaxType),InvoiceTaxRate,InvoiceNumber,convertMilliToDate(InvoiceDate),InvoiceTotal);
                invoiceDetailsList.add(invoiceMetaDetail);
                invoiceDetailsArrayAdapter.notifyDataSetChanged();
            }
        }
        c.close();
        db.close();
    }

    @Override
    public void onBackPressed() {
        // Back restarts the account screen with the same name and finishes this activity instead
        // of popping the stack. The lite screen is chosen when the application is in lite mode.
        if(((MyApplication)this.getApplication()).isGlobalLiteMode()) {
            Intent intent = new Intent(this, Main2LiteActivity.class);
            intent.putExtra("Name", CustomerName);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("Name", CustomerName);
            startActivity(intent);
            finish();

        }

    }

    /**
     * Formats an epoch-millisecond string as dd/MM/yyyy in the device's default time zone. Input
     * that does not parse as a long throws NumberFormatException.
     */
    public String convertMilliToDate(String examDate){
        SimpleDateFormat formatter;
        formatter=new SimpleDateFormat("dd/MM/yyyy");
        long newexamDate=Long.parseLong(examDate);
        //convert the milliseconds into a date
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(newexamDate);
        return formatter.format(calendar.getTime());
    }

}
