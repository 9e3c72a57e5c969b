/*
 * Shows notifications in a list, one row per index across four parallel string lists. getCount
 * sizes the list from the date list, and getView fills a freshly inflated row from the same index
 * of each list and sets its transparency from the status entry.
 */
package com.solbenix.utilities.customList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solbenix.syberapp.R;

import java.util.List;

public class NotificationAreaCustomList extends ArrayAdapter<String> {
	public final Activity context;
	public final List<String> title;
	public final List<String> body;
	public final List<String> date;
	public final List<String> status;

	public NotificationAreaCustomList(Activity context, List<String> title, List<String> body, List<String> date,List<String> status) {
		// No item array is given to the base adapter, so its own list stays empty and the row
		// count comes only from the overridden getCount. Title, body and status must each hold at
		// least as many entries as date.
		super(context, R.layout.view_notifcation_item);
		this.context = context;
		this.title = title;
		
		this.body = body;
		this.date = date;
		this.status=status;
}

	
	/* The number of rows follows the size of the date list. */
	@Override
	public int getCount() {
		return date.size();
	}

	@Override
	/* Inflates a notification row and dims it according to its read status. */
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();			
		View rowView = inflater.inflate(R.layout.view_notifcation_item, parent, false);
		TextView _date = (TextView) rowView.findViewById(R.id.notification_date);
		TextView _title = (TextView) rowView.findViewById(R.id.notification_title);
		TextView _body = (TextView) rowView.findViewById(R.id.notification_body);	
		
		_title.setText(title.get(position));
		_body.setText(body.get(position));
		_date.setText(date.get(position));
		
		// A status other than Read or New leaves the row at the alpha it was inflated with.
		if(status.get(position).equals("Read"))
			rowView.setAlpha(0.55f);
		else if(status.get(position).equals("New"))
			rowView.setAlpha(0.95f);
		
		return rowView;
	}
}
