/*
 * Builds a monthly bar chart of net credit minus debit from the selected firm's transaction table,
 * and can export it with a per-month table as an A4 PDF that is then offered for sharing. onCreate
 * wires the views and calls FetchAllDetail once, which fills both the chart and
 * partyCrDrBalancesList. It then loads the ad or collapses it, depending on premium status. The
 * PDF button goes through onClick, which after a 500 ms delay either asks for storage permission
 * (answered in onRequestPermissionsResult) or calls ExportPDF directly. ExportPDF snapshots the
 * chart, writes the document using createTable, charges 10 reward coins to non-premium users
 * through DeductRewards and opens a share chooser.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartsActivity extends AppCompatActivity implements View.OnClickListener {

    BarChart barChart1;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to this
     * value.
     */
    protected static final int WRITE_REQUEST_CODE_PDF = 5;
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,
            Font.NORMAL);
    /**
     * X-axis labels, one per month row, indexed the same way as the BarEntry x values so that bar
     * j is drawn with labels[j].
     */
    String[] labels;
    /**
     * Month rows collected by FetchAllDetail; ExportPDF refuses to export while this is empty, and
     * createTable turns each entry into a table row.
     */
    List<PartyCrDrBalance> partyCrDrBalancesList;
    Button buttonPDF;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charts);

        barChart1 = (BarChart) findViewById(R.id.chart1);
        buttonPDF = (Button) findViewById(R.id.btnExportChartPDF);
        mAdView = (AdView)findViewById(R.id.adView);

        Description d = barChart1.getDescription();
        d.setEnabled(false);

        barChart1.setFitBars(true);
        partyCrDrBalancesList = new ArrayList<>();

        // Must run before any export, since this is the only place the chart data and
        // partyCrDrBalancesList are filled.
        FetchAllDetail();

        // Non-premium users get an ad request tagged with the test device string; premium users
        // get the ad view hidden.
        if(!((MyApplication)getApplication()).isGlobalPremiumUser()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .build();

            mAdView.loadAd(adRequest);
        }
        else
        {
            // INVISIBLE still reserves layout space, so the height is also forced to 1 px below to
            // collapse the ad area.
            mAdView.setVisibility(View.INVISIBLE);

            //Shrink ADView Size
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            params.height = 1;
            mAdView.setLayoutParams(params);
        }

        buttonPDF.setOnClickListener(this);

    }

    /**
     * Reads monthly totals with one GROUP BY query, turns each row into a PartyCrDrBalance and a
     * BarEntry, then pushes the data set into barChart1. Firm ID 0 means the unsuffixed
     * CreditDebitMoney table; any other ID uses CreditDebitMoney followed by that ID. The table is
     * created empty if missing, so the query has a table to run on.
     */
    private void FetchAllDetail() {

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        SQLiteDatabase S;
        Cursor C;
        String command;

        S = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        //Use EasyAccounts Version
        if (((MyApplication) getApplication()).getGlobalFirmIDSelected() == 0) {
            S.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            // TimeDate holds milliseconds, so it is divided by 1000 for 'unixepoch' and bucketed
            // as year-month in local time. CrDr = 1 counts as credit, anything else as debit: a
            // month with a credit of 500 and a debit of 200 gives Amount 300, CrAmount 500,
            // DrAmount 200.
            String query = "SELECT strftime('%Y-%m', TimeDate / 1000, 'unixepoch', 'localtime') As Month, " +
                    "SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Amount, " +
                    "SUM(CASE WHEN CrDr = 1 THEN Amount ELSE 0 END) As CrAmount, " +
                    "SUM(CASE WHEN CrDr = 1 THEN 0 ELSE Amount END) As DrAmount " +
                    "FROM CreditDebitMoney group by Month";

            command = query;
        }
        //Use Firm Details Association
        else {
            S.execSQL("CREATE TABLE IF NOT EXISTS CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + "(Username VARCHAR,Amount INTEGER, TimeDate INTEGER, CrDr INTEGER, Comment VARCHAR, TimeStamp INTEGER);");

            String query = "SELECT strftime('%Y-%m', TimeDate / 1000, 'unixepoch', 'localtime') As Month, " +
                    "SUM(CASE WHEN CrDr = 1 THEN Amount ELSE -Amount END) As Amount, " +
                    "SUM(CASE WHEN CrDr = 1 THEN Amount ELSE 0 END) As CrAmount, " +
                    "SUM(CASE WHEN CrDr = 1 THEN 0 ELSE Amount END) As DrAmount " +
                    "FROM CreditDebitMoney" + ((MyApplication) getApplication()).getGlobalFirmIDSelected() + " group by Month";

            command = query;

        }

        C = S.rawQuery(command, null);

        // Sized from the row count so that labels lines up with j; with no rows it is an empty
        // array and the chart gets an empty data set.
        labels = new String[C.getCount()];

        if (C.getCount() > 0) {
            //Cursor Fetched Loop
            int j = 0;
            while (C.moveToNext()) {
                String label = ChangeDateFormat(C.getString(0));
                int crAmount = C.getInt(2);
                int drAmount = C.getInt(3);
                int balance = C.getInt(1);

                //Pojo Class Setup
                PartyCrDrBalance partyCrDrBalance = new PartyCrDrBalance(label, crAmount, drAmount, balance);
                partyCrDrBalancesList.add(partyCrDrBalance);

                // Bar height is the net Amount (column 1), so months with more debit than credit
                // give negative bars.
                barEntries.add(new BarEntry(j, C.getInt(1)));
                labels[j] = label;
                j++;
            }
        }

        C.close();
        S.close();

        BarDataSet bardataset = new BarDataSet(barEntries, "Monthly Credit Debit Difference");

        bardataset.setColors(ColorTemplate.MATERIAL_COLORS);
        bardataset.setDrawValues(true);

        BarData data = new BarData(bardataset);

        barChart1.setData(data);
        barChart1.invalidate();
        barChart1.animateY(500);

        // The chart draws x value j with labels[j]; for example, the first month row sits at x = 0
        // and shows labels[0].
        barChart1.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
    }

    /**
     * Converts the SQL month key 'yyyy-MM' into the shorter 'MMM-yy' form shown on the axis and in
     * the PDF, with the month name taken from the default locale.
     */
    private String ChangeDateFormat(String dateTime) {

        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat newFormat = new SimpleDateFormat("MMM-yy");

        Date date;

        try {
            date = oldFormat.parse(dateTime);
        } catch (ParseException e1) {
            date = null;
            e1.printStackTrace();
        }

        String newDateString = newFormat.format(date);

        return newDateString;
    }

    @Override
    public void onClick(View v) {
        // The export runs 500 ms later on the main thread, through a Handler created here.
        if (v == buttonPDF) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without WRITE_EXTERNAL_STORAGE, both branches show the same toast and
                    // request the permission; the user's answer arrives in
                    // onRequestPermissionsResult, which starts ExportPDF if it is granted.
                    if (ContextCompat.checkSelfPermission(ChartsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(ChartsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(ChartsActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(ChartsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_PDF);
                        } else {
                            Toast.makeText(ChartsActivity.this, "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();

                            ActivityCompat.requestPermissions(ChartsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE_PDF);
                        }
                    } else {
                        try {
                            ExportPDF();
                        } catch (FileNotFoundException e) {
                            Toast.makeText(ChartsActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                        } catch (DocumentException dE) {
                            Toast.makeText(ChartsActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Captures the chart as PNG bytes, checks the coin balance and writes an A4 PDF into the
     * EasyAccounts folder on external storage. It then deducts coins and opens a share chooser.
     * Errors inside end in a toast that shows the exception message.
     */
    public void ExportPDF() throws FileNotFoundException, DocumentException {

        if (partyCrDrBalancesList.size() == 0) {
            Toast.makeText(this, "No Data To Export!!!", Toast.LENGTH_SHORT).show();
            return;
        }

        String pics_name = String.valueOf(System.currentTimeMillis());

        try {
            String fullImageName = pics_name + ".jpg";

            // A white background is set before capture so the snapshot has no transparent areas in
            // the PDF.
            barChart1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            barChart1.setDrawingCacheEnabled(true);
            // createBitmap copies the drawing cache, so the cache can be turned off right after
            // without losing the image.
            Bitmap bitmap = Bitmap.createBitmap(barChart1.getDrawingCache());
            barChart1.setDrawingCacheEnabled(false);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            Image image = Image.getInstance(byteArray);
            String pdf_name = String.valueOf(System.currentTimeMillis()) + "1";

            // An export costs 10 coins for non-premium users: a balance of 9 sends them to
            // RewardsActivity and no file is written. Premium users skip this check.
            if (((MyApplication) getApplication()).getGlobalRewardBalance() < 10 && !((MyApplication) getApplication()).isGlobalPremiumUser()) {
                Toast.makeText(ChartsActivity.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, RewardsActivity.class);
                startActivity(intent);
                return;
            }

            String pdf_name_display = "Monthly Flow Report";

            // A non-empty firm name replaces the default report title.
            if (!((MyApplication) getApplication()).getGlobalFirmName().isEmpty()) {
                pdf_name_display = ((MyApplication) getApplication()).getGlobalFirmName();
            }

            File folder = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");

            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The name combines two millisecond timestamps, the first with "1" appended, giving
            // ReportWithChart_<ms>1_<ms>.pdf.
            File mypath = new File(folder, "ReportWithChart_" + pdf_name + "_" + System.currentTimeMillis() + ".pdf");

            try {

                mypath.createNewFile();

                Document document = new Document(PageSize.A4);

                PdfWriter.getInstance(document, new FileOutputStream(mypath));
                document.open();

                // Scale the chart image to fit the page
                float scaler = ((document.getPageSize().getWidth() - 100) / image.getWidth()) * 100;

                // The width and height percentages are computed separately, so the chart is
                // stretched to fill the area rather than keeping its aspect ratio.
                image.scalePercent(scaler, ((document.getPageSize().getHeight() - 190) / image.getHeight()) * 100);

                Paragraph title = new Paragraph(new Paragraph(pdf_name_display + "\n\n", catFont));
                title.setAlignment(Element.ALIGN_CENTER);
                document.add(title);

                PdfPTable heading = new PdfPTable(1);
                heading.setWidthPercentage(90);
                heading.addCell(AddCell("Report Type : Monthly FLow" + "\n\n", Element.ALIGN_CENTER, Rectangle.BOTTOM));
                document.add(heading);

                document.add(image);

                document.add(createTable());

                // Closing the document writes it out to the file; this must happen before the file
                // is shared.
                document.close();

                Toast.makeText(ChartsActivity.this, "PDF Exported at " + mypath.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                // Coins are only deducted once the PDF has been written, so an exception during
                // writing skips the charge.
                if (!((MyApplication) getApplication()).isGlobalPremiumUser()) {
                    DeductRewards();
                }

                Intent mailIntent = new Intent();
                mailIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mypath));
                } else {
                    Uri fileURI = FileProvider.getUriForFile(
                            this,
                            "com.FenbeTor.user.EasyAccounts.fileprovider",
                            mypath);

                    mailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                    mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                mailIntent.setType("*/*");
                startActivity(Intent.createChooser(mailIntent, "Share PDF Report using"));

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Can not export to PDF : "
                        + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            // This outer handler also covers the chart capture and the image conversion, which run
            // before the file is opened.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Can not export to PDF : "
                    + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a padded cell in the default font. Border takes Rectangle side flags; every call here
     * passes BOTTOM, so only a bottom rule is drawn.
     */
    private PdfPCell AddCell(String cellInput, int alignment, int border) {
        //Add Cell
        PdfPCell dateInput = new PdfPCell(new Phrase(cellInput));
        dateInput.setPadding(3);
        dateInput.setBorder(border);
        dateInput.setHorizontalAlignment(alignment);
        return dateInput;
    }

    /**
     * Five columns with relative widths 1:3:2:2:2 (serial, month, credit, debit, difference);
     * setHeaderRows(1) repeats the header row on each page if the table spans pages. Rows follow
     * the order of partyCrDrBalancesList and are numbered 1.), 2.) and so on.
     */
    private PdfPTable createTable() throws DocumentException {

        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(90);
        table.setWidths(new float[]{1, 3, 2, 2, 2});
        table.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Month", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        table.addCell(AddCell("Credit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Debit", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.addCell(AddCell("Difference", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        table.setHeaderRows(1);

        int srNumber = 0;

        for (PartyCrDrBalance partyCrDrBalance : partyCrDrBalancesList) {
            srNumber = srNumber + 1;
            table.addCell(AddCell(String.valueOf(srNumber) + ".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));
            table.addCell(AddCell(String.valueOf(partyCrDrBalance.getMonthName()), Element.ALIGN_LEFT, Rectangle.BOTTOM));
            table.addCell(AddCell(String.valueOf(partyCrDrBalance.getCrAmount()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            table.addCell(AddCell(String.valueOf(partyCrDrBalance.getDrAmount()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            table.addCell(AddCell(String.valueOf(partyCrDrBalance.getBalance()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        }

        return table;
    }

    /**
     * Subtracts 10 from the in-memory balance and writes the result to RewardBalance in every
     * RewardUser row, so memory and database hold the same value; for example, 25 becomes 15.
     */
    private void DeductRewards() {
        int updatedPoints = ((MyApplication) getApplication()).getGlobalRewardBalance() - 10;

        ((MyApplication) getApplication()).setGlobalRewardBalance(updatedPoints);

        String finalUpdateCommand = "UPDATE RewardUser SET RewardBalance = '" + updatedPoints + "';";

        SQLiteDatabase S;
        S = openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);

        S.execSQL(finalUpdateCommand);

        S.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only WRITE_REQUEST_CODE_PDF is handled. A grant calls ExportPDF right away; a denial, or
        // an empty result from a cancelled dialog, shows a toast.
        switch (requestCode) {
            case WRITE_REQUEST_CODE_PDF: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        ExportPDF();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(ChartsActivity.this, "Not Found Exception!", Toast.LENGTH_SHORT).show();
                    } catch (DocumentException dE) {
                        Toast.makeText(ChartsActivity.this, "Doc Error!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
