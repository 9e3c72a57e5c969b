package com.solbenix.activities.management;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solbenix.services.DBConnection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.User;

import im.crisp.sdk.ui.CrispFragment;

import org.json.JSONObject;

public class LiveChat extends AppCompatActivity
{
	// Declare Variable
	public DBConnection dbCon = null;
	public SuperApplication superApplication;
	public User user;

	/**
	 * The savedInstanceState bundle contains the activity recent state for re-creating the activity when opening and closing the screen
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat2);

		superApplication = SuperApplication.get();

		// set the database
		dbCon = new DBConnection(LiveChat.this);

		// The database is opened only long enough to read the user row; the row is read once here,
		// so later profile edits show only when the screen is re-created.
		dbCon.open();
		user = dbCon.getUserData();
		dbCon.close();

		// values are quoted as JavaScript string literals before being sent to the chat widget
		CrispFragment.execute("window.$crisp.push([\"set\", \"user:nickname\", [" + JSONObject.quote(user.getFullName()) + "]])");
		// JSONObject.quote escapes quotes and backslashes in the name and phone, so the values
		// cannot break out of the pushed script string.
		CrispFragment.execute("window.$crisp.push([\"set\", \"user:phone\", [" + JSONObject.quote(user.getPhone()) + "]])");
	} // end onCreate method
}
