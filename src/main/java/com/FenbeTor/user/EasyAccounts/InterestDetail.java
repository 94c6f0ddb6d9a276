/*
 * Shows an interest calculation for one customer as a list and lets the user share it as a
 * screenshot image, a CSV file or a PDF. onCreate reads the name, rate and cut-off date from the
 * launching intent, copies the transaction rows held by MyApplication into the list the adapter
 * shows, sums credit, debit and interest into fields, and appends a total row. Each share button
 * first checks write access to external storage; when it is missing, it requests it with a
 * per-action request code, and onRequestPermissionsResult resumes that same action. The image and
 * PDF paths require a reward balance of at least 10 unless the user is premium, and deduct 10
 * coins after the file is written; the CSV path charges nothing. Every file goes to an
 * EasyAccounts folder on external storage and is handed to a share chooser.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own click listener, so all three share buttons arrive in one onClick and are
 * told apart by comparing the view reference.
 */
public class InterestDetail extends AppCompatActivity implements View.OnClickListener {

    /**
     * The layout that is captured for the image share; its background is forced to white just
     * before capture.
     */
    LinearLayout linearLayoutParentInterestDetails;
    Button imageButtonShare, buttonShareExcel, buttonSharePDF;
    TextView textViewName,textViewTillDate,textViewTotalInterest,textViewOrgName;

    /**
     * Static fonts for the PDF helpers; catFont sets the firm-name heading in CreatePDF and the
     * large headings in the title and chapter helpers.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17,Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16,Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12,Font.NORMAL);


    /**
     * Request codes passed to requestPermissions: 3 resumes the image share, 4 the CSV export and
     * 5 the PDF export in onRequestPermissionsResult.
     */
    protected static final int WRITE_REQUEST_CODE3 = 3, WRITE_REQUEST_CODE4 = 4, WRITE_REQUEST_CODE5 = 5;
    /**
     * File name of the latest screenshot, written by takeScreenshot and read back by
     * shareImageWatsappMethod to locate the image.
     */
    private String IName = "";

    //variables
    String CustomerName = "";
    /**
     * Taken as given from the intent extras and printed as text in the header, CSV and PDF; they
     * are never parsed as numbers here.
     */
    String Rate="", TillDate="";
    /**
     * Filled once in onCreate. Debits are stored as positive magnitudes, so an amount of -250 adds
     * 250 to TotalDebit.
     */
    int TotalCredit=0,TotalDebit=0;
    /**
     * Unrounded sum of every row's interest. The screen, CSV heading and PDF round it to one
     * decimal: 123.456 becomes Math.round(1234.56) = 1235, then 123.5.
     */
    double TotalInterest=0;

