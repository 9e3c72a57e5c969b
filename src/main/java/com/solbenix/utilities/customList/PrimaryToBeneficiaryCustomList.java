/*
 * Lists primary cards with one radio button per row and keeps at most one of them selected. The
 * chosen index lives in selected_position, and each row draws its radio state by comparing its own
 * position with it. A tap updates that index and the checked array, then notifyDataSetChanged
 * redraws every row.
 */
package com.solbenix.utilities.customList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbenix.syberapp.R;

public class PrimaryToBeneficiaryCustomList extends ArrayAdapter<String> {
	/**
	 * -1 means no row is selected; any other value is a row index.
	 */
	public Integer selected_position = -1;
	public final Context context;
	public final String[] primaryCardName;
	public final String[] primaryCardNo;
	public final Boolean[] checked;

	public PrimaryToBeneficiaryCustomList(Context context, String[] primaryCardName,
			String[] primaryCardNo, Boolean[] checked) {
		super(context, R.layout.primary_to_beneficary_item);
		
		this.context = context;
		this.primaryCardName = primaryCardName;
		this.primaryCardNo = primaryCardNo;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return primaryCardName.length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.primary_to_beneficary_item, parent, false);

		final TextView cardNameTxt = (TextView) v.findViewById(R.id.cardName);
		final TextView cardNoTxt = (TextView) v.findViewById(R.id.cardNo);
		final RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton);

		/*
		to set value to the instantiated objects depending on their position
		in the  list view or array or anywhere else you can use
		position to bind other values to other variables
		*/

		cardNameTxt.setText(primaryCardName[position]);
		cardNoTxt.setText(primaryCardNo[position]);
		// Setting the state before the listener is attached keeps this initial setChecked from
		// running the selection logic.
		radioButton.setChecked(position == selected_position);

		//setting the selected radioButton in the listView
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Clearing all flags first leaves only the tapped card true, e.g. tapping row
					// 2 of three gives false, false, true. checked must be at least as long as
					// primaryCardName.
					java.util.Arrays.fill(checked, false);
					checked[position] = true;
					selected_position = position;
				} else {
					selected_position = -1;
				}
				notifyDataSetChanged();
			}
		});
		return v;
	}
}
