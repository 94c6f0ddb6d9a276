/*
 * Shows the accounts of one balance group (creditors, debtors or nil balance) in a list, exports
 * that list to a PDF report and offers it for sharing. The group name arrives as the "Group"
 * intent extra; onCreate sets the heading from it, then FetchAllDetail queries each account's
 * summed balance, fills partyList and appends one synthetic Total row at the end. The adapter, the
 * PDF table builder and the click handler all rely on that trailing Total row. The export button
 * asks for storage permission and runs ExportPDF either directly or from
 * onRequestPermissionsResult once permission is granted.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

public class AcListByGroupsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Backing list shared with the adapter; when non-empty its last element is always the Total
     * row added by FetchAllDetail.
     */
    List<PartySummery> partyList;
    ArrayAdapter<PartySummery> arrayAdapter;
    ListView listView;
    TextView textViewTotalAccounts, labelD;
    /**
     * Running sums built in FetchAllDetail: TCR adds positive balances, TDR adds zero or negative
     * ones, so TDR stays at or below zero.
     */
    int TCR = 0;
    int TDR = 0;
    private AdView mAdView;
    /**
     * Group name from the intent; compared case-insensitively against "Creditors" and "Debtors",
     * and any other value, including an empty one, selects the nil-balance list.
     */
    String Group = "";
    Button b1;
    TextView OrgName;

    //PDF
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);

    /**
     * Reads the group, sets the heading, loads data, then wires item clicks, the banner ad and the
     * export button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_list_by_groups);

        listView = (ListView) findViewById(R.id.LvAllAcForGroup);
        labelD = (TextView) findViewById(R.id.tvLabelForGroupAcByGroupList);
        OrgName = (TextView) findViewById(R.id.tvOrgHeaderAcByGroupList);
        textViewTotalAccounts = (TextView) findViewById(R.id.tvLabelForTotalAccountsByGroupList);
        b1 = (Button) findViewById(R.id.btnPDFALlDebtors);


        // FetchAllDetail and PopulateLabelAccordingToBalance both read Group, so it must be
        // assigned before they run.
        Intent j = getIntent();
        Group = j.getStringExtra("Group");

        PopulateLabelAccordingToBalance();
        FetchAllDetail();


        // Shows the firm name header when one is set, and removes the view from the layout when it
        // is empty.
        if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
            OrgName.setText(((MyApplication) this.getApplication()).getGlobalFirmName());

        }
        else{OrgName.setVisibility(View.GONE);
        }


        //listView click implement
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The last position is the Total row, which has no account to open, so only a
                // toast is shown.
                if(position==partyList.size()-1){
                    Toast.makeText(AcListByGroupsActivity.this,"Total",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Lite mode decides which detail screen receives the party name as the "Name"
                    // extra.
                    if (((MyApplication) AcListByGroupsActivity.this.getApplication()).isGlobalLiteMode()){
                        Intent k = new Intent(AcListByGroupsActivity.this, Main2LiteActivity.class);
                        // CLEAR_TOP together with finish() keeps this list from staying on the
                        // back stack under the detail screen.
                        k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        k.putExtra("Name",partyList.get(position).getPartyName());
                        startActivity(k);
                        finish();
                    }else {

                        Intent k = new Intent(AcListByGroupsActivity.this, Main2Activity.class);
                        k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        k.putExtra("Name", partyList.get(position).getPartyName());
                        startActivity(k);
                        finish();

                    }

                }

            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        // Only non-premium users get an ad request; premium users get an invisible view shrunk to
        // 1px height so it takes almost no space.
        if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device))
                .build();
        mAdView.loadAd(adRequest);}
        else{mAdView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        b1.setOnClickListener(this);


    }

    /**
     * Sets the heading from Group; the same text is later reused as the PDF report type and, when
     * no firm name is set, as the PDF title.
     */
    private void PopulateLabelAccordingToBalance(){


        if (Group.equalsIgnoreCase("Creditors")){
            labelD.setText("List Of All Creditors");
        }else if (Group.equalsIgnoreCase("Debtors")){
            labelD.setText("List Of All Debtors");
        }else {
            labelD.setText("List Of Accounts With Nill Balance");
        }


    }

    /**
     * Rebuilds partyList from the database, resetting the totals first so a repeated call does not
     * add to earlier sums.
     */
    private void FetchAllDetail() {
        TCR = 0;
        TDR = 0;


        partyList = new LinkedList<PartySummery>();
        // The adapter draws rows from partyList itself through the overridden getView rather than
        // through ArrayAdapter's default text binding.
        arrayAdapter = new ArrayAdapter<PartySummery>(this, R.layout.summery_list, partyList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Recycled views keep the text and background of an earlier row, so every branch
                // below sets both columns and the background color.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.summery_list, parent, false);

                PartySummery partySummery = partyList.get(position);

                TextView party = (TextView) convertView.findViewById(R.id.SummeryPartyDetail);
                party.setText(partySummery.getPartyName());

                TextView balance = (TextView) convertView.findViewById(R.id.SummeryBalance);
                balance.setText(String.valueOf(partySummery.getPartyBalance()));

                // Total row: Cr shows TCR and Dr shows TDR negated; e.g. balances 50 and -30 give
                // Cr 50 and Dr 30.
                if (partySummery.isTotal()) {
                    //view color
                    convertView.setBackgroundColor(getResources().getColor(R.color.colorGreenColorCoding));
                    TextView mCr = (TextView) convertView.findViewById(R.id.SummeryBalanceCr);
                    mCr.setText(String.valueOf(TCR));

                    int balDr = (TDR);
                    TextView mDr = (TextView) convertView.findViewById(R.id.SummeryBalanceDr);
                    mDr.setText(String.valueOf(balDr * -1));
                }
                else {
                    //View color
                    convertView.setBackgroundColor(Color.TRANSPARENT);

                    // A balance of 0 or more goes to the Cr column; a negative balance is shown as
                    // its absolute value in Dr, e.g. -30 shows 30.
                    if (partySummery.getPartyBalance() >= 0) {
                        TextView mCr = (TextView) convertView.findViewById(R.id.SummeryBalanceCr);
                        mCr.setText(String.valueOf(partySummery.getPartyBalance()));
                        TextView mDr = (TextView) convertView.findViewById(R.id.SummeryBalanceDr);
                        mDr.setText("");
                    } else {
                        TextView mCr = (TextView) convertView.findViewById(R.id.SummeryBalanceCr);
                        mCr.setText("");
                        TextView mDr = (TextView) convertView.findViewById(R.id.SummeryBalanceDr);
                        mDr.setText(String.valueOf(partySummery.getPartyBalance() * -1));
                    }
                }
                return convertView;
            }
        };
        listView.setAdapter(arrayAdapter);
        SQLiteDatabase db;
        // Opens the shared CustomerDB and creates the ledger table if missing, so the query below
        // does not fail on a fresh install.
        db = AcListByGroupsActivity.this.openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        String search;

        // Firm id 0 uses the table CreditDebitMoney; any other firm id uses a table named with the
        // id appended, e.g. CreditDebitMoney3 for id 3.
        if(((MyApplication) this.getApplication()).getGlobalFirmIDSelected()
                == 0){ db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            if(Group.equalsIgnoreCase("Creditors")){
                // Balance per user is the sum of credits (CrDr = 1) minus all other entries;
                // HAVING keeps > 0 for creditors, < 0 for debtors and = 0 otherwise, sorted by
                // name.
                search = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from CreditDebitMoney Group By Username having Balance > 0 ORDER BY Username";
            }else if (Group.equalsIgnoreCase("Debtors")){
                search = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from CreditDebitMoney Group By Username having Balance < 0 ORDER BY Username";
            }else {
                search = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from CreditDebitMoney Group By Username having Balance = 0 ORDER BY Username";
            }
        } else { db.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+"(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");
            if(Group.equalsIgnoreCase("Creditors")){
            search = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" Group By Username having Balance > 0 ORDER BY Username";
        }else if (Group.equalsIgnoreCase("Debtors")){
            search = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" Group By Username having Balance < 0 ORDER BY Username";
        }else {
            search = "Select Distinct Username, SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Balance from CreditDebitMoney"+((MyApplication) this.getApplication()).getGlobalFirmIDSelected()+" Group By Username having Balance = 0 ORDER BY Username";
        }}

        // The loop below runs at most once; the break on an empty cursor skips adding the Total
        // row, leaving partyList empty, which ExportPDF checks for.
        Cursor c = db.rawQuery(search, null);
        while (true) {
            if (c.getCount() <= 0) break;
            while (c.moveToNext()) {
                PartySummery partySummery = new PartySummery(c.getString(0), c.getInt(1), false);
                partyList.add(partySummery);
                // Column 1 is the summed balance; a zero balance adds nothing to TDR.
                if(c.getInt(1)>0){
                    TCR = TCR + (c.getInt(1));
                }else {
                    TDR = TDR + (c.getInt(1));
                }
                arrayAdapter.notifyDataSetChanged();
            }

            //ADD TOTAL
            PartySummery partySummery= new PartySummery("Total",0,true);
            partyList.add(partySummery);
            arrayAdapter.notifyDataSetChanged();


            // The label is set only when rows exist; on an empty result it keeps its layout text.
            textViewTotalAccounts.setText("Total No. Of Accounts : "+String.valueOf(partyList.size()-1)); //Because partyList.size() is 1 Higher than actual accounts in details. And need one count earlier
            break;
        }

        c.close();
        db.close();
    }

    //EXPORT PDF -----------------------------------------------------------------------------------------------------------

    public void ExportPDF()throws FileNotFoundException,DocumentException {


        // An empty list means the query returned no rows, since any result adds at least the Total
        // row.
        if(partyList.size()==0){

            Toast.makeText(AcListByGroupsActivity.this, "No Data To Export!!!", Toast.LENGTH_SHORT).show();


        }else {


                // Export needs a reward balance of at least 10 coins or premium status; otherwise
                // the user is sent to the rewards screen and nothing is written.
                long ts = System.currentTimeMillis();

                //IF THE REWARD BALANCE IS AT LEAST 10 OR THE USER IS PREMIUM THEN DO THIS TASK ELSE STOP AND REDIRECT USER TO REWARDS SECTION TO GET COINS.

                if (((MyApplication) this.getApplication()).getGlobalRewardBalance() < 10 && !((MyApplication) this.getApplication()).isGlobalPremiumUser()) {
                    Toast.makeText(AcListByGroupsActivity.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
                    Intent k = new Intent(AcListByGroupsActivity.this, RewardsActivity.class);
                    startActivity(k);
                } else {


            // The PDF title is the firm name, falling back to the group heading when no firm is
            // set.
            String firmName="";
            if (!((MyApplication) this.getApplication()).getGlobalFirmName().isEmpty()) {
                firmName = ((MyApplication) this.getApplication()).getGlobalFirmName();

            }else {
                firmName=labelD.getText().toString();
            }


                        String timeStampCR = String.valueOf(ts) + 1;

                        // Reports are written to an EasyAccounts folder at the external storage
                        // root, created on first use.
                        File folder = new File(Environment.getExternalStorageDirectory() + "/" + "EasyAccounts");
                        if (!folder.exists())
                            folder.mkdirs();
                        final String filename = folder.toString() + "/" + "CreditorsDebtorsReport_" + timeStampCR + "_" + System.currentTimeMillis() + ".pdf";
                        File PDFfile = new File(filename);

                        Document document;

                        try {
                        // Any failure from here on, including file creation or PDF writing, is
                        // caught below and shown as a toast, so no coins are deducted and no share
                        // sheet opens.
                        PDFfile.createNewFile();
                        document = new Document(PageSize.A4);
                        // The writer must be attached before open(); content added afterwards is
                        // written to PDFfile.
                        PdfWriter.getInstance(document, new FileOutputStream(PDFfile));
                        document.open();


                        //Firm name header
                        Paragraph par1 = new Paragraph(new Paragraph(firmName + "\n\n", catFont));
                        par1.setAlignment(Element.ALIGN_CENTER);
                        document.add(par1);

                        //Add Details
                        PdfPTable header = new PdfPTable(1);
                        header.setWidthPercentage(90f);
                        // A border of 0 gives a borderless cell for the report type line.
                        PdfPCell c1 = AddCell("Report Type : "+labelD.getText().toString() + "\n\n", Element.ALIGN_CENTER, 0);
                        header.addCell(c1);

                        document.add(header);

                        PdfPTable table = createTable();

                        document.add(table);

                        // Closing finishes the file, which must happen before it is shared.
                        document.close();

                        Toast.makeText(AcListByGroupsActivity.this, "PDF Exported at " + PDFfile.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                        // Coins are taken only after the document closed without error, and only
                        // from non-premium users.
                        if(!((MyApplication) this.getApplication()).isGlobalPremiumUser()){ //WHEN THE USER IS NOT PREMIUM USER THEN
                        DeductRewards();
                        }

                        Intent ShareInt = new Intent();
                        ShareInt.setAction(Intent.ACTION_SEND);
                        // Below API 24 a plain file URI is shared; from 24 on the file is exposed
                        // through the app's FileProvider authority with a temporary read grant.
                        if (Build.VERSION.SDK_INT < 24) {
                            ShareInt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PDFfile));
                        } else {
                            ShareInt.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AcListByGroupsActivity.this, "com.FenbeTor.user.EasyAccounts.fileprovider", PDFfile));

                            ShareInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        ShareInt.setType("*/*");
                        startActivity(Intent.createChooser(ShareInt, "Share PDF Report using"));
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Can not export to PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }


            }



        }
    }

    /**
     * Builds a padded cell; border is iText's side bitmask, where 0 draws no border and 2 draws
     * only the bottom edge.
     */
    private PdfPCell AddCell(String text, int align, int borderWidth) {
        // create a new cell with the specified text
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setPadding(3.0f);
        cell.setBorder(borderWidth);
        // set the cell alignment
        cell.setHorizontalAlignment(align);
        return cell;
    }

    /**
     * Builds the four-column account table from partyList, leaving out the trailing Total row.
     */
    private PdfPTable createTable()
            throws DocumentException {
        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(90f);
        float[] columnWidths = new float[]{1f, 3f, 2f, 2f};
        // Relative widths 1:3:2:2 give the serial column one eighth of the table and the name
        // three eighths.
        table.setWidths(columnWidths);

        // now insert the column headers
        table.addCell(AddCell("",Element.ALIGN_LEFT,2));
        table.addCell(AddCell("Name",Element.ALIGN_LEFT,2));
        table.addCell(AddCell("Credit",Element.ALIGN_RIGHT,2));
        table.addCell(AddCell("Debit",Element.ALIGN_RIGHT,2));
        // Marks the first row as a header so iText repeats it on every page the table spans.
        table.setHeaderRows(1);

        int no=1;


        // the last entry is the total row, which is not exported
        for (int i = 0; i < partyList.size()-1; i++) {
            PartySummery partySummery = partyList.get(i);
            table.addCell(AddCell(String.valueOf(no++)+".)", Element.ALIGN_LEFT,2));
            table.addCell(AddCell(String.valueOf(partySummery.getPartyName()),Element.ALIGN_LEFT,2));
            // Positive balances go to Credit; zero and negative ones go to Debit negated, so 0
            // prints as 0 under Debit and -40 as 40.
            if(partySummery.getPartyBalance()>0){
                table.addCell(AddCell(String.valueOf(partySummery.getPartyBalance()),Element.ALIGN_RIGHT,2));
                table.addCell(AddCell("",Element.ALIGN_RIGHT,2));
            }else {
                table.addCell(AddCell("",Element.ALIGN_RIGHT,2));
                table.addCell(AddCell(String.valueOf(partySummery.getPartyBalance()*-1),Element.ALIGN_RIGHT,2));
            }

        }
        return table;
    }

    /**
     * Subtracts 10 coins in memory and writes the new value to the RewardUser table.
     */
    private void DeductRewards() {
        int balance = ((MyApplication) this.getApplication()).getGlobalRewardBalance()-10;
        ((MyApplication) this.getApplication()).setGlobalRewardBalance(balance);
        // The statement has no WHERE clause, so every RewardUser row gets the new balance.
        String UpdateCoins = "UPDATE RewardUser SET RewardBalance = '" + balance + "';";
        SQLiteDatabase db;
        db = openOrCreateDatabase("CustomerDB", android.content.Context.MODE_PRIVATE, null);
        db.execSQL(UpdateCoins);
        db.close();

    }

    @Override
    public void onClick(View view) {

        if(view==b1){
                // The export starts 500 ms after the click rather than inside the click callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                            // Without write permission a request is made with
                            // WRITE_REQUEST_CODE_PDF; both branches show the same toast and make
                            // the same request, and the export then continues in
                            // onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(AcListByGroupsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // Should we show an explanation?
                                if (ActivityCompat.shouldShowRequestPermissionRationale(AcListByGroupsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    // Show an explanation to the user
                                    Toast.makeText(AcListByGroupsActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                                    ActivityCompat.requestPermissions(AcListByGroupsActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_PDF);
                                } else {
                                    Toast.makeText(AcListByGroupsActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                                    ActivityCompat.requestPermissions(AcListByGroupsActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE_PDF);
                                }
                            } else {

                                try {
                                    ExportPDF();
                                } catch (FileNotFoundException e) {
                                    Toast.makeText(AcListByGroupsActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                                } catch (DocumentException e) {
                                    Toast.makeText(AcListByGroupsActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                                }

                            }

                    }
                }, 500);

        }


    }

    /**
     * Request code that links the permission request in onClick to its result handler.
     */
    protected static final int WRITE_REQUEST_CODE_PDF = 5;


    /**
     * Runs the export once the storage permission is granted; an empty results array means the
     * request was cancelled and is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_REQUEST_CODE_PDF: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    try {
                        ExportPDF();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(AcListByGroupsActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                    } catch (DocumentException e) {
                        Toast.makeText(AcListByGroupsActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // permission denied
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }



}
