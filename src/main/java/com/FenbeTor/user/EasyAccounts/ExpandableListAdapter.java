/*
 * Feeds an ExpandableListView with one group per party summary and, under each, that party's
 * transactions. Groups are taken from the header list by position. Children are fetched from the
 * map with the group's header object as key, so each header needs an entry there. getGroupView
 * shows the party's name and four totals, hiding the eye icon when there is no movement;
 * getChildView shows comment, date and the amount in the credit or debit column by CrDr code. Both
 * reuse a recycled view when the list offers one.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<PartySummaryForExpandable> _listDataHeader; // header titles
    /**
     * Keyed by the same objects held in _listDataHeader; lookups go through
     * PartySummaryForExpandable's equals and hashCode.
     */
    private HashMap<PartySummaryForExpandable, List<CustomerTransaction>> _listDataChild;

    public ExpandableListAdapter(Context context, List<PartySummaryForExpandable> listDataHeader,
                                 HashMap<PartySummaryForExpandable, List<CustomerTransaction>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list never ties an id to
        // a particular transaction.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CustomerTransaction childText = (CustomerTransaction) getChild(groupPosition, childPosition);

        // Inflates only when no recycled row is offered; a reused row still holds the previous
        // transaction's text until the setters below overwrite it.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.transaction_list_item, null);
        }

        TextView transactionComment = convertView.findViewById(R.id.tvTransactionListItemComment);
        transactionComment.setText(childText.getTransactionComment());

        TextView transactionDate = convertView.findViewById(R.id.tvTransactionListItemDate);
        // TimeDate arrives as epoch milliseconds in text form and is shown as dd/MM/yyyy.
        transactionDate.setText(convertMilliToDate(childText.getTransactionTimeDate()));

        // Code "1" puts the amount in the credit column and "2" in the debit column, blanking the
        // other one so a recycled row shows no leftover amount.
        if (childText.getTransactionCrDr().equals("1")) {

            TextView transactionCredit = convertView.findViewById(R.id.tvTransactionListItemCredit);
            transactionCredit.setText(childText.getTransactionAmount());

            TextView transactionDebit = convertView.findViewById(R.id.tvTransactionListItemDebit);
            transactionDebit.setText("");

        } else if (childText.getTransactionCrDr().equals("2")) {

            TextView transactionCredit = convertView.findViewById(R.id.tvTransactionListItemCredit);
            transactionCredit.setText("");

            TextView transactionDebit = convertView.findViewById(R.id.tvTransactionListItemDebit);
            transactionDebit.setText(childText.getTransactionAmount());

        }

        // Colours are set again on every bind: black comment and date, teal credit, red debit.
        TextView transactionComment1 = convertView.findViewById(R.id.tvTransactionListItemComment);
        transactionComment1.setTextColor(Color.BLACK);

        TextView transactionDate1 = convertView.findViewById(R.id.tvTransactionListItemDate);
        transactionDate1.setTextColor(Color.BLACK);

        TextView transactionCredit = convertView.findViewById(R.id.tvTransactionListItemCredit);
        transactionCredit.setTextColor(Color.parseColor("#009688"));

        TextView transactionDebit = convertView.findViewById(R.id.tvTransactionListItemDebit);
        transactionDebit.setTextColor(Color.RED);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty list for a header gives a group with no children.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final PartySummaryForExpandable headerTitle = (PartySummaryForExpandable) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.exp_list_headers, null);
        }

        TextView tvPartyName = convertView.findViewById(R.id.tvHeaderAcNameExpLv);
        TextView tvOpeningBalance = convertView.findViewById(R.id.tvHeaderAcOpBalanceExpLv);
        TextView tvTotalCredit = convertView.findViewById(R.id.tvHeaderAcCreditBalanceExpLv);
        TextView tvTotalDebit = convertView.findViewById(R.id.tvHeaderAcDebitBalanceExpLv);
        TextView tvClosingBalance = convertView.findViewById(R.id.tvHeaderAcClosingBalanceExpLv);

        ImageView ivEye = convertView.findViewById(R.id.ivEyeExpLv);

        tvPartyName.setText(headerTitle.getPartyName());
        tvOpeningBalance.setText("Opening Balance : " + String.valueOf(headerTitle.getPartyOpeningBalance()));
        tvTotalCredit.setText("Total Credit : " + String.valueOf(headerTitle.getPartyTotalCredit()));
        tvTotalDebit.setText("Total Debit : " + String.valueOf(headerTitle.getPartyTotalDebit()));
        tvClosingBalance.setText("Closing Balance : " + String.valueOf(headerTitle.getPartyClosingBalance()));

        // Equal totals with a zero credit means both are zero: credit 0 with debit 0 hides the
        // eye, while credit 0 with debit 50 shows it. INVISIBLE keeps the icon's space, so the
        // header layout does not shift.
        if (headerTitle.getPartyTotalCredit() == headerTitle.getPartyTotalDebit() && headerTitle.getPartyTotalCredit() == 0) {
            ivEye.setVisibility(View.INVISIBLE);
        } else {
            ivEye.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Turns back the milliseconds that EditTransaction stores as TimeDate: a value parsed from
     * dd/MM/yyyy at local midnight formats to the same text while the device time zone is
     * unchanged. Non-numeric input makes Long.parseLong throw NumberFormatException.
     */
    public String convertMilliToDate(String time) {

        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        long milliSeconds = Long.parseLong(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return targetFormat.format(calendar.getTime());
    }

}
