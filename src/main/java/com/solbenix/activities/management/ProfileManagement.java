/*
 * Shows the signed-in user's profile, read from the local database, in locked fields, and lets the
 * user unlock name, birth date, address and gender and send changes to the server as a PUT through
 * the JSONExchange service. The request carries RETURN_INTENT, and LocalMessenger delivers the
 * service's reply to onReceiveBroadcast, which hides the spinner and hands the result to
 * showResults. An empty reply body counts as success: the new values are written to the local
 * database and user is reloaded from it. A non-empty body is read as an error object and shown in
 * the current language. The phone field is displayed but never enabled and is not part of the
 * request.
 */
package com.solbenix.activities.management;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.LocalMessenger.OnReceiveBroadcastListener;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.util.Calendar;

import org.json.JSONObject;

public class ProfileManagement extends AppCompatActivity implements OnClickListener, OnReceiveBroadcastListener
{
	public ImageView edit, save;

	public EditText uName, bDay, address, phone;
	public Toolbar mToolbar;

	public RadioButton radioMale, radioFemale;
	public ProgressView progressView;
	/**
	 * Action registered with LocalMessenger at the end of onCreate and passed to the service, so
	 * the service's reply reaches onReceiveBroadcast.
	 */
	public final String RETURN_INTENT = "com.solbenix.app.broadcast.main.editprofile";
	/**
	 * Loaded once in onCreate; it is the baseline that isSameProfileDetails compares against until
	 * a successful save reloads it.
	 */
	public User user;

