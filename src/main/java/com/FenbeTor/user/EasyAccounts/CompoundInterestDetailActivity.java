/*
 * Shows a compound-interest breakdown for one customer and can export it as a shared PDF report.
 * onCreate reads the name, rate and end date from the launching Intent. It copies the
 * application's prepared compound-interest list into an expandable list, with each entry as a
 * group and its sub-list as that group's children, and sums interest, credit and debit into
 * fields. CreatePDF later reuses the same lists and totals, so the PDF matches what is on screen.
 * Export needs write-storage permission and either premium status or a reward balance of at least
 * 10; non-premium users are charged 10 after the file is written.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompoundInterestDetailActivity extends AppCompatActivity implements View.OnClickListener {

    ExpandableListView expListView;
    ExpandableListAdapterForCompoundInterest listAdapter;

    TextView textViewName,textViewTillDate, textViewOrgName, textViewTotalInterest;
    Button buttonSharePDF;

    /**
     * Groups and their children for the adapter. The map is keyed by the group object itself, and
     * CompoundTransactionListWithSubList does not override equals or hashCode, so lookups match by
     * identity.
     */
    List<CompoundTransactionListWithSubList> listDataHeader;
    HashMap<CompoundTransactionListWithSubList, List<CustomerTransactionWithInterest>> listDataChild;

    /**
     * Starts at 0 so the while loop in onCreate walks the application list once from its first
     * element.
     */
    int index=0;

    String CustomerName ="", Rate="", TillDate="";
    /**
     * Running totals filled in onCreate and printed again in the PDF footer; they start at 0, so
     * an empty list gives totals of 0.0.
     */
    double TotalInterest=0,TotalCredit=0,TotalDebit=0;

    /**
     * Request code sent with the storage permission request from onClick.
     */
    protected static final int WRITE_REQUEST_CODE5 = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compound_interest_detail);

        expListView = findViewById(R.id.expLvCompoundInterestDetail);

        textViewName = findViewById(R.id.tvNameInterestDetailCI);
        textViewTillDate = findViewById(R.id.tvTillDateInterestDetailCI);
        textViewOrgName = findViewById(R.id.tvOrgHeaderInterestDetailsCI);
        textViewTotalInterest = findViewById(R.id.tvTotalInterestDetailCI);
        buttonSharePDF = findViewById(R.id.ibShareInterestDetailsPDFCI);

        Bundle bundle = getIntent().getExtras();
        // "Name", "Rate" and "Till" must be supplied as extras by the launching activity; they
        // feed both the screen headings and the PDF header.
        CustomerName = bundle.getString("Name");
        Rate = bundle.getString("Rate");
        TillDate = bundle.getString("Till");

        textViewName.setText("Interest Calculation for "+CustomerName+" @"+Rate+"%");
        textViewTillDate.setText("Calculated Till : "+TillDate);

        // The firm name line is hidden rather than left blank when no firm name is set.
        if(!((MyApplication)getApplication()).getGlobalFirmName().isEmpty()){
            textViewOrgName.setText(((MyApplication)getApplication()).getGlobalFirmName());
        }
        else
        {
            textViewOrgName.setVisibility(View.GONE);
        }

        listDataHeader = new ArrayList<CompoundTransactionListWithSubList>();
        listDataChild = new HashMap<CompoundTransactionListWithSubList, List<CustomerTransactionWithInterest>>();

        // Each element is cast to CompoundTransactionListWithSubList, so the application list must
        // hold only that type, and its amount and interest strings must parse as numbers or
        // Double.valueOf throws.
        if(((MyApplication)getApplication()).getInterestTransactionListCI().size()>0){
            while (index<((MyApplication)getApplication()).getInterestTransactionListCI().size()){

                CompoundTransactionListWithSubList list = (CompoundTransactionListWithSubList) ((MyApplication)getApplication()).getInterestTransactionListCI().get(index);

                listDataHeader.add(list);
                listDataChild.put(list, list.getTransactionSubList());

                TotalInterest = TotalInterest + (Double.valueOf(list.getTransactionTotalInterestAmount()));

                // A CrDr value of "1" counts toward credit; any other value counts toward debit.
                if(list.getTransactionCrDr().equals("1")){
                    TotalCredit = TotalCredit + Double.valueOf(list.getTransactionAmount());
                }
                else
                {
                    TotalDebit = TotalDebit + Double.valueOf(list.getTransactionAmount());
                }

                index++;
            }
        }

        // Rounds to one decimal place: 123.456 times 10 is 1234.56, which rounds to 1235 and
        // divides back to 123.5.
        textViewTotalInterest.setText("Total Interest : "+String.valueOf((double) Math.round(TotalInterest*10)/10));

        listAdapter = new ExpandableListAdapterForCompoundInterest(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        buttonSharePDF.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The share button is the only view given this listener; the check keeps any other view
        // from starting an export.
        if (v == buttonSharePDF) {

            // Without the storage permission, this click only shows a message and asks for it with
            // WRITE_REQUEST_CODE5. The PDF is built only on a later click that finds the
            // permission granted.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE5);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_REQUEST_CODE5);
                }
            } else {
                try {
                    CreatePDF();
                } catch (FileNotFoundException fnfe) {
                    Toast.makeText(this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                } catch (DocumentException de) {
                    Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Builds the PDF in the external-storage folder "EasyAccounts", shows where it was saved,
     * charges rewards if needed and opens a share chooser for the file. Export runs when the
     * reward balance is at least 10 or the user is premium; otherwise the user is sent to
     * RewardsActivity. Failures while creating, writing or sharing the file are reported in a
     * toast rather than thrown to the caller.
     */
    public void CreatePDF() throws FileNotFoundException, DocumentException {

        if (((MyApplication) getApplication()).getGlobalRewardBalance() >= 10 || ((MyApplication) getApplication()).isGlobalPremiumUser()) {

            String Heading = "";

            // Uses the firm name as the PDF title when one is set, else a generic title.
            Heading = !((MyApplication) getApplication()).getGlobalFirmName().isEmpty() ? ((MyApplication) getApplication()).getGlobalFirmName() : "Interest Calculation Detail";

            // mkdirs creates the folder and any missing parents on the first export.
            File docsFolder = new File(android.os.Environment.getExternalStorageDirectory(), "EasyAccounts");
            if (!docsFolder.exists()) {
                docsFolder.mkdirs();
            }

            // The millisecond timestamp gives each export a new file name, so repeated exports for
            // the same customer do not overwrite each other.
            File fileDir = new File(docsFolder, "InterestCalculationFor_" + CustomerName + "_" + System.currentTimeMillis() + ".pdf");

            Document document;
            FileOutputStream fos = null;

            try {

                fileDir.createNewFile();

                try {

                    // iText needs this order: the writer is attached before open(), content can
                    // only be added between open() and close(), and close() finishes the file.
                    document = new Document(PageSize.A4);
                    fos = new FileOutputStream(fileDir);
                    PdfWriter.getInstance(document, fos);
                    document.open();

                    // The title uses the bold 17pt catFont; the two newlines leave space before
                    // the header table.
                    Paragraph para = new Paragraph(new Paragraph(Heading + "\n\n", catFont));
                    para.setAlignment(Element.ALIGN_CENTER);
                    document.add(para);

                    // A single-column, borderless block of report details. It has the same 90%
                    // width as every other table, so all blocks line up.
                    PdfPTable mainHeaderTable = new PdfPTable(1);
                    mainHeaderTable.setWidthPercentage(90);
                    mainHeaderTable.addCell(AddCell("Report Type : Interest Calculation", Element.ALIGN_LEFT, Rectangle.NO_BORDER));
                    mainHeaderTable.addCell(AddCell("For : " + CustomerName, Element.ALIGN_LEFT, Rectangle.NO_BORDER));
                    mainHeaderTable.addCell(AddCell("Calculated Till : " + TillDate, Element.ALIGN_LEFT, Rectangle.NO_BORDER));
                    mainHeaderTable.addCell(AddCell("Rate (Per 30 Days) : " + Rate + "%\n\n", Element.ALIGN_LEFT, Rectangle.NO_BORDER));
                    document.add(mainHeaderTable);

                    // For each transaction the loop adds its summary row and then one detail table
                    // per interest period in its sub-list, each followed by a spacer. Two more
                    // spacers separate it from the next transaction.
                    for (int i = 0; i < listDataHeader.size(); i++) {

                        CompoundTransactionListWithSubList list = listDataHeader.get(i);

                        document.add(createTable(list, i));

                        document.add(createBlankTable());

                        // The sub-list must be non-null here; an empty one leaves just the summary
                        // row.
                        for(int j = 0;j<list.getTransactionSubList().size();j++){

                            document.add(createInnerTable(list.getTransactionSubList().get(j)));
                            document.add(createBlankTable());

                        }

                        document.add(createBlankTable());
                        document.add(createBlankTable());

                    }

                    // Add the grand total
                    PdfPTable ftable = new  PdfPTable(1);
                    // Credit and debit totals print unrounded, while interest uses the same
                    // one-decimal rounding as the screen.
                    ftable.setWidthPercentage(90);
                    ftable.addCell(AddCell("\n\nTotal Credit : "+String.valueOf(TotalCredit),
                            Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                    ftable.addCell(AddCell("Total Debit : "+String.valueOf(TotalDebit),
                            Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                    ftable.addCell(AddCell("Total Interest : "+String.valueOf((double) Math.round(TotalInterest*10)/10),
                            Element.ALIGN_RIGHT, Rectangle.NO_BORDER));

                    document.add(ftable);

                    document.close();

                    Toast.makeText(this, "PDF Exported at " + fileDir.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                    // Rewards are charged only after the document has closed, so an export that
                    // fails while writing costs nothing; premium users are not charged.
                    if(!((MyApplication)CompoundInterestDetailActivity.this.getApplication()).isGlobalPremiumUser())
                        DeductRewards();

                    Intent intentShareFile = new Intent();
                    intentShareFile.setAction(Intent.ACTION_SEND);

                    if (!(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)) {

                        Uri uriForFile = FileProvider.getUriForFile(CompoundInterestDetailActivity.this,
                                "com.FenbeTor.user.EasyAccounts.fileprovider",
                                fileDir);

                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileDir));
                    }

                    // The wildcard type lets any app that accepts ACTION_SEND appear in the
                    // chooser.
                    intentShareFile.setType("*/*");
                    startActivity(Intent.createChooser(intentShareFile, "Share PDF Report using"));

                } catch (Exception e) {
                    // Releases the file stream if writing failed partway. Close errors are ignored
                    // so that the original failure message is the one shown.
                    if (fos != null) {
                        try { fos.close(); } catch (Exception ignored) { }
                    }
                    Toast.makeText(getApplicationContext(), "Can not export to PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Can not export to PDF : " + ex.getMessage(), Toast.LENGTH_LONG).show();

            }
        } else {
            // The user is not premium and has fewer than 10 coins, so no file is written and the
            // rewards screen opens instead.
            Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, RewardsActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Builds one transaction's summary table: a header row and one data row. setHeaderRows(1)
     * makes iText repeat the header if the table breaks across pages. The column weights
     * 2:4:5:3:3:3 sum to 20, so Details gets 25% of the width. pos is zero-based, so the first
     * transaction is numbered "1.)".
     */
    private PdfPTable createTable(CompoundTransactionListWithSubList list, int pos) throws DocumentException {

        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(90);

        float[] columnWidths = {2f, 4f, 5f, 3f, 3f, 3f};
        table.setWidths(columnWidths);

        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Date", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Details", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Credit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Debit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Interest", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.setHeaderRows(1);

        String cDate = list.getTransactionTimeDate();
        String cDetails = list.getTransactionComment();
        String cCredit = "";
        String cDebit = "";
        String cInterest = list.getTransactionTotalInterestAmount();

        // Only one of Credit or Debit is filled; the other stays empty. Parsing and re-formatting
        // normalises the amount, so "500" prints as "500.0".
        if(list.getTransactionCrDr().equals("1")){
            cCredit = String.valueOf(Double.valueOf(list.getTransactionAmount()));
        }
        else
        {
            cDebit = String.valueOf(Double.valueOf(list.getTransactionAmount()));
        }

        table.addCell(AddCell(String.valueOf(pos+1)+".)", Element.ALIGN_LEFT, Rectangle.TOP | Rectangle.BOTTOM));
        table.addCell(AddCell(cDate, Element.ALIGN_LEFT, Rectangle.TOP | Rectangle.BOTTOM));
        table.addCell(AddCell(cDetails, Element.ALIGN_LEFT, Rectangle.TOP | Rectangle.BOTTOM));
        table.addCell(AddCell(cCredit, Element.ALIGN_RIGHT, Rectangle.TOP | Rectangle.BOTTOM));
        table.addCell(AddCell(cDebit, Element.ALIGN_RIGHT, Rectangle.TOP | Rectangle.BOTTOM));
        table.addCell(AddCell(cInterest, Element.ALIGN_RIGHT, Rectangle.TOP | Rectangle.BOTTOM));

        return table;
    }

    /**
     * Builds the four-row detail block for one interest period: a borderless empty column on the
     * left and label/value pairs on the right, weighted 2:2:1.
     */
    private PdfPTable createInnerTable(CustomerTransactionWithInterest interest) throws DocumentException {
        PdfPTable innertable = new PdfPTable(3);
        innertable.setWidthPercentage(90);
        float[] columnWidths = {2f, 2f, 1f};
        innertable.setWidths(columnWidths);

        innertable.addCell(AddCell("", Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
        innertable.addCell(AddCell("Interest Till : ", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        innertable.addCell(AddCell(interest.getTransactionTimeDate(), Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        innertable.addCell(AddCell("", Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
        innertable.addCell(AddCell("No. Of Days : ", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        innertable.addCell(AddCell(interest.getTransactionDaysDifference(), Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        innertable.addCell(AddCell("", Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
        innertable.addCell(AddCell("Total Interest : ", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        innertable.addCell(AddCell(interest.getTransactionInterestAmount(), Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        innertable.addCell(AddCell("", Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
        innertable.addCell(AddCell("Total Amount : ", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        // Total Amount is principal plus interest rounded to one decimal. For example, 1000 +
        // 25.34 = 1025.34; times 10 that is 10253.4, which rounds to 10253 and prints as 1025.3.
        double a = Double.valueOf(interest.getTransactionAmount());
        double b = Double.valueOf(interest.getTransactionInterestAmount());
        double t = (double)Math.round((a+b)*10);
        innertable.addCell(AddCell(String.valueOf(t/10), Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        return innertable;
    }

    /**
     * A one-cell borderless table holding a newline, used as vertical spacing between blocks.
     */
    private PdfPTable createBlankTable() throws DocumentException {
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(90);
        table1.addCell(AddCell("\n", Element.ALIGN_RIGHT, Rectangle.NO_BORDER));

        return table1;
    }


    /**
     * Every table cell in the PDF is made here, with the default font, 3pt padding, the given
     * alignment and a border mask such as Rectangle.BOTTOM or TOP | BOTTOM.
     */
    private PdfPCell AddCell(String name, int alignment, int border) {

        PdfPCell cell = new PdfPCell(new Phrase(name));
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(alignment);

        return cell;
    }

    /**
     * Subtracts 10 from the in-memory balance and then writes the result to the database. The
     * UPDATE has no WHERE clause, so every row of RewardUser gets the new balance.
     */
    private void DeductRewards(){

        int target = ((MyApplication)getApplication()).getGlobalRewardBalance();
        target = target - 10;
        ((MyApplication)getApplication()).setGlobalRewardBalance(target);


        String q = "UPDATE RewardUser SET RewardBalance = '"+target+"';";
        SQLiteDatabase db = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
        db.execSQL(q);
        db.close();

    }

    /**
     * Font for the centred PDF title.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);

} // CompoundInterestDetailActivity
