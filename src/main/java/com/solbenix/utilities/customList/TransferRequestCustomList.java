/*
 * Shows card transfer requests, filling each row with the name, phone, time and amount strings and
 * a status icon taken from the same index of parallel lists.
 */
package com.solbenix.utilities.customList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.syberapp.R;

import java.util.List;

public class TransferRequestCustomList extends ArrayAdapter<String> {
	public final Activity context;
	public final List<String> requestTime;
	public final List<String> requestPhone;
	public final List<String> requestAmount;
	public String[] name1=null;
	public List<String> name;
	/**
	 * Drawable resource ids, one per request, drawn in the request_status image of the row.
	 */
	public final List<Integer> imageId;

	public TransferRequestCustomList(Activity context, List<String> name, List<String> requestPhone, List<String> requestTime, List<String> requestAmount, List<Integer> imageId) {
		// The name list is given to the base adapter, so its size sets the row count. The phone,
		// time, amount and icon lists need at least as many entries.
		super(context, R.layout.view_cardtransfer_request, name);
		this.context = context;
		this.name = name;
		this.requestTime = requestTime;
		this.requestPhone = requestPhone;
		this.requestAmount = requestAmount;
		this.imageId = imageId;
}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();			
		// Rows are always inflated fresh, ignoring the recycled view argument.
		View rowView = inflater.inflate(R.layout.view_cardtransfer_request, parent, false);
		TextView Name = (TextView) rowView.findViewById(R.id.name);
		TextView Time = (TextView) rowView.findViewById(com.solbenix.syberapp.R.id.time);
		TextView Amount = (TextView) rowView.findViewById(R.id.amount);
		TextView Phone = (TextView) rowView.findViewById(R.id.phone);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.request_status);
				
		Name.setText(name.get(position));
		Amount.setText(requestAmount.get(position));
		Time.setText(requestTime.get(position));
		Phone.setText(requestPhone.get(position));
		imageView.setImageResource(imageId.get(position));
		
		return rowView;
	}
}
