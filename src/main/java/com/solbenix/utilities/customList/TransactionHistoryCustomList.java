/*
 * Shows transaction history rows, each built from the same index of five parallel arrays: service
 * name, date, time, amount and logo bitmap.
 */
package com.solbenix.utilities.customList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.syberapp.R;

public class TransactionHistoryCustomList extends ArrayAdapter<String> {
	public final Activity context;
	public final String[] transactionDate;
	public final String[] transactionTime;
	public final String[] transactionAmount;
	public final String[] serviceName;
	public final Bitmap[] imageId;

	public TransactionHistoryCustomList(Activity context, String[] serviceName, String[] transactionDate, String[] transactionTime, String[] transactionAmount, Bitmap[] imageId) {
		// serviceName is handed to the base adapter, so its length sets the row count. The date,
		// time, amount and image arrays must be at least that long.
		super(context, R.layout.view_history_list, serviceName);
		this.context = context;
		this.serviceName = serviceName;
		this.transactionTime = transactionTime;
		this.transactionDate = transactionDate;
		this.transactionAmount = transactionAmount;
		this.imageId = imageId;
}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();			
		// A new row is inflated on every call instead of reusing the recycled view passed in.
		View rowView = inflater.inflate(R.layout.view_history_list, parent, false);
		TextView Date = (TextView) rowView.findViewById(R.id.TransactionDate);
		TextView Time = (TextView) rowView.findViewById(R.id.TransactionTime);
		TextView Amount = (TextView) rowView.findViewById(R.id.TransactionAmount);
		TextView DescOne = (TextView) rowView.findViewById(R.id.TransactionType);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
				
		Date.setText(transactionDate[position]);
		Amount.setText(transactionAmount[position]);
		DescOne.setText(serviceName[position]);
		Time.setText(transactionTime[position]);
		// The logo is forced visible here, so every row shows its bitmap whatever visibility the
		// layout gives it.
		rowView.findViewById(R.id.logo).setVisibility(View.VISIBLE);
		imageView.setImageBitmap(imageId[position]);
		
		return rowView;
	}
}
