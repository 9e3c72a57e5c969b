/*
 * Adapter for a short transaction list built from three parallel string arrays: serviceName sets
 * the row count, and transactionStatus and transactionAmount must be at least as long. Each
 * getView inflates a fresh view_mini_transaction_list row, ignoring the recycled view, and fills
 * status, amount and service name from the entries at that position.
 */
package com.solbenix.utilities.customList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solbenix.syberapp.R;

public class MiniStatementCustomList  extends ArrayAdapter<String> {

    public final Activity context;
    public final String[] serviceName;
    public final String[] transactionStatus;
    public final String[] transactionAmount;



    public MiniStatementCustomList(Activity context,
                         String[] serviceName, String[] transactionStatus,String[] transactionAmount) {
        super(context, R.layout.view_history_list, serviceName);
        this.context = context;
        this.serviceName = serviceName;
        this.transactionStatus = transactionStatus;
        this.transactionAmount = transactionAmount;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // With a null root the attach flag has no effect, and the row comes back unattached with
        // no layout parameters taken from the list.
        View rowView = inflater.inflate(R.layout.view_mini_transaction_list, null,
                true);
        TextView TransactionStatustxt = (TextView) rowView.findViewById(R.id.TransactionStatus);
        TextView TransactionAmounttxt = (TextView) rowView.findViewById(R.id.TransactionAmount);
        TextView TransactionTypetxt = (TextView) rowView.findViewById(R.id.TransactionType);




        TransactionStatustxt.setText(transactionStatus[position]);
        TransactionAmounttxt.setText(transactionAmount[position]);
        TransactionTypetxt.setText(serviceName[position]);

        return rowView;

    }
}
