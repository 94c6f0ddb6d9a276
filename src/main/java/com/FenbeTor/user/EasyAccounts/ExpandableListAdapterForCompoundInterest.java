/*
 * Feeds an ExpandableListView with a two-level compound-interest breakdown. Each group row is a
 * CompoundTransactionListWithSubList, and its children are the CustomerTransactionWithInterest
 * entries stored under that header in the map. The header list fixes group order and the map
 * supplies the children, so every header in the list must be a map key with a non-null list, or
 * getChild and getChildrenCount throw. Row views are inflated once and reused through convertView,
 * and every text field is rewritten on each bind. Amounts arrive as strings and are parsed with
 * Double.valueOf wherever arithmetic or a sign test is needed.
 */
package com.FenbeTor.user.EasyAccounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapterForCompoundInterest extends BaseExpandableListAdapter {
    /**
     * Used only to obtain the layout inflater service when a row view has to be created.
     */
    private Context _context;
    private List<CompoundTransactionListWithSubList> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<CompoundTransactionListWithSubList, List<CustomerTransactionWithInterest>> _listDataChild;


    public ExpandableListAdapterForCompoundInterest(
            Context context,
            List<CompoundTransactionListWithSubList> listDataHeader,
            HashMap<CompoundTransactionListWithSubList, List<CustomerTransactionWithInterest>>listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the header at groupPosition, then uses that header object as the map key;
        // childPosititon indexes into that header's own list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within the group, so ids repeat across groups and shift when data
        // changes, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CustomerTransactionWithInterest childText = (CustomerTransactionWithInterest) getChild(groupPosition, childPosition);

        // A new row is inflated only when there is no recycled view. Because the root is null, the
        // layout's root parameters are not resolved against the parent.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_interest_details_ci, null);
        }

        TextView tvInterestDetailCIDate = convertView.findViewById(R.id.tvDetailInterestDetailCI);
        tvInterestDetailCIDate.setText(childText.getTransactionTimeDate());
        TextView tvInterestDetailCITotal = convertView.findViewById(R.id.tvTotalAmountInterestDetailCI);
        // Shows the amount plus its interest. Both are stored as strings, so a non-numeric value
        // throws NumberFormatException here.
        double dt = Double.valueOf(childText.getTransactionAmount()) + Double.valueOf(childText.getTransactionInterestAmount());
        // Together with the next line, this rounds to one decimal place: 1000 + 52.37 = 1052.37,
        // times 10 is 10523.7, which rounds to 10524, and dividing by 10 gives 1052.4.
        dt = Math.round(10 * (dt));
        dt = dt / 10;
        tvInterestDetailCITotal.setText(String.valueOf(dt));
        TextView tvInterestDetailCIDays = convertView.findViewById(R.id.tvDaysInterestDetailCI);
        tvInterestDetailCIDays.setText(childText.getTransactionDaysDifference());
        TextView tvInterestDetailCIAmount = convertView.findViewById(R.id.tvInterestAmountInterestDetailCI);
        tvInterestDetailCIAmount.setText(childText.getTransactionInterestAmount());
        // The sign decides the column: zero or positive goes to credit as the raw string, and
        // negative goes to debit negated. For example, "-250" shows as 250.0.
        if(Double.valueOf(childText.getTransactionAmount())>=0) {
            TextView tvDetailDashboardCICr = convertView.findViewById(R.id.tvCreditInterestDetailCI);
            tvDetailDashboardCICr.setText(childText.getTransactionAmount());
            TextView tvDetailDashboardCIDr = convertView.findViewById(R.id.tvDebitInterestDetailCI);
            // The other column is cleared explicitly because a recycled view still holds the
            // previous row's text.
            tvDetailDashboardCIDr.setText("");
        }
        else{
            TextView tvDetailDashboardCICr = convertView.findViewById(R.id.tvCreditInterestDetailCI);
            tvDetailDashboardCICr.setText("");
            TextView tvDetailDashboardCIDr = convertView.findViewById(R.id.tvDebitInterestDetailCI);
            tvDetailDashboardCIDr.setText(String.valueOf(Double.valueOf(childText.getTransactionAmount())*-1));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final CompoundTransactionListWithSubList headerTitle = (CompoundTransactionListWithSubList) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.exp_list_headers_ci, null);
        }

        TextView tvInterestDetailCIDate = convertView.findViewById(R.id.tvDetailInterestDetailHeaderCI);
        TextView tvInterestDetailCIComment = convertView.findViewById(R.id.tvDetailInterestCommentsHeaderCI);
        TextView tvInterestDetailCICr = convertView.findViewById(R.id.tvCreditInterestDetailHeaderCI);
        TextView tvInterestDetailCIDr = convertView.findViewById(R.id.tvDebitInterestDetailHeaderCI);
        TextView tvInterestDetailCIInt = convertView.findViewById(R.id.tvInterestAmountInterestDetailHeaderCI);
        tvInterestDetailCIDate.setText(headerTitle.getTransactionTimeDate());
        tvInterestDetailCIComment.setText(headerTitle.getTransactionComment());
        // A flag of exactly "1" puts the amount in the credit column, and any other value puts it
        // in debit. The stored amount string is shown unchanged, and a null flag throws here.
        if(headerTitle.getTransactionCrDr().equals("1")) {
            tvInterestDetailCICr.setText(headerTitle.getTransactionAmount());
            tvInterestDetailCIDr.setText("");
        }else{
            tvInterestDetailCICr.setText("");
            tvInterestDetailCIDr.setText(headerTitle.getTransactionAmount());
        }
        // The header's interest column shows the group's total interest, whereas each child row
        // shows only its own interest.
        tvInterestDetailCIInt.setText(headerTitle.getTransactionTotalInterestAmount());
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
     * Parses an epoch-millisecond string, formats it as day/month/year in the device's default
     * time zone, and throws NumberFormatException for non-numeric input.
     */
    public String convertMilliToDate(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Long timemilli = Long.parseLong(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timemilli);
        String date =sdf.format(calendar.getTime());
        return date;
    }
}
