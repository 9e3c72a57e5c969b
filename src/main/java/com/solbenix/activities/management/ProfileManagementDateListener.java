/*
 * Writes a picked date into an EditText as a two-digit month and two-digit year, e.g. March 2031
 * becomes "03/31", and keeps the last values in month and expDate.
 */
package com.solbenix.activities.management;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

public final class ProfileManagementDateListener implements DatePickerDialog.OnDateSetListener
{
	public final EditText txtDate;
	public String month;
	public String expDate;

	public ProfileManagementDateListener( EditText txtDate )
	{
		this.txtDate = txtDate;
		this.expDate = "";
		this.month = "";
	}

	@Override
	public void onDateSet( DatePicker pView, int year, int month, int day )
	{
		month++;
		this.month = month < 10 ? "0".concat( String.valueOf(month) ) : String.valueOf( month );
		// substring(2,4) takes the third and fourth characters of the year.
		this.expDate = this.month + "/" + String.valueOf( year ).substring(2,4);
		txtDate.setText( this.expDate );
	}
}