	/**
	 * The new* values are read from the fields by callService, compared with user, and written to
	 * the database after a successful reply; birthDay and userName are set by
	 * getPartialJSONRequest.
	 */
	public String newAddress, newBD, newPhone, newGender, newName, birthDay, userName;
	/**
	 * Gender sent in the request; it starts as the stored gender and is replaced only when a radio
	 * button is checked.
	 */
	public String uGender;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_settings_profile);

		mToolbar = findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(R.drawable.umer_menu);
		mToolbar.setTitle(getResources().getString(R.string.title_Profile));

		DBConnection dbCon = new DBConnection(ProfileManagement.this);
		dbCon.open();
		user = dbCon.getUserData();

		((Button) findViewById(R.id.changePassword_button)).setOnClickListener(this);
		((Button) findViewById(R.id.changeEmail_button)).setOnClickListener(this);

		TextInputLayout nameLayout = findViewById(R.id.profile_uName_layout);
		TextInputLayout phoneLayout = findViewById(R.id.profile_phone_layout);
		TextInputLayout addressLayout = findViewById(R.id.profile_address_layout);
		TextInputLayout birthDayLayout = findViewById(R.id.profile_bDay_layout);

		edit = findViewById(R.id.edit);
		save = findViewById(R.id.save);
		progressView = findViewById(R.id.progressCircle);

		RadioGroup radioSexGroup = findViewById(R.id.radioSex);
		radioFemale = findViewById(R.id.radioFemale);
		radioMale = findViewById(R.id.radioMale);

		// A stored gender other than MALE or FEMALE, in any case, leaves both buttons unchecked and
		// is sent back unchanged; a null gender throws here.
		newGender = uGender = user.getGender();
		if (user.getGender().equalsIgnoreCase("FEMALE"))
		{
			radioFemale.setChecked(true);
		}
		if (user.getGender().equalsIgnoreCase("MALE"))
		{
			radioMale.setChecked(true);
		}

		radioSexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

			}
		});

		uName = findViewById(R.id.settings_profile_uName);

		bDay = findViewById(R.id.settings_profile_bDay);
		address = findViewById(R.id.settings_profile_address);
		phone = findViewById(R.id.settings_profile_phone);

		nameLayout.setHint(getResources().getString(R.string.EditProfile_Name));
		birthDayLayout.setHint(getResources().getString(R.string.EditProfile_bDay));
		addressLayout.setHint(getResources().getString(R.string.EditProfile_Address));
		phoneLayout.setHint(getResources().getString(R.string.EditProfile_Phone));

		// Every field starts locked; the edit button unlocks all but the phone.
		uName.setEnabled(false);
		bDay.setEnabled(false);
		address.setEnabled(false);
		phone.setEnabled(false);
		radioMale.setEnabled(false);
		radioFemale.setEnabled(false);

		address.setText(user.getAddress());
		uName.setText(user.getFullName());
		phone.setText(user.getPhone());
		bDay.setText(user.getBirthDate());

		dbCon.close();


		// A click or gaining focus opens the date picker, whose chosen date replaces the field
		// text.
		bDay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showCalender(ProfileManagement.this, bDay);
			}
		});

		bDay.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					showCalender(ProfileManagement.this, bDay);
				}
			}
		});

		edit.setOnClickListener(this);
		save.setOnClickListener(this);

		final SuperApplication superApplication = SuperApplication.get();
		superApplication.setMenu(this);
		mToolbar.setNavigationOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// open the side menu from the side matching the language direction
				if (superApplication.getLanguage() == 0)
				{
					superApplication.getResideMenu().openMenu(0);
				}
				else
				{
					superApplication.getResideMenu().openMenu(1);
				}
			}
		});

		// Registers this screen for replies tagged with RETURN_INTENT.
		LocalMessenger.getInstance().setListener(this, RETURN_INTENT, this);
	}// end onCreate method


	private void changePassword()
	{
		startActivity(new Intent(this, ChangePassword.class));
	}

	private void changeEmail()
	{
		startActivity(new Intent(this, ChangeEmail.class));
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.changePassword_button:
				changePassword();
				break;
			case R.id.changeEmail_button:
				changeEmail();
				break;
			// Unlocks the editable fields and swaps the edit icon for save; phone stays disabled.
			case R.id.edit:

				uName.setEnabled(true);

				bDay.setEnabled(true);
				address.setEnabled(true);

				radioMale.setEnabled(true);
				radioFemale.setEnabled(true);

				save.setVisibility(View.VISIBLE);
				edit.setVisibility(View.GONE);
				mToolbar.setTitle(getResources().getString(R.string.title_editProfile));

				break;

			// Locks the fields again and restores the title before sending, so the values cannot
			// change while the request is pending.
			case R.id.save:

				uName.setEnabled(false);

				bDay.setEnabled(false);
				address.setEnabled(false);

				radioMale.setEnabled(false);
				radioFemale.setEnabled(false);

				edit.setVisibility(View.VISIBLE);
				save.setVisibility(View.GONE);
				mToolbar.setTitle(getResources().getString(R.string.title_Profile));

				callService();

				break;

		}
	}

	private void callService()
	{
		// The id is appended to the endpoint, e.g. id 42 gives UPDATEPROFILE followed by "42".
		int userId = SuperApplication.get().getUserId_2();

		newName = uName.getText().toString();
		newAddress = address.getText().toString();
		newBD = bDay.getText().toString();
		newPhone = phone.getText().toString();

		// With neither button checked, newGender keeps its previous value, the stored gender.
		if (radioMale.isChecked())
		{
			newGender = "MALE";
		}
		if (radioFemale.isChecked())
		{
			newGender = "FEMALE";
		}

		// The name is checked before the birth date, so only the first empty field's toast
		// appears; a request is sent only when both are filled and something differs from user.
		if (!newName.equals("") && !newName.isEmpty())
		{
			if (!newBD.equals("") && !newBD.isEmpty())
			{
				if (!isSameProfileDetails())
				{

					progressView.setVisibility(View.VISIBLE);

					// The service receives URL, body, return action and HTTP method as extras; its
					// reply comes back through LocalMessenger, not as a return value.
					Intent callService = new Intent(this, JSONExchange.class);
					callService.putExtra("url", getURL().concat(String.valueOf(userId)));
					callService.putExtra("json_request", getPartialJSONRequest());
					callService.putExtra("return_intent", RETURN_INTENT);
					callService.putExtra("http_method", "PUT");
					startService(callService);
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.entity_not_changed), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.empty_birth_day), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.empty_user_name), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the body from the current field values at send time, with address, birthDate, gender
	 * and fullName only. It returns null if building throws.
	 */
	private String getPartialJSONRequest()
	{
		JSONObject j = new JSONObject();
		String a = null;
		try
		{
			if (radioMale.isChecked())
			{
				uGender = "MALE";
			}
			if (radioFemale.isChecked())
			{
				uGender = "FEMALE";
			}

			userName = uName.getText().toString();
			birthDay = bDay.getText().toString();

			j.put("address", address.getText().toString());
			j.put("birthDate", birthDay);
			j.put("gender", uGender);
			j.put("fullName", userName);

			a = j.toString();
		}
		catch (Exception e)
		{
			Timber.e(e, e.getMessage());
		}

		return a;
	}

	/**
	 * All five values must match for the save to be skipped. A null stored value never equals the
	 * field text, so it counts as changed.
	 */
	private boolean isSameProfileDetails()
	{
		return newAddress.equals(user.getAddress()) &&
				newName.equals(user.getFullName()) &&
				newBD.equals(user.getBirthDate()) &&
				newPhone.equals(user.getPhone()) &&
				newGender.equals(user.getGender());
	}

	/**
	 * The dialog opens on today's date. Only the set button writes the date, as year-month-day,
	 * into txtDate and closes the dialog.
	 */
	public static void showCalender(Context activity, final EditText txtDate)
	{
		Calendar cal = Calendar.getInstance();

		View dialogView = View.inflate(activity, R.layout.dialog_date_picker, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

		// show the picker layout as the dialog's custom view
		alertDialog.setView(dialogView);

		alertDialog.show();
		dialogView.findViewById(R.id.date_time_set).setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
				String day = (datePicker.getDayOfMonth() < 10 ? "0" : "") + datePicker.getDayOfMonth();
				// The month is zero-based; month and day are padded to two digits, e.g. 5 March
				// 2001 gives "2001-03-05".
				String month = (datePicker.getMonth() + 1) < 10 ? "0".concat(String.valueOf(datePicker.getMonth() + 1)) : String.valueOf(datePicker.getMonth() + 1);
				String year = String.valueOf(datePicker.getYear());

				String expDate = String.valueOf(year + "-" + month + "-" + day);
				txtDate.setText(expDate);
				alertDialog.dismiss();
			}
		});
	}


	/**
	 * Handles the response of the profile update request.
	 */
	private void showResults(SyberAppResults results)
	{
		// Called once per reply; results comes from the service's parcelable extra.
		boolean passedValidation = true;

		String jsonResults = results.getJsonResults();

		try
		{
			// Repeats the empty-name check from callService; a failure shows a toast and neither
			// the error alert nor the save happens.
			passedValidation = validateName(newName);

			// The network is checked when the reply arrives; without it only the alert is shown
			// and nothing is saved locally.
			if (HelperFunctions.isNetworkAvailable())
			{
				if (passedValidation)
				{
					if (!jsonResults.isEmpty())
					{
						SuperApplication superApplication = SuperApplication.get();

						JSONObject j2 = new JSONObject(jsonResults);
						// Language 0 selects the English message field, otherwise the Arabic one;
						// the code is appended in parentheses, e.g. "message ( code )".
						if (superApplication.getLanguage() == 0)
							HelperFunctions.showResponseAlert(this, j2.getString("errorMessageEn") + " ( " + j2.getString("errorCode") + " )");

						else
							HelperFunctions.showResponseAlert(this, j2.getString("errorMessageAr") + " ( " + j2.getString("errorCode") + " )");

					}
					else
					{

						Toast.makeText(this, getResources().getString(R.string.EditProfile_success), Toast.LENGTH_LONG).show();
						SuperApplication superApplication = SuperApplication.get();
						DBConnection dbCon = new DBConnection(this);

						dbCon.open();
						// Saves the values captured by callService, including the unchanged phone
						// text, then reloads user so the next comparison uses them.
						dbCon.update_profile(user.getUserID(), newAddress, newBD, newGender, newName, newPhone);
						user = dbCon.getUserData();
						dbCon.close();
					}
				}
			}
			else
			{
				HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
				Timber.e("No Internet Connection");
			}
		}
		catch (Exception e)
		{
			Timber.e(e, e.getMessage());
		}
	}

	/**
	 * Returns false and shows a toast for a null or empty value.
	 */
	private boolean validateBirthDay(String birthDay)
	{
		boolean check = true;
		if (birthDay == null || birthDay.equals(""))
		{
			check = false;
			Toast.makeText(this, getResources().getString(R.string.Req_Name_Validation_Empty), Toast.LENGTH_LONG).show();
		}
		return check;
	}

	private boolean validateName(String name)
	{
		boolean check = true;
		if (name == null || name.equals(""))
		{
			check = false;
			Toast.makeText(this, getResources().getString(R.string.Req_Name_Validation_Empty), Toast.LENGTH_LONG).show();
		}
		return check;
	}

	/**
	 *
	 * @return profile update endpoint
	 */
	public static String getURL()
	{
		// callService appends the user id to this endpoint.
		return API_URL.UPDATEPROFILE;
	}

	@Override
	public void onResume()
	{

		SuperApplication superApplication = SuperApplication.get();
		// After the app has been in the background, the lock confirmation screen is opened on top,
		// and the flag is cleared so it opens once.
		if (superApplication.isAppInBackground())
		{
			superApplication.setAppInBackground(false);
			Intent intent2 = new Intent(this, Confirm_AppLock.class);
			startActivity(intent2);
		}

		super.onResume();

	}

	@Override
	public void onReceiveBroadcast(Intent receivedData)
	{
		// Hides the spinner that callService showed before reading the reply.
		progressView.setVisibility(View.GONE);
		SyberAppResults results = receivedData.getParcelableExtra("syberapp_results");
		showResults(results);
	}
}