    /**
     * Backs the list view and both exports. When the global list has entries, the last element
     * here is the total row appended in onCreate, and the CSV loop relies on that position.
     */
    List<CustomerTransactionLite> InterestDetailsTransactionList = new LinkedList<>();
    ArrayAdapter<CustomerTransactionLite> customerTransactionArrayAdapter;
    ListView listViewInterestDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_detail);

        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with Name, Rate and Till set or the next line throws; a missing key yields null,
        // which prints as "null".
        Bundle bundle =getIntent().getExtras();
        CustomerName =bundle.getString("Name");
        Rate = bundle.getString("Rate");
        TillDate = bundle.getString("Till");

        listViewInterestDetails=(ListView)findViewById(R.id.lvInterestDetail);
        textViewName=(TextView)findViewById(R.id.tvNameInterestDetail);
        textViewTillDate=(TextView)findViewById(R.id.tvTillDateInterestDetail);
        textViewTotalInterest=(TextView)findViewById(R.id.tvTotalInterestDetail);
        linearLayoutParentInterestDetails=(LinearLayout)findViewById(R.id.llInterestDetails);
        imageButtonShare=(Button)findViewById(R.id.ibShareInterestDetails);
        buttonShareExcel=(Button)findViewById(R.id.ibShareInterestDetailsExcel);
        buttonSharePDF=(Button)findViewById(R.id.ibShareInterestDetailsPDF);
        textViewOrgName=(TextView)findViewById(R.id.tvOrgHeaderInterestDetails);

        //setting form fields
        textViewName.setText("Interest Calculation for "+CustomerName+" @"+Rate+"%");
        textViewTillDate.setText("Calculated Till : "+TillDate);
        // The firm-name header appears only when a firm name is set; otherwise it is removed from
        // the layout with GONE rather than left blank.
        if(!((MyApplication) getApplication()).getGlobalFirmName().isEmpty())
        { textViewOrgName.setText(((MyApplication) getApplication()).getGlobalFirmName()); }
        else
        { textViewOrgName.setVisibility(View.GONE); }

        // Each row shows the date, comment, day count and interest, and splits the signed amount
        // into a credit or debit column. A row with an empty day-count string is laid out as a
        // total line instead.
        customerTransactionArrayAdapter =new ArrayAdapter<CustomerTransactionLite>(InterestDetail.this,R.layout.list_interest_details,InterestDetailsTransactionList)
        {
            @Override
            public View getView(int position,View convertView,ViewGroup parent)
            {
                View activityView=convertView;

                // A recycled row is reused when one is passed in; both branches below set every
                // field and the comment line's visibility, so values from a previously bound row
                // do not linger.
                if(activityView==null)
                {
                    LayoutInflater layoutInflaterList =(LayoutInflater) getLayoutInflater();
                    activityView=layoutInflaterList.inflate(R.layout.list_interest_details,parent,false);
                }

                CustomerTransactionLite customerTransaction = InterestDetailsTransactionList.get(position);

                // Total-line branch: the comment goes in the detail column, the separate comment
                // line is hidden, and the credit and debit columns show the customer-name and
                // amount fields as they are instead of splitting the amount by sign.
                if(customerTransaction.getTransactionDaysDifference().isEmpty())
                {
                    ((TextView)activityView.findViewById(R.id.tvDetailInterestDetail)).setText(customerTransaction.getTransactionComment());
                    ((TextView)activityView.findViewById(R.id.tvDetailInterestComments)).setText("");
                    ((TextView)activityView.findViewById(R.id.tvDetailInterestComments)).setVisibility(View.GONE);
                    ((TextView)activityView.findViewById(R.id.tvDaysInterestDetail)).setText("");
                    ((TextView)activityView.findViewById(R.id.tvInterestAmountInterestDetail)).setText(customerTransaction.getTransactionInterestAmount());
                    ((TextView)activityView.findViewById(R.id.tvCreditInterestDetail)).setText(customerTransaction.getTransactionCustomerName());
                    ((TextView)activityView.findViewById(R.id.tvDebitInterestDetail)).setText(customerTransaction.getTransactionAmount());
                }
                else
                {
                    ((TextView)activityView.findViewById(R.id.tvDetailInterestComments)).setVisibility(View.VISIBLE);
                    ((TextView)activityView.findViewById(R.id.tvDetailInterestDetail)).setText(customerTransaction.getTransactionTimeDate());
                    ((TextView)activityView.findViewById(R.id.tvDetailInterestComments)).setText(customerTransaction.getTransactionComment());
                    ((TextView)activityView.findViewById(R.id.tvDaysInterestDetail)).setText(customerTransaction.getTransactionDaysDifference());
                    ((TextView)activityView.findViewById(R.id.tvInterestAmountInterestDetail)).setText(customerTransaction.getTransactionInterestAmount());

                    // Zero or more shows as credit; a negative shows its magnitude as debit, so
                    // "-400" puts 400 under debit and leaves credit blank. A non-integer amount
                    // makes Integer.valueOf throw NumberFormatException.
                    if(Integer.valueOf(customerTransaction.getTransactionAmount())>=0)
                    {
                        ((TextView)activityView.findViewById(R.id.tvCreditInterestDetail)).setText(customerTransaction.getTransactionAmount());
                        ((TextView)activityView.findViewById(R.id.tvDebitInterestDetail)).setText("");
                    }
                    else
                    {
                        ((TextView)activityView.findViewById(R.id.tvCreditInterestDetail)).setText("");
                        ((TextView)activityView.findViewById(R.id.tvDebitInterestDetail)).setText(String.valueOf(Integer.valueOf(customerTransaction.getTransactionAmount())*-1));
                    }
                }

                return activityView;
            }
        };

        // The adapter is attached before any rows exist; each notifyDataSetChanged below refreshes
        // the view as the backing list grows.
        listViewInterestDetails.setAdapter(customerTransactionArrayAdapter);

        //getting global transaction list
        if(((MyApplication) getApplication()).getInterestTransactionList().size()>0)
        {
            // This block runs only when the application-wide list has entries; an empty list
            // leaves no rows, no total row, and the total-interest view with its layout text.
            for(int i=0;i<((MyApplication) getApplication()).getInterestTransactionList().size();i++)
            {
                // Elements are cast to CustomerTransactionLite, so any other type in the global
                // list raises ClassCastException.
                CustomerTransactionLite tempCTL = (CustomerTransactionLite) ((MyApplication) getApplication()).getInterestTransactionList().get(i);

                // Same sign split as the adapter: amounts 500 and -200 give TotalCredit 500 and
                // TotalDebit 200.
                if(Integer.valueOf(tempCTL.getTransactionAmount())>=0)
                {
                    TotalCredit+=Integer.valueOf(tempCTL.getTransactionAmount());
                }
                else
                {
                    TotalDebit+=Integer.valueOf(tempCTL.getTransactionAmount())*-1;
                }

                // Interest is held as a string and parsed as a double; a non-numeric value throws
                // NumberFormatException.
                TotalInterest+=Double.valueOf(tempCTL.getTransactionInterestAmount());

                InterestDetailsTransactionList.add(tempCTL);
                customerTransactionArrayAdapter.notifyDataSetChanged();
            }

            // Appended after all the transactions. The adapter and createTable lay out any row
            // whose day-count value is empty as a total line, and the CSV export skips the last
            // entry and writes its own total line.
            CustomerTransactionLite customerTransactionLite = new CustomerTransactionLite
                        (
                                String.valueOf(TotalCredit),
                                String.valueOf(TotalDebit),
                                String.valueOf(""),
                                String.valueOf(""),
                                String.valueOf("Total"),
                                String.valueOf(""),
                                String.valueOf(Math.round(TotalInterest*10) / 10d)
                        );

            InterestDetailsTransactionList.add(customerTransactionLite);
            customerTransactionArrayAdapter.notifyDataSetChanged();

            // Same one-decimal rounding as the total row: 87.04 gives Math.round(870.4) = 870,
            // shown as 87.0.
            textViewTotalInterest.setText("Total Interest : "+String.valueOf(Math.round(TotalInterest*10) / 10d));
        }

        imageButtonShare.setOnClickListener(this);
        buttonShareExcel.setOnClickListener(this);
        buttonSharePDF.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Each button follows the same pattern: run the action when write permission is held,
        // otherwise show a toast, request the permission with that action's code, and let
        // onRequestPermissionsResult run the action once it is granted.
        if(view==imageButtonShare)
        {
            if (ContextCompat.checkSelfPermission(InterestDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(InterestDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(InterestDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE3);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(InterestDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE3);
                }
            } else { shareImageWatsappMethod(); }
        }
        else if(view==buttonShareExcel)
        {
            if (ContextCompat.checkSelfPermission(InterestDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(InterestDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(InterestDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE4);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(InterestDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE4);
                }
            }
            else { ExportCSVInterestDetails(); }
        }
        else if(view==buttonSharePDF)
        {
            if (ContextCompat.checkSelfPermission(InterestDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(InterestDetail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(InterestDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE5);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(InterestDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE5);
                }
            } else
            {
                // CreatePDF declares FileNotFoundException and DocumentException, so the call must
                // handle them; each becomes a short toast.
                try
                { CreatePDF(); }
                catch (FileNotFoundException fileNotFoundException)
                { Toast.makeText(this, "Not Found Exception!", Toast.LENGTH_SHORT).show(); }
                catch (DocumentException documentException)
                {  Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show(); }
            }
        }
    }

    /**
     * Checks the reward gate, captures the report layout to a JPEG, confirms the file, charges
     * non-premium users 10 coins and opens a share chooser. A non-premium user with a balance of 9
     * is sent to RewardsActivity instead, and nothing is captured.
     */
    public void shareImageWatsappMethod()
    {
        //if reward balance is less than 10 and the user is not premium, send the user to rewards
        if(((MyApplication) getApplication()).getGlobalRewardBalance() < 10 && !((MyApplication) getApplication()).isGlobalPremiumUser())
        {
            Toast.makeText(InterestDetail.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(InterestDetail.this, RewardsActivity.class);
            startActivity(intent);
        }
        else
        {
            // The drawing cache holds only this view's own drawing, so a white background is set
            // first to give the JPEG a solid backdrop.
            linearLayoutParentInterestDetails.setBackgroundColor(Color.parseColor("#FFFFFF"));
            // takeScreenshot sets IName, which the share below reads, so it must run first. Its
            // failures are caught and only logged, so the share stops here, uncharged, unless the
            // image file was written.
            takeScreenshot(linearLayoutParentInterestDetails);
            File shotFile = loadImageFromStorageNew(IName);
            // A zero-length file also counts as a failure, because the output file can be created
            // before the JPEG data is written.
            if (!shotFile.exists() || shotFile.length() == 0)
            {
                Toast.makeText(InterestDetail.this, "Could not create image!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Premium users skip the deduction entirely.
            if(!((MyApplication) getApplication()).isGlobalPremiumUser()) { DeductRewards(); }

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            //file URIs below API 24, a FileProvider content URI from API 24 on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            { share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shotFile)); }
            else {
                // The authority string must match the FileProvider declared for the app, and the
                // file's folder must be covered by its paths, or getUriForFile throws
                // IllegalArgumentException; the read flag lets the receiving app open the content
                // URI.
                Uri fileUri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", shotFile);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // A wildcard MIME type lets any share target accept the file.
            share.setType("*/*");;
            startActivity(Intent.createChooser(share, "Share using" ));
        }
    }

    /**
     * Names the image after the current epoch milliseconds plus ".jpg", so each capture gets a new
     * file name. Any error, including running out of memory, is caught here and only printed.
     */
    private void takeScreenshot(View view)
    {
        // create bitmap screen capture
        long now = System.currentTimeMillis();
        String date = String.valueOf(now);
        Bitmap bitmap;

        try {
            IName = date+".jpg";
            // The cache is switched on only for the capture; createBitmap copies it, so the bitmap
            // stays usable after the cache is switched off on the next line.
            view.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            saveToInternalStorageNew(bitmap,IName);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 20 of 100 into the EasyAccounts folder on external
     * storage, creating the folder first if needed; an existing file with the same name is
     * overwritten.
     */
    private void saveToInternalStorageNew(Bitmap bitmapImage, String IName)
    {
        final String FDR_NAME="EasyAccounts";
        File rootFDR = new File(Environment.getExternalStorageDirectory(), FDR_NAME);
        if (!rootFDR.exists()) { rootFDR.mkdirs(); }
        File imageFile = new File(rootFDR, IName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 20, fos);
        } catch (Exception e)  { e.printStackTrace(); } finally { try { fos.close(); } catch (IOException e) { e.printStackTrace(); } }
    }

    /**
     * Builds the same folder path as saveToInternalStorageNew, so both must keep the same folder
     * name for the share to find the image.
     */
    private File loadImageFromStorageNew(String IName)
    {
        final String FDR_NAME="EasyAccounts";
        File rootFDR = new File(Environment.getExternalStorageDirectory(), FDR_NAME);
        if (!rootFDR.exists()) { rootFDR.mkdirs(); }
        File f = null;

        try {
            File path = rootFDR;
            f = new File(path.getAbsolutePath(), IName);
            // Only the image bounds are read and a missing file is ignored. The File is returned
            // either way, so callers get a path whether or not the image exists.
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            try { BitmapFactory.decodeStream(fis, null, boundsOptions); } finally { fis.close(); }
        }
        catch (IOException e) {}
        return f;
    }

    /**
     * Each request code resumes its matching action. An empty result array, which Android delivers
     * when a request is cancelled, is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        switch (requestCode) {

            case WRITE_REQUEST_CODE3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImageWatsappMethod();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case WRITE_REQUEST_CODE4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ExportCSVInterestDetails();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case WRITE_REQUEST_CODE5: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    try
                    { CreatePDF(); }
                    catch (FileNotFoundException fileNotFoundException)
                    { Toast.makeText(this, "Not Found Exception!", Toast.LENGTH_SHORT).show(); }
                    catch (DocumentException documentException)
                    { Toast.makeText(this, "Doc Error!", Toast.LENGTH_SHORT).show(); }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Writes a CSV with three heading lines, a blank line and a column header, then one numbered
     * line per transaction and a total line, and shares the file. This path checks no reward
     * balance and charges nothing.
     */
    private void ExportCSVInterestDetails()
    {
        // When the list has rows it also holds the total row, so a non-empty list has at least two
        // entries.
        if (InterestDetailsTransactionList.size() == 0)
        { Toast.makeText(InterestDetail.this, "No Data!", Toast.LENGTH_SHORT).show(); }
        else {
            //For Date
            SimpleDateFormat simpleDDateFormat = new SimpleDateFormat(
                    "dd_MM_yyyy");
            String dateCreated = simpleDDateFormat.format(new Date());
            String [] firstRow = new String[]{"Interest Calculation for "+CustomerName+" @"+Rate+"%"};
            String [] secondRow = new String[]{"Calculated Till : "+TillDate};
            String [] thirdRow = new String[]{"Total Interest : "+String.valueOf(Math.round(TotalInterest*10) / 10d)};
            String [] fourthRow = new String[]{""};
            // Seven columns: serial number, date, detail, credit, debit, days and interest. Every
            // data line below uses this order.
            String [] fifthRow = new String[] {"","Date","Detail","Credit","Debit","Days","Interest"};

            final String FDR_NAME="EasyAccounts";
            File rootFDR = new File(Environment.getExternalStorageDirectory(), FDR_NAME);
            if (!rootFDR.exists()) { rootFDR.mkdirs(); }
            // The customer name goes into the file name verbatim, followed by the day in
            // dd_MM_yyyy form.
            File csvFile =new File(rootFDR,"InterestCalculationFor_"+CustomerName+"_"+dateCreated+".csv");
            try
            {
                // The name carries only the day, so exporting the same customer twice on one day
                // reuses the file: createNewFile leaves an existing file alone and FileWriter
                // truncates it.
                csvFile.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(csvFile));
                csvWrite.writeNext(firstRow);
                csvWrite.writeNext(secondRow);
                csvWrite.writeNext(thirdRow);
                csvWrite.writeNext(fourthRow);
                csvWrite.writeNext(fifthRow);

                //the last list entry is the total row, written separately below
                int sNo=0;
                // Stops before the last entry, which is the total row. With three transactions
                // plus the total, size is 4, so entries 0 to 2 are written as serials 1 to 3.
                for(int i=0;i<InterestDetailsTransactionList.size()-1;i++)
                {
                    CustomerTransactionLite tempCTL = InterestDetailsTransactionList.get(i);
                    String InsDate = tempCTL.getTransactionTimeDate();
                    String InsDetail = tempCTL.getTransactionComment();
                    String InsDays = tempCTL.getTransactionDaysDifference();
                    String InsInterest = tempCTL.getTransactionInterestAmount();
                    String InsCredit = "", InsDebit = "";

                    // A non-integer amount throws here and ends in the catch below, which shows a
                    // toast and shares nothing.
                    if(Integer.valueOf(tempCTL.getTransactionAmount())>=0)
                    { InsCredit=String.valueOf(Integer.valueOf(tempCTL.getTransactionAmount())); }
                    else
                    { InsDebit=String.valueOf(Integer.valueOf(tempCTL.getTransactionAmount())*-1); }

                    sNo=sNo+1;

                    csvWrite.writeNext(new String[]{String.valueOf(sNo), InsDate, InsDetail, InsCredit, InsDebit, InsDays, InsInterest});
                }

                // The total line is built from the summed fields rather than from the total row in
                // the list.
                csvWrite.writeNext(new String[]{"","","Total",String.valueOf(TotalCredit),String.valueOf(TotalDebit),"",String.valueOf(TotalInterest)});

                // Closing flushes the buffered writer, so the file is complete before it is
                // shared.
                csvWrite.close();

                Toast.makeText(getApplicationContext(), "CSV report exported to : " + csvFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                //file URIs below API 24, a FileProvider content URI from API 24 on
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                { share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csvFile)); }
                else
                {
                    Uri fileUri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider",csvFile);
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                share.setType("*/*");;
                startActivity(Intent.createChooser(share, "Share Excel Report using" ));
            }
            catch(Exception exceptionTrace)
            {
                // Any failure ends as a toast carrying the exception message, and no share chooser
                // opens.
                Toast.makeText(getApplicationContext(), "Can not export to csv : " + exceptionTrace.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the same reward gate as the image share. It builds an A4 PDF with a centred firm name
     * or default title, a borderless block of report facts, the seven-column transaction table and
     * right-aligned totals, then charges non-premium users and shares the file.
     */
    public void CreatePDF() throws FileNotFoundException, DocumentException
    {
        //if reward balance is less than 10 and the user is not premium, send the user to rewards
        if(((MyApplication) getApplication()).getGlobalRewardBalance() < 10 && !((MyApplication) getApplication()).isGlobalPremiumUser())
        {
            Toast.makeText(InterestDetail.this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(InterestDetail.this, RewardsActivity.class);
            startActivity(intent);
        }
        else
        {
            // The default title is used when no firm name is set.
            String FirmNameForReport = "Interest Calculation Detail";
            if(!((MyApplication) getApplication()).getGlobalFirmName().isEmpty())
            { FirmNameForReport=((MyApplication) getApplication()).getGlobalFirmName(); }

            final String FDR_NAME = "EasyAccounts";
            File rootFDR = new File(Environment.getExternalStorageDirectory(), FDR_NAME);
            if (!rootFDR.exists()) { rootFDR.mkdirs(); }

            // Epoch milliseconds in the name make each PDF export a separate file, unlike the
            // day-based CSV name.
            long now = System.currentTimeMillis();
            String date = String.valueOf(now);

            File pdfFile = new File(rootFDR, "InterestCalculationFor_" + CustomerName + "_" + date + ".pdf");

            try {
                pdfFile.createNewFile();

                Document document = new Document(PageSize.A4);
                // getInstance binds the writer to the document. Content can be added only between
                // open and close, and close finishes writing the file.
                PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                document.open();

                Paragraph p1 = new Paragraph(FirmNameForReport+"\n\n", catFont);
                p1 = new Paragraph(p1);
                p1.setAlignment(Element.ALIGN_CENTER);
                document.add(p1);

                // Now code for list
                PdfPTable listTableString = new PdfPTable(1);
                listTableString.setWidthPercentage(90);
                listTableString.addCell(AddCell("Report Type : Interest Calculation",PdfPCell.ALIGN_LEFT,Rectangle.NO_BORDER));
                listTableString.addCell(AddCell("For : "+ CustomerName,PdfPCell.ALIGN_LEFT,Rectangle.NO_BORDER));
                listTableString.addCell(AddCell("Calculated Till : "+ TillDate,PdfPCell.ALIGN_LEFT,Rectangle.NO_BORDER));
                // The rate is labelled per 30 days. It is printed as passed in and used in no
                // calculation in this class.
                listTableString.addCell(AddCell("Rate (Per 30 Days) : "+ Rate+"%\n\n",PdfPCell.ALIGN_LEFT,Rectangle.NO_BORDER));
                document.add(listTableString);

                PdfPTable listTable = createTable();
                document.add(listTable);

                //Now code for list total
                PdfPTable listTableStringTotal = new PdfPTable(1);
                listTableStringTotal.setWidthPercentage(90);
                listTableStringTotal.addCell(AddCell("\n\nTotal Credit : "+ String.valueOf(TotalCredit),PdfPCell.ALIGN_RIGHT,Rectangle.NO_BORDER));
                listTableStringTotal.addCell(AddCell("Total Debit : "+ String.valueOf(TotalDebit),PdfPCell.ALIGN_RIGHT,Rectangle.NO_BORDER));
                listTableStringTotal.addCell(AddCell("Total Interest : "+ String.valueOf(Math.round(TotalInterest*10) / 10d),PdfPCell.ALIGN_RIGHT,Rectangle.NO_BORDER));
                document.add(listTableStringTotal);

                document.close();
                Toast.makeText(this, "PDF Exported at "+pdfFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                // Coins are charged only after the document closed without error; an exception
                // above skips both the charge and the share.
                if(!((MyApplication) getApplication()).isGlobalPremiumUser()) { DeductRewards(); }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                //file URIs below API 24, a FileProvider content URI from API 24 on
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                { share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile)); }
                else
                {
                    Uri fileUri = FileProvider.getUriForFile(this, "com.FenbeTor.user.EasyAccounts.fileprovider", pdfFile);
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                share.setType("*/*");

                startActivity(Intent.createChooser(share, "Share PDF Report using"));
            }
            catch (Exception e)
            { Toast.makeText(getApplicationContext(), "Can not export to PDF : " + e.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Adds a preface with a blank line, the customer name in the heading font, another blank line
     * and a subtitle, then starts a new page, so any later content begins on the following page.
     */
    private void addTitlePage(Document document) throws DocumentException
    {
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        preface.add(new Paragraph(CustomerName, catFont));

        addEmptyLine(preface, 1);
        preface.add(new Paragraph("Interest Calculation Details", smallBold));

        document.add(preface);
        // Start a new page
        document.newPage();
    }

    /**
     * Each blank line is a paragraph holding a single space; a count of 0 or less adds nothing.
     */
    private void addEmptyLine(Paragraph paragraph, int number)
    {
        for (int i = 0; i < number; i++) { paragraph.add(new Paragraph(" ")); }
    }

    /**
     * Builds a seven-column table that follows the CSV column order, with one header row that
     * setHeaderRows repeats on every page. Unlike the CSV loop, it walks every entry, including
     * the total row.
     */
    private PdfPTable createTable() throws DocumentException
    {
        // a table with seven columns
        PdfPTable table = new PdfPTable(7);
        table.setWidthPercentage(90);
        // relative column widths
        table.setWidths(new float[]{2, 4, 5, 3, 3, 3, 3 });

        //Head Colom
        table.addCell(AddCell("",PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
        table.addCell(AddCell("Date",PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
        table.addCell(AddCell("Details",PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
        table.addCell(AddCell("Credit",PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
        table.addCell(AddCell("Debit",PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
        table.addCell(AddCell("Days",PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
        table.addCell(AddCell("Interest",PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
        table.setHeaderRows(1);

        for(int i=0;i<InterestDetailsTransactionList.size();i++)
        {
            CustomerTransactionLite tempCTL = InterestDetailsTransactionList.get(i);
            String InsDate = tempCTL.getTransactionTimeDate();
            String InsDetail = tempCTL.getTransactionComment();
            String InsDays = tempCTL.getTransactionDaysDifference();
            String InsInterest = tempCTL.getTransactionInterestAmount();
            String InsCredit = "", InsDebit = "";

            // The amount is parsed for every row, including the total line, so an unparsable
            // amount throws inside CreatePDF's try and ends as a toast there.
            if(Integer.valueOf(tempCTL.getTransactionAmount())>=0)
            { InsCredit=String.valueOf(Integer.valueOf(tempCTL.getTransactionAmount())); }
            else
            { InsDebit=String.valueOf(Integer.valueOf(tempCTL.getTransactionAmount())*-1); }

            // A row with an empty day count gets no serial, and its credit and debit cells show
            // the customer-name and amount fields unchanged instead of the sign split above.
            if(tempCTL.getTransactionDaysDifference().isEmpty())
            {
                String InsCustomerName = tempCTL.getTransactionCustomerName();
                String InsAmount = tempCTL.getTransactionAmount();

                table.addCell(AddCell("",PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsDate,PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsDetail,PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsCustomerName,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsAmount,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsDays,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsInterest,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
            }
            else
            {
                // The serial is the list position plus one, so the first row shows "1.)". The
                // total row is last, so it does not shift the transaction numbers.
                table.addCell(AddCell(String.valueOf(i+1)+".)",PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsDate,PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsDetail,PdfPCell.ALIGN_LEFT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsCredit,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsDebit,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsDays,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
                table.addCell(AddCell(InsInterest,PdfPCell.ALIGN_RIGHT,Rectangle.BOTTOM));
            }
        }

        return table;
    }

    /**
     * Builds chapter 1, whose title is an anchor named "First Chapter", adds a section titled with
     * the customer name holding a "Details" line, and adds the chapter to the document.
     */
    private void addContent(Document document) throws DocumentException
    {
        Anchor anchor = new Anchor("First Chapter", catFont);
        anchor.setName("First Chapter");

        // Second parameter is the number of the chapter
        Chapter catPart = new Chapter(new Paragraph(anchor), 1);

        Paragraph subPara = new Paragraph(CustomerName, subFont);
        Section subCatPart = catPart.addSection(subPara);
        subCatPart.add(new Paragraph("Details"));

        // the table is built but not added to the chapter
        PdfPTable t = createTable();

        document.add(catPart);
    }

    /**
     * The third argument goes to setBorder, so it takes Rectangle side flags such as NO_BORDER or
     * BOTTOM. Each cell gets 3 points of padding and the library's default font.
     */
    private PdfPCell AddCell(String name, int alignment, int boarderwidth)
    {
        PdfPCell pdfPCell = new PdfPCell(new Phrase(name));
        pdfPCell.setPadding(3);
        pdfPCell.setBorder(boarderwidth);
        pdfPCell.setHorizontalAlignment(alignment);
        return pdfPCell;
    }

    /**
     * Adds a numbered, not lettered, three-item list with a symbol indent of 10 to the given
     * section.
     */
    private void createList(Section subCatPart)
    {
        com.itextpdf.text.List listPoints = new com.itextpdf.text.List(true, false, 10);
        listPoints.add(new ListItem("First point"));
        listPoints.add(new ListItem("Second point"));
        listPoints.add(new ListItem("Third point"));
        subCatPart.add(listPoints);
    }

    /**
     * Lowers the balance by 10 in memory first, then writes the same value to the database, so a
     * balance of 25 becomes 15 in both places. Callers reach this only after their gate, which
     * lets a non-premium user through only at a balance of 10 or more.
     */
    private void DeductRewards()
    {
        //Update the reward variable
        int UpdateBalance=((MyApplication) getApplication()).getGlobalRewardBalance() - 10;
        ((MyApplication) getApplication()).setGlobalRewardBalance(UpdateBalance);

        //Save UpdateBalance to database
        String UpdateRewardQuery = "UPDATE RewardUser SET RewardBalance = \'" + UpdateBalance + "\';";

        // openOrCreateDatabase creates the private CustomerDB database if it is absent. The UPDATE
        // has no WHERE clause, so it sets RewardBalance on every row of RewardUser, and the value
        // is written as a quoted string.
        String databaseName = "CustomerDB";
        SQLiteDatabase mydatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

        mydatabase.execSQL(UpdateRewardQuery);

        mydatabase.close();
    }
}
