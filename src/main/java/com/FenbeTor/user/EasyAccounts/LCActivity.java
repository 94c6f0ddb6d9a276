/*
 * Builds a list of line items (name, rate, quantity), keeps a running net payable with optional
 * inclusive or exclusive tax, and can export the list as a shareable PDF or store it as an invoice
 * against a customer account in the local SQLite database "CustomerDB". onCreate wires the views
 * and listeners. Adding, deleting or clearing items, toggling the tax box, editing the tax percent
 * or changing the tax type each call CalculateTotal, which rebuilds the shared total field and the
 * summary TextViews. CreatePDF later reads those TextViews and SaveInvoiceToAccount stores total.
 * When started with an "InvoiceID" extra, the activity loads that invoice's items and header
 * before filling the form and shows the update button instead of save. Typed item names are
 * recorded in a history table that feeds the item-name autocomplete.
 */
package com.FenbeTor.user.EasyAccounts;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * onClick below serves every button registered with this listener; it tells them apart by
 * comparing the clicked view with the button fields.
 */
public class LCActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton buttonAddItemToList, buttonDeleteFromList, buttonPDFList;
    Button buttonQSList, buttonClearList, buttonSave, buttonUpdate;

    AutoCompleteTextView editTextItemName, editTextCustomerName;
    EditText editTextItemRate, editTextItemCount, editTextTaxPercent, editTextDate, editTextInvoiceNo;

    TextView textViewItemSubTotal, textviewTotal;

    ListView listViewLCItemsLC;

    ArrayAdapter<LCItem> listItemArrayAdapter;
    /**
     * Backs the ListView adapter, so a ListView position is also an index into this list;
     * TransactionIDSelected, delete and the PDF table all rely on that.
     */
    List<LCItem> listItemList;

    /**
     * Position of the highlighted row, or -1 when none is selected; onItemClick toggles it, and
     * delete and clear reset it to -1 so no stale index is reused.
     */
    int TransactionIDSelected = -1;
    /**
     * Recomputed from zero by CalculateTotal: the sum of rate times count, plus the tax amount in
     * exclusive mode; SaveInvoiceToAccount stores this value as the invoice total.
     */
    double total = 0;

    RadioGroup radioGroupTaxType;
    RadioButton radioButtonInclusiveTax, radioButtonExclusiveTax;

    CheckBox checkBoxSwitchTax;

    TextView textViewOrgName, textViewAmountBreakup, textViewAmountExcludingTax;

    /**
     * Set by FetchInvoiceDetails from the stored invoice header; read by the edit-mode branch of
     * onCreate and by onBackPressed when an invoice id is present.
     */
    InvoiceMetaDetail invoiceMetaDetail;

    /**
     * Holds the date the picker last chose; it starts at the current time, the dialog opens at its
     * value and updateLabel formats it into the date field.
     */
    private Calendar myCalendar;

    /**
     * Id of the invoice being edited; null or empty means a new invoice is being written.
     */
    String invoiceID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lc);

        // getStringExtra returns null when the extra is absent, so the edit-mode checks below test
        // for both null and an empty string.
        invoiceID = getIntent().getStringExtra("InvoiceID");

        editTextItemName = findViewById(R.id.etItemNameLC);
        editTextItemRate = findViewById(R.id.etItemRateLC);
        editTextItemCount = findViewById(R.id.etItemCountLC);
        buttonAddItemToList = findViewById(R.id.btnAddItemToListLC);
        textViewItemSubTotal = findViewById(R.id.tvSubTotalLC);
        listViewLCItemsLC = findViewById(R.id.lvLCItemsLC);
        textviewTotal = findViewById(R.id.tvTotalLC);
        textViewOrgName = findViewById(R.id.tvOrgNameLC);
        buttonDeleteFromList = findViewById(R.id.btnDeleteItemFromListLC);
        buttonClearList = findViewById(R.id.btnClearListLC);
        buttonPDFList = findViewById(R.id.btnPDFListLC);
        buttonQSList = findViewById(R.id.btnQSListLC);
        radioGroupTaxType = findViewById(R.id.rgInExTaxLC);
        radioButtonInclusiveTax = findViewById(R.id.rbInclusiveTaxLC);
        radioButtonExclusiveTax = findViewById(R.id.rbExclusiveTaxLC);
        editTextTaxPercent = findViewById(R.id.etTaxPercentLC);
        checkBoxSwitchTax = findViewById(R.id.cbSwitchTaxLC);
        textViewAmountBreakup = findViewById(R.id.tvAmountBreakupLC);
        textViewAmountExcludingTax = findViewById(R.id.tvAmountExcludingTaxLC);
        editTextCustomerName = findViewById(R.id.etCustomerNameLC);
        editTextDate = findViewById(R.id.etDateLC);
        editTextInvoiceNo = findViewById(R.id.etInvoiceNoLC);
        buttonSave = findViewById(R.id.btnSaveInvoiceToAccount);
        buttonUpdate = findViewById(R.id.btnUpdateInvoiceToAccount);

        // The firm name header is shown only when a name is set; otherwise the view is removed
        // from the layout with GONE.
        if(!((MyApplication)getApplication()).getGlobalFirmName().isEmpty())
            textViewOrgName.setText(((MyApplication)getApplication()).getGlobalFirmName());
        else
            textViewOrgName.setVisibility(View.GONE);

        // Item-name suggestions come from the history table and are read once here; names added
        // through AddLCItemToDBTable during this session are not pushed into this adapter. A
        // threshold of 1 shows suggestions after the first typed character.
        final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, AttachLCItemsHistory());
        editTextItemName.setAdapter(adapter);
        editTextItemName.setThreshold(1);
        editTextItemName.requestFocus();

        // Customer names come from the customer table of the firm currently selected in the
        // application object.
        final ArrayAdapter adapterA = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetAllAccountsList());
        editTextCustomerName.setAdapter(adapterA);
        editTextCustomerName.setThreshold(1);

        checkBoxSwitchTax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // INVISIBLE keeps the space of the tax summary lines in the layout; both branches
                // recalculate so the total gains or drops the tax part at once.
                if(b) {
                    editTextTaxPercent.setEnabled(true);
                    textViewAmountBreakup.setVisibility(View.VISIBLE);
                    textViewAmountExcludingTax.setVisibility(View.VISIBLE);
                    CalculateTotal();

                }
                else {
                    editTextTaxPercent.setEnabled(false);
                    textViewAmountBreakup.setVisibility(View.INVISIBLE);
                    textViewAmountExcludingTax.setVisibility(View.INVISIBLE);
                    CalculateTotal();
                }

            }
        });

        editTextTaxPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit of the tax percent, so the totals follow each keystroke; an
                // empty field counts as zero tax in CalculateTotal.
                CalculateTotal();
            }
        });

        radioGroupTaxType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching between inclusive and exclusive changes how the tax is applied, so the
                // totals are rebuilt.
                CalculateTotal();
            }
        });

        listItemList = new LinkedList<>();
        // Created before the edit-mode branch below, because FetchInvoiceDetails adds to
        // listItemList and notifies this adapter.
        listItemArrayAdapter = new ArrayAdapter<LCItem>(this, R.layout.list_calculator_items, listItemList) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled row view when one is passed in and inflates a new one
                // otherwise.
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.list_calculator_items, parent, false);

                // The row number shown is position + 1, not the item's stored id, and the amount
                // is rate times count worked out at display time.
                LCItem listItem = listItemList.get(position);

                ((TextView) view.findViewById(R.id.tvItemID)).setText(String.valueOf(position + 1));
                ((TextView) view.findViewById(R.id.tvItemName)).setText(listItem.getItemName());
                ((TextView) view.findViewById(R.id.tvItemRate)).setText(String.valueOf(listItem.getItemRate()));
                ((TextView) view.findViewById(R.id.tvItemQTY)).setText(String.valueOf(listItem.getItemCount()));
                ((TextView) view.findViewById(R.id.tvItemAmount)).setText(String.valueOf(listItem.getItemRate() * listItem.getItemCount()));



                // Both branches set a colour, since a recycled view may still carry the highlight
                // of a row it showed before.
                if (position == TransactionIDSelected) {
                    view.setBackgroundColor(Color.parseColor("#43D5A5"));
                } else {
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

                return view;
            }
        };

        listViewLCItemsLC.setAdapter(listItemArrayAdapter);

        // FetchInvoiceDetails must run first: it fills listItemList and invoiceMetaDetail, which
        // the following lines read. The header fields are then disabled so the customer, number
        // and date stay as stored.
        if (invoiceID != null && !invoiceID.isEmpty()) {
            buttonSave.setVisibility(View.GONE);
            buttonUpdate.setVisibility(View.VISIBLE);
            FetchInvoiceDetails();

            editTextCustomerName.setText(invoiceMetaDetail.getAccountName());
            editTextInvoiceNo.setText(invoiceMetaDetail.getInvoiceNumber());
            editTextDate.setText(invoiceMetaDetail.getInvoiceDate());
            // The stored tax rate text is restored as it was saved, and the TextWatcher
            // recalculates the totals on this change.
            editTextTaxPercent.setText(invoiceMetaDetail.getInvoiceTaxRate());

            editTextCustomerName.setEnabled(false);
            editTextInvoiceNo.setEnabled(false);
            editTextDate.setEnabled(false);
            editTextTaxPercent.setEnabled(false);

            // Taxable is stored as 1 or 0; if setChecked changes the box state, its listener
            // fires, enabling the tax-percent field again and recalculating.
            if (invoiceMetaDetail.getInoiceTaxable() == 1) {
                checkBoxSwitchTax.setChecked(true);

                // Tax type 1 selects inclusive; any other stored value selects exclusive, matching
                // the 1/2 coding written by SaveInvoiceToAccount.
                if (invoiceMetaDetail.getInoiceTaxType() == 1) {
                    radioButtonExclusiveTax.setChecked(false);
                    radioButtonInclusiveTax.setChecked(true);
                } else {
                    radioButtonExclusiveTax.setChecked(true);
                    radioButtonInclusiveTax.setChecked(false);
                }
            } else {
                checkBoxSwitchTax.setChecked(false);
            }
        } else {
            buttonSave.setVisibility(View.VISIBLE);
            buttonUpdate.setVisibility(View.GONE);
        }

        // Tapping the selected row again clears the selection; notifyDataSetChanged repaints the
        // other rows so an earlier highlight is removed.
        listViewLCItemsLC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TransactionIDSelected == position) {
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    TransactionIDSelected = -1;
                } else {
                    view.setBackgroundColor(Color.parseColor("#43D5A5"));
                    TransactionIDSelected = position;
                }

                listItemArrayAdapter.notifyDataSetChanged();
            }
        });

        myCalendar = Calendar.getInstance();

        // DatePicker reports a zero-based month, the same base Calendar.MONTH uses, so the value
        // is stored unchanged.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        editTextDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at the last chosen date, or at today before any choice.
                new DatePickerDialog(LCActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        buttonAddItemToList.setOnClickListener(this);
        buttonDeleteFromList.setOnClickListener(this);
        buttonClearList.setOnClickListener(this);
        buttonPDFList.setOnClickListener(this);
        buttonQSList.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        buttonUpdate.setOnClickListener(this);
    }

    /**
     * Writes the date as dd/MM/yyyy; getDateTime parses the same pattern when saving, so the field
     * text must stay in this form.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        editTextDate.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first empty field with a toast; nothing is added
        // until name, rate and count are all filled.
        if (v == buttonAddItemToList) {
            String itemName = editTextItemName.getText().toString().trim();

            if (itemName.isEmpty()) {
                Toast.makeText(this, "Item Name Can not be empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (editTextItemRate.getText().toString().isEmpty()) {
                Toast.makeText(this, "Item Rate Can not be empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (editTextItemCount.getText().toString().isEmpty()) {
                Toast.makeText(this, "Item Count Can not be empty!", Toast.LENGTH_SHORT).show();
                return;
            }

            double itemRate = Double.valueOf(editTextItemRate.getText().toString());
            double itemCount = Double.valueOf(editTextItemCount.getText().toString());

            // The id is the list size plus one at the moment of adding and is not renumbered on
            // delete: add three items (ids 1, 2, 3), delete the first, add one more, and it gets
            // id 3 again.
            LCItem listItem = new LCItem(listItemList.size() + 1, itemName, itemRate, itemCount);

            listItemList.add(listItem);
            listItemArrayAdapter.notifyDataSetChanged();
            CalculateTotal();
            // The name goes into the history table after the list is updated; the count field is
            // reset to 1 for the next entry.
            AddLCItemToDBTable(itemName);
            editTextItemName.setText("");
            editTextItemRate.setText("");
            editTextItemCount.setText("1");
            editTextItemName.requestFocus();

        } else if (v == buttonDeleteFromList) {
            if (TransactionIDSelected == -1) {
                Toast.makeText(this, "Select entry to delete!", Toast.LENGTH_SHORT).show();
            } else {
                // Removes by index, using the position stored by the item-click listener.
                listItemList.remove(TransactionIDSelected);
                TransactionIDSelected = -1;
                listItemArrayAdapter.notifyDataSetChanged();
                Toast.makeText(this, "Entry Deleted!", Toast.LENGTH_SHORT).show();
                CalculateTotal();
            }

        } else if (v == buttonClearList) {
            // The selection is reset before clearing so no old index points past the end of the
            // emptied list.
            TransactionIDSelected = -1;
            listItemList.clear();
            listItemArrayAdapter.notifyDataSetChanged();
            CalculateTotal();
            Toast.makeText(this, "List Cleared!", Toast.LENGTH_SHORT).show();
        } else if (v == buttonPDFList) {
            // An empty list produces no PDF.
            if (listItemList.size() == 0) {
                Toast.makeText(this, "No Data!", Toast.LENGTH_SHORT).show();
                return;
            }               //requisite permission for android 6 and above
            // Without write permission a request is made with WRITE_REQUEST_CODE, and
            // onRequestPermissionsResult retries CreatePDF once it is granted; both branches show
            // the same toast and make the same request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                } else {
                    Toast.makeText(getApplicationContext(), "Easy Accounts needs to access your external storage.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                }
            } else {
                // CreatePDF catches its own export errors and reports them with a toast.
                try {
                    CreatePDF();
                } catch (Exception e) {
                    e.getMessage();
                }
            }

        } else if (v == buttonQSList) {


        } else if (v == buttonSave) {
            SaveInvoiceToAccount();
        } else if (v == buttonUpdate) {
            // An update saves the current list as a new invoice; once validation passes,
            // SaveInvoiceToAccount removes every row stored under the opened invoiceID. It makes a
            // fresh time-based InvoiceId, so the rewritten rows no longer carry invoiceID.
            SaveInvoiceToAccount();
        }
    }

    /**
     * Sums rate times count over every item, then applies tax when the box is checked. Inclusive
     * example: items summing to 118 at 18% give 118 / 1.18 = 100.00 excluding tax and 18.00 tax,
     * and total stays 118. Exclusive example: 100 at 18% gives 18 tax and total becomes 118.
     */
    public void CalculateTotal() {
        double tempTotal = 0;
        total = 0;

            for (int i = 0; i < listItemList.size(); i++) {
                LCItem listItem = listItemList.get(i);

                tempTotal = listItem.getItemRate() * listItem.getItemCount();

                total = total + tempTotal;
            }

            if (checkBoxSwitchTax.isChecked()) {
                // The mode is chosen by the checked button's label text, so inclusive behaviour
                // depends on the label being exactly "Inclusive".
                RadioButton radioButton = (RadioButton) findViewById(radioGroupTaxType.getCheckedRadioButtonId());
                double taxPercent = 0;

                if (!editTextTaxPercent.getText().toString().isEmpty()) {
                    // The "0" prefix lets input such as ".5" parse as 0.5; "18" becomes "018",
                    // which parses as 18.
                    taxPercent = Double.valueOf("0" + editTextTaxPercent.getText().toString());
                }

                if (radioButton.getText().toString().equals("Inclusive")) {
                    // Multiplying by 100, rounding and dividing by 100 keeps two decimals; for a
                    // sum of 100 at 5%, 100 / 1.05 = 95.238… becomes 95.24 and the tax becomes
                    // 4.76.
                    double tempTotalValue = Math.round((total/(1 + taxPercent/100)) * 100);
                    double totalAmountExcludingTax = tempTotalValue / 100;
                    tempTotalValue = Math.round((total - totalAmountExcludingTax) * 100);
                    double totalTaxAmount = tempTotalValue / 100;

                    textViewAmountExcludingTax.setText("Total Amount : " + totalAmountExcludingTax);
                    textViewAmountBreakup.setText("Total Tax  (@" + editTextTaxPercent.getText().toString() + "% " + radioButton.getText().toString() + ") : " + String.valueOf(totalTaxAmount));
                } else {
                    // In exclusive mode the displayed "Total Amount" is the pre-tax sum; the tax
                    // is added to total only after both labels are set, and this amount is not
                    // rounded.
                    double taxAmount = (total * taxPercent) / 100;
                    textViewAmountExcludingTax.setText("Total Amount : " + total);
                    textViewAmountBreakup.setText("Total Tax  (@" + editTextTaxPercent.getText().toString() + "% " + radioButton.getText().toString() + ") : " + String.valueOf(taxAmount));
                    total = total + taxAmount;
                }
            }

            textviewTotal.setText("Net Payable: " + String.valueOf(total));
    }

    /**
     * Export needs a coin balance of at least 1 unless the user is premium; otherwise the rewards
     * screen opens. The coin is deducted only after the document is closed, so a failure before
     * that costs nothing.
     */
    public void CreatePDF() throws FileNotFoundException, DocumentException {
        int currentBalance = ((MyApplication) getApplication()).getGlobalRewardBalance();

        if (currentBalance < 1 && !((MyApplication) getApplication()).isGlobalPremiumUser()) {
            Toast.makeText(this, "Your Coin Balance is Low!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, RewardsActivity.class);
            startActivity(intent);
            return;
        }

        String firmName = "Transaction Description";

        if(!((MyApplication)getApplication()).getGlobalFirmName().isEmpty())
            firmName = ((MyApplication)getApplication()).getGlobalFirmName();
        else
            firmName = "Transaction Description";

        // Files go into an "EasyAccounts" folder at the external storage root; the millisecond
        // timestamp in the name keeps each export from overwriting an earlier one.
        File myDir = new File(Environment.getExternalStorageDirectory(), "EasyAccounts");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        myDir = new File(myDir, "TransactionDescription" + "_" + System.currentTimeMillis() + ".pdf");

        try {
            myDir.createNewFile();

            // Page order is title, header table (invoice number, customer, date), item table, then
            // footer totals.
            Document document = new Document(PageSize.A4);

            PdfWriter.getInstance(document, new FileOutputStream(myDir));

            document.open();
            Paragraph paragraph = new Paragraph(new Paragraph(firmName + "\n\n", catFont));
            paragraph.setAlignment(Element.ALIGN_CENTER);

            document.add(paragraph);

            PdfPTable pdfHeaderTable = new PdfPTable(1);


            pdfHeaderTable.setWidthPercentage(90);
            // Header cells take the current field texts as typed, so empty fields give empty
            // values after their labels.
            pdfHeaderTable.addCell(AddCell("Invoice No. : " + editTextInvoiceNo.getText().toString().trim(), Element.ALIGN_LEFT, Rectangle.NO_BORDER));
            pdfHeaderTable.addCell(AddCell("For : " + editTextCustomerName.getText().toString().trim(), Element.ALIGN_LEFT, Rectangle.NO_BORDER));
            pdfHeaderTable.addCell(AddCell("Date : " + editTextDate.getText().toString().trim() + "\n\n", Element.ALIGN_LEFT, Rectangle.NO_BORDER));

            document.add(pdfHeaderTable);

            document.add(createTable());

            PdfPTable pdfFooterTable = new PdfPTable(1);
            pdfFooterTable.setWidthPercentage(90);

            // The footer copies the summary text already shown on screen, so these labels must
            // have been refreshed by CalculateTotal; with tax on it shows three lines, otherwise
            // only the net payable.
            if (checkBoxSwitchTax.isChecked() && !editTextTaxPercent.getText().toString().isEmpty()) {
                pdfFooterTable.addCell(AddCell("\n\n" + textViewAmountExcludingTax.getText().toString(), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                pdfFooterTable.addCell(AddCell(textViewAmountBreakup.getText().toString(), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
                pdfFooterTable.addCell(AddCell(textviewTotal.getText().toString(), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
            } else {
                pdfFooterTable.addCell(AddCell("\n\n" + textviewTotal.getText().toString(), Element.ALIGN_RIGHT, Rectangle.NO_BORDER));
            }

            document.add(pdfFooterTable);

            document.close();

            if (!((MyApplication) getApplication()).isGlobalPremiumUser()) {
                DeductRewards();
            }

            Toast.makeText(this, "PDF Exported at " + myDir.getAbsolutePath(), Toast.LENGTH_SHORT).show();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Below API 24 a file URI is shared; from API 24 on, exposing a file URI to another
            // app throws, so a FileProvider content URI with a read grant is used instead.
            if (Build.VERSION.SDK_INT < 24) {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myDir));
            } else {
                Uri file = FileProvider.getUriForFile(this,
                        "com.FenbeTor.user.EasyAccounts.fileprovider",
                        myDir);

                share.putExtra(Intent.EXTRA_STREAM, file);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }
            share.setType("*/*"); //sets the type of file we are about to share

            // A chooser lets the user pick the app that receives the PDF.
            startActivity(Intent.createChooser(share, "Share PDF using"));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Can not export to PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Five columns with relative widths 1:4:2:2:2, so the Details column gets 4/11 of the table
     * width; setHeaderRows(1) repeats the heading row on each page.
     */
    private PdfPTable createTable() throws DocumentException {

        PdfPTable pdfListTable = new PdfPTable(5);
        pdfListTable.setWidthPercentage(90);

        pdfListTable.setWidths(new float[]{1, 4, 2, 2, 2});

        pdfListTable.addCell(AddCell("", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        pdfListTable.addCell(AddCell("Details", Element.ALIGN_LEFT, Rectangle.BOTTOM));
        pdfListTable.addCell(AddCell("Rate", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        pdfListTable.addCell(AddCell("QTY", Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        pdfListTable.addCell(AddCell("Amount", Element.ALIGN_RIGHT, Rectangle.BOTTOM));

        pdfListTable.setHeaderRows(1);

        for (int i = 0; i < listItemList.size(); i++) {
            LCItem item = listItemList.get(i);

            // Rows are numbered by list order, matching the on-screen numbering rather than the
            // items' stored ids.
            pdfListTable.addCell(AddCell(String.valueOf(i + 1) + ".)", Element.ALIGN_LEFT, Rectangle.BOTTOM));
            pdfListTable.addCell(AddCell(item.getItemName(), Element.ALIGN_LEFT, Rectangle.BOTTOM));
            pdfListTable.addCell(AddCell(String.valueOf(item.getItemRate()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            pdfListTable.addCell(AddCell(String.valueOf(item.getItemCount()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
            pdfListTable.addCell(AddCell(String.valueOf(item.getItemRate() * item.getItemCount()), Element.ALIGN_RIGHT, Rectangle.BOTTOM));
        }

        return pdfListTable;
    }

    /**
     * Builds a padded cell in the Phrase's default font with the given alignment and border.
     */
    private PdfPCell AddCell(String value, int align, int border) {
        PdfPCell cell = new PdfPCell(new Phrase(value));
        cell.setPadding(3);
        cell.setBorder(border);
        cell.setHorizontalAlignment(align);
        return cell;
    }

    /**
     * catFont is the title font used in CreatePDF.
     */
    private static Font catFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);

    /**
     * Opens CustomerDB, creates the history table if needed and returns the distinct stored item
     * names in alphabetical order; an empty table gives an empty list.
     */
    public ArrayList AttachLCItemsHistory() {
        ArrayList list = new ArrayList<String>();

        String DATABASE_NAME = "CustomerDB";

        final SQLiteDatabase myDB;

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        String queryCreate = "CREATE TABLE IF NOT EXISTS LCItemHistory(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ItemName VARCHAR);";
        String querySelect = "Select Distinct ItemName from LCItemHistory ORDER BY 1";

        myDB.execSQL(queryCreate);
        Cursor resultSet = myDB.rawQuery(querySelect, null);

        if (resultSet.getCount() > 0) {
            while (resultSet.moveToNext()) {
                list.add(resultSet.getString(0));
            }
        }
        resultSet.close();
        myDB.close();

        return list;
    }

    private void AddLCItemToDBTable(String itemName) {
        String DATABASE_NAME = "CustomerDB";

        final SQLiteDatabase myDB;

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        String queryCreate = "CREATE TABLE IF NOT EXISTS LCItemHistory(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ItemName VARCHAR);";
        // Doubling single quotes keeps the name a valid SQL literal, so O'Neil becomes 'O''Neil'.
        String querySelect = "Select ItemName from LCItemHistory WHERE ItemName = '" + itemName.replaceAll("'", "''") + "' ORDER BY 1";
        String queryInsert = "INSERT INTO LCItemHistory (ItemName) VALUES('" + itemName.replaceAll("'", "''") + "');";

        myDB.execSQL(queryCreate);

        Cursor resultSet = myDB.rawQuery(querySelect, null);

        // Inserts only when no row with the same name exists, so the history keeps one entry per
        // exact name.
        if (resultSet.getCount() == 0)
            myDB.execSQL(queryInsert);

        resultSet.close();
        myDB.close();
    }

    /**
     * Passed with the storage permission request and matched again in onRequestPermissionsResult.
     */
    protected static final int WRITE_REQUEST_CODE = 3;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty result array means the request was cancelled and counts as a refusal.
            case WRITE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        CreatePDF();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission to proceed!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Returns distinct customer names in alphabetical order from the selected firm's table,
     * creating it if needed; firm id 0 uses "Customers", and any other id is appended, so firm 3
     * uses "Customers3".
     */
    public ArrayList GetAllAccountsList() {
        ArrayList list = new ArrayList<String>();

        String DATABASE_NAME = "CustomerDB";

        final SQLiteDatabase myDB;

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        if(((MyApplication)getApplication()).getGlobalFirmIDSelected() == 0)
        {
            String queryCreate = "CREATE TABLE IF NOT EXISTS Customers(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);";
            String querySelect = "Select Distinct Username from Customers ORDER BY 1";

            myDB.execSQL(queryCreate);

            Cursor resultSet = myDB.rawQuery(querySelect, null);

            if (resultSet.getCount() > 0) {
                while (resultSet.moveToNext()) {
                    list.add(resultSet.getString(0));
                }
            }

            resultSet.close();
        }
        else
        {
            String queryCreate = "CREATE TABLE IF NOT EXISTS Customers" + ((MyApplication)getApplication()).getGlobalFirmIDSelected()
                    + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);";
            String querySelect = "Select Distinct Username from Customers" + ((MyApplication)getApplication()).getGlobalFirmIDSelected()
                    + " ORDER BY 1";

            myDB.execSQL(queryCreate);

            Cursor resultSet = myDB.rawQuery(querySelect, null);

            if (resultSet.getCount() > 0) {
                while (resultSet.moveToNext()) {
                    list.add(resultSet.getString(0));
                }
            }

            resultSet.close();
        }

        myDB.close();

        return list;
    }

    /**
     * Lowers the in-memory balance by one and writes it to the database; the UPDATE has no WHERE
     * clause, so it sets RewardBalance on every row of RewardUser.
     */
    private void DeductRewards() {
        int currentBalance = ((MyApplication) getApplication()).getGlobalRewardBalance();

        currentBalance = currentBalance - 1;

        ((MyApplication) getApplication()).setGlobalRewardBalance(currentBalance);

        String query = "UPDATE RewardUser SET RewardBalance = '" + currentBalance + "';";

        final SQLiteDatabase myDB;

        String DATABASE_NAME = "CustomerDB";

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        myDB.execSQL(query);

        myDB.close();
    }

    /**
     * Ensures the item and invoice-header tables exist, then checks customer name, date, invoice
     * number, account existence and a non-empty list in that order, closing the database on each
     * early return. On success it writes one header row and one item row per list entry, all under
     * a new InvoiceId.
     */
    private void SaveInvoiceToAccount() {
        String DATABASE_NAME = "CustomerDB";

        final SQLiteDatabase myDB;

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        String queryCreate = "CREATE TABLE IF NOT EXISTS LCItemListAttachedToAccount(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ItemId Text, ItemName Text, ItemRate Text, ItemQuantity Text, InvoiceId INTEGER);";
        String queryCreateInvoice = "CREATE TABLE IF NOT EXISTS LCInvoiceAccountMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName Text, InvoiceId INTEGER, InvoiceTaxable INTEGER, InvoiceTaxType INTEGER, InvoiceTaxRate TEXT, InvoiceNumber TEXT, InvoiceDate INTEGER, InvoiceTotal TEXT);";

        myDB.execSQL(queryCreate);
        myDB.execSQL(queryCreateInvoice);

        if (editTextCustomerName.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter customer name", Toast.LENGTH_SHORT).show();
            myDB.close();
            return;
        }

        if (editTextDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Date can not be empty!", Toast.LENGTH_SHORT).show();
            myDB.close();
            return;
        }

        if(editTextInvoiceNo.getText().toString().isEmpty())
        {
            Toast.makeText(this, "Invoice number can not be empty!", Toast.LENGTH_SHORT).show();
            myDB.close();
            return;
        }

        // An invoice can only be attached to a name already present in the selected firm's
        // customer table.
        if(!GetAccountsExistance(editTextCustomerName.getText().toString()))
        {
            Toast.makeText(this, "Please Create Account First!", Toast.LENGTH_SHORT).show();
            myDB.close();
            return;
        }

        if(listItemList.size() == 0)
        {
            Toast.makeText(this, "No Items Added to Invoice!!", Toast.LENGTH_SHORT).show();
            myDB.close();
            return;
        }

        // Formatting the current time to whole seconds and parsing it back gives an id truncated
        // to the second: 12:00:05.678 becomes the milliseconds of 12:00:05.000.
        String invoiceDateTimestamp = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date());

        long itemInvoiceId = currentGetDateTime(invoiceDateTimestamp);

        String itemAccountName = editTextCustomerName.getText().toString().trim();
        String itemInvoiceNumber = editTextInvoiceNo.getText().toString().trim();
        // The chosen day is stored as the milliseconds of its midnight in the default time zone;
        // convertMilliToDate turns it back into dd/MM/yyyy when the invoice is reopened.
        long itemInvoiceDate = getDateTime(editTextDate.getText().toString());
        String itemInvoiceTaxRate = editTextTaxPercent.getText().toString();
        // Uses the total from the last CalculateTotal run, so it includes the exclusive tax when
        // that mode was active.
        String itemInvoiceTotal = String.valueOf(total);
        int itemInoiceTaxable = 0;
        int itemInoiceTaxType = 0; //1 =Inclusive 2 =Exclusive 0=Not selected.

        if(checkBoxSwitchTax.isChecked()) {
            itemInoiceTaxable = 1;
            if (radioButtonInclusiveTax.isChecked())
                itemInoiceTaxType = 1;
            else if (radioButtonExclusiveTax.isChecked())
                itemInoiceTaxType = 2;
        }


        // Name and invoice number have quotes doubled for the SQL literal; all values, including
        // the numbers, are written as quoted literals.
        String queryInsertInvoice = "INSERT INTO LCInvoiceAccountMapping(AccountName,InvoiceId,InvoiceTaxable,InvoiceTaxType,InvoiceTaxRate, "
                + "InvoiceNumber,InvoiceDate, InvoiceTotal) VALUES('" + itemAccountName.replaceAll("'", "''").trim() + "','" + itemInvoiceId
                + "','" + itemInoiceTaxable + "','" + itemInoiceTaxType + "','" + itemInvoiceTaxRate + "','" + itemInvoiceNumber.replaceAll("'", "''").trim() + "','"
                + itemInvoiceDate + "','" + itemInvoiceTotal + "');";

        // In edit mode the stored rows of the opened invoice are removed only now, after
        // validation has passed.
        if (invoiceID != null && !invoiceID.isEmpty()) {
            DeleteInvoiceDetails();
        }

        // The header is inserted first, then every item row is written with the same InvoiceId,
        // tying the items to the header.
        myDB.execSQL(queryInsertInvoice);

        for (int i = 0; i < listItemList.size(); i++) {
            LCItem lcItem = listItemList.get(i);

            // ItemId stores the LCItem id; FetchInvoiceDetails reads it back but assigns fresh ids
            // from list order.
            String itemId = String.valueOf(lcItem.getId());
            String itemName = lcItem.getItemName().replaceAll("'", "''");
            String itemRate = String.valueOf(lcItem.getItemRate());
            String itemQuantity = String.valueOf(lcItem.getItemCount());
            String invoiceId = String.valueOf(itemInvoiceId);

            String queryInsert = "INSERT INTO LCItemListAttachedToAccount(ItemId,ItemName,ItemRate,ItemQuantity,InvoiceId) VALUES('" + itemId + "','"
                    + itemName + "','" + itemRate + "','" + itemQuantity + "','" + invoiceId + "');";

            myDB.execSQL(queryInsert);
        }

        Toast.makeText(this, "Invoice Saved!!", Toast.LENGTH_SHORT).show();
        // Both buttons are disabled after a successful save so the same list is not written again
        // from this screen.
        buttonSave.setEnabled(false);
        buttonUpdate.setEnabled(false);
        buttonSave.setBackgroundColor(Color.CYAN);
        buttonUpdate.setBackgroundColor(Color.CYAN);
        myDB.close();
    }

    /**
     * Checks for an exact Username match in the selected firm's customer table, using the same
     * table naming as GetAllAccountsList and creating the table if needed.
     */
    public boolean GetAccountsExistance(String name)
    {
        String DATABASE_NAME = "CustomerDB";

        final SQLiteDatabase myDB;

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        String customersTable = "Customers";
        if (((MyApplication)getApplication()).getGlobalFirmIDSelected() != 0)
            customersTable = "Customers" + ((MyApplication)getApplication()).getGlobalFirmIDSelected();

        String queryCreate = "CREATE TABLE IF NOT EXISTS " + customersTable + "(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Username VARCHAR,Gov VARCHAR, PhoneNumber VARCHAR);";
        String querySelect = "Select Username from " + customersTable + " Where Username ='" + name.replaceAll("'","''") + "';";

        myDB.execSQL(queryCreate);

        Cursor resultSet = myDB.rawQuery(querySelect, null);

        if (resultSet.getCount() > 0) {

            resultSet.close();
            myDB.close();

            return true;
        } else
        {
            resultSet.close();
            myDB.close();

            return false;
        }

    }

    /**
     * Parses a timestamp in the pattern used by SaveInvoiceToAccount and returns its epoch
     * milliseconds.
     */
    private long currentGetDateTime(String invoiceTimestamp)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        Date date = null;
        try {
            date = formatter.parse(invoiceTimestamp);
        } catch (ParseException e) {
        }
        return date.getTime();

    }

    /**
     * Parses a dd/MM/yyyy date, as written by updateLabel, into epoch milliseconds at that day's
     * midnight in the default time zone.
     */
    private long getDateTime(String date1) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = formatter.parse(date1);
        } catch (ParseException e) {
        }
        return date.getTime();
    }

    /**
     * Loads the items stored under invoiceID in row-id order, which is their insertion order, into
     * listItemList, then reads the header row into invoiceMetaDetail.
     */
    public void FetchInvoiceDetails() {

        String DATABASE_NAME = "CustomerDB";

        final SQLiteDatabase myDB;

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        String queryCreate = "CREATE TABLE IF NOT EXISTS LCItemListAttachedToAccount(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ItemId Text, ItemName Text, ItemRate Text, ItemQuantity Text, InvoiceId INTEGER);";
        String queryCreateInvoice = "CREATE TABLE IF NOT EXISTS LCInvoiceAccountMapping(Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, AccountName Text, InvoiceId INTEGER, InvoiceTaxable INTEGER, InvoiceTaxType INTEGER, InvoiceTaxRate TEXT, InvoiceNumber TEXT, InvoiceDate INTEGER, InvoiceTotal TEXT);";

        myDB.execSQL(queryCreate);
        myDB.execSQL(queryCreateInvoice);

        String queryItem = "SELECT Id, ItemId, ItemName, ItemRate, ItemQuantity, InvoiceId From LCItemListAttachedToAccount WHERE InvoiceId = ? ORDER BY 1;";
        String queryInvoice = "SELECT Id, AccountName, InvoiceId, InvoiceTaxable, InvoiceTaxType, InvoiceTaxRate, InvoiceNumber, InvoiceDate, InvoiceTotal From LCInvoiceAccountMapping WHERE InvoiceId = ? ORDER BY 3;";

        Cursor resultSet = myDB.rawQuery(queryItem, new String[]{invoiceID});

        if (resultSet.getCount() > 0) {

            while (resultSet.moveToNext()) {

                resultSet.getInt(0);
                resultSet.getString(1);
                String itemName = resultSet.getString(2);
                String itemRate = resultSet.getString(3);
                String itemQuantity = resultSet.getString(4);
                resultSet.getString(5);

                // The item id is rebuilt from the list position instead of the stored ItemId; rate
                // and quantity are stored as text and parsed back to doubles here.
                LCItem item = new LCItem(listItemList.size() + 1, itemName, Double.valueOf(itemRate), Double.valueOf(itemQuantity));

                listItemList.add(item);
                listItemArrayAdapter.notifyDataSetChanged();
                CalculateTotal();
            }

        }

        Cursor invoiceResultSet = myDB.rawQuery(queryInvoice, new String[]{invoiceID});

        if (invoiceResultSet.getCount() > 0) {
            // Each matching header row replaces invoiceMetaDetail, so with several rows the last
            // one read is kept.
            while (invoiceResultSet.moveToNext()) {

                invoiceResultSet.getInt(0);
                String itemAccountName = invoiceResultSet.getString(1);
                String itemInvoiceId = invoiceResultSet.getString(2);
                String itemInoiceTaxable = invoiceResultSet.getString(3);
                String itemInoiceTaxType = invoiceResultSet.getString(4);
                String itemInvoiceTaxRate = invoiceResultSet.getString(5);
                String itemInvoiceNumber = invoiceResultSet.getString(6);
                String itemInvoiceDate = invoiceResultSet.getString(7);
                String itemInvoiceTotal = invoiceResultSet.getString(8);

                // The stored date in milliseconds is converted to dd/MM/yyyy so it can be put
                // straight into the date field.
                invoiceMetaDetail = new InvoiceMetaDetail(itemAccountName, itemInvoiceId, Integer.valueOf(itemInoiceTaxable), Integer.valueOf(itemInoiceTaxType),
                        itemInvoiceTaxRate, itemInvoiceNumber, convertMilliToDate(itemInvoiceDate), itemInvoiceTotal);
            }
        }

        resultSet.close();
        invoiceResultSet.close();
        myDB.close();
    }

    /**
     * Removes the item rows and the header row stored under the opened invoiceID, using bound
     * arguments; it opens its own connection to the same database.
     */
    private void DeleteInvoiceDetails() {
        String DATABASE_NAME = "CustomerDB";

        final SQLiteDatabase myDB;

        myDB = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        String deleteInvoice = "DELETE FROM LCItemListAttachedToAccount WHERE InvoiceId IN (?);";
        String deleteItem = "DELETE FROM LCInvoiceAccountMapping WHERE InvoiceId IN (?);";

        myDB.execSQL(deleteInvoice, new Object[]{invoiceID});
        myDB.execSQL(deleteItem, new Object[]{invoiceID});

        myDB.close();
    }

    /**
     * Turns stored epoch milliseconds back into dd/MM/yyyy in the default time zone, reversing
     * getDateTime for the same zone.
     */
    public String convertMilliToDate(String invoiceDateTimeStamp) {

        DateFormat simple = new SimpleDateFormat("dd/MM/yyyy");

        // Creating date from milliseconds
        Long result = Long. parseLong(invoiceDateTimeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(result);

        String invoiceDate = simple.format(calendar.getTime());

        return invoiceDate;
    }

    /**
     * In edit mode it returns to the invoice list of the loaded account, otherwise to the
     * calculators screen; finish removes this screen from the back stack.
     */
    @Override
    public void onBackPressed() {
        if(invoiceID != null && !invoiceID.isEmpty()){
            Intent i = new Intent(this, ListInvoicesForAccountActivity.class);
            i.putExtra("Name", invoiceMetaDetail.getAccountName());
            startActivity(i);
            finish();
        } else{
            Intent intent = new Intent(this, CalculatorsNavigationActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
