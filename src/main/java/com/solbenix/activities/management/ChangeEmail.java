/*
 * Changes the account email by sending the current password and the new address to the server as
 * an HTTP PUT through the JSONExchange service. onClick checks the network and both fields, and
 * then callService copies the field text into currentPassword and emailAddress before
 * getPartialJSONRequest reads them, so that order matters. The reply comes back through
 * LocalMessenger under RETURN_INTENT to onReceiveBroadcast, which hides the spinner and passes the
 * reply to showResults.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.LocaleHelper;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import timber.log.Timber;

import org.json.JSONObject;

public class ChangeEmail extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

	/**
	 * Return action for this screen; it differs from the AboutUs action, so the two screens'
	 * replies are kept apart.
	 */
	public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.changeemail";
	
	public ProgressView progressView;
	public EditText currentPasswordField;
	/**
	 * Snapshot of the field text taken in callService and read by getPartialJSONRequest.
	 */
	public String currentPassword;
	public String emailAddress;
	public EditText emailAddressField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeemail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_home2);
		toolbar.setTitle(getResources().getString(R.string.title_activity_ChangeEmail));
		toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The navigation icon starts HomeActivity without finishing this screen.
				Intent home = new Intent(ChangeEmail.this, HomeActivity.class);
				startActivity(home);
			}
		});

		((ImageView) findViewById(R.id.help)).setVisibility(View.GONE);

		progressView = (ProgressView) findViewById(R.id.progressCircle);

		TextInputLayout changePasswordInputLayout = (TextInputLayout) findViewById(R.id.password_layout);
		currentPasswordField = (EditText) findViewById(R.id.password);
		TextInputLayout emailInputLayout = (TextInputLayout) findViewById(R.id.email_layout);
		emailAddressField = (EditText)findViewById(R.id.email);

		Button changeEmail = (Button) findViewById(R.id.changeEmail_button);

		changePasswordInputLayout.setHint(getResources().getString(R.string.Old_password));
		emailInputLayout.setHint(getResources().getString(R.string.email_address));

		// A language value of 0 selects English and aligns both inputs to the start; any other
		// value selects Arabic and aligns them to the end.
		if(SuperApplication.get().getLanguage().intValue() == 0){
			LocaleHelper.setLocale(this, "en");
			currentPasswordField.setGravity(Gravity.START);
			emailAddressField.setGravity(Gravity.START);
		}else{
			LocaleHelper.setLocale(this, "ar");
			currentPasswordField.setGravity(Gravity.END);
			emailAddressField.setGravity(Gravity.END);
		}

		changeEmail.setOnClickListener(this);

		// Registered with the application context under RETURN_INTENT.
		LocalMessenger.getInstance().setListener(this.getApplicationContext(), RETURN_INTENT, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// action_settings is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume(){
		@SuppressWarnings("static-access")
		SuperApplication superApplication = SuperApplication.get();
		// Unlike AboutUs, there is no login check here: any resume after the app was flagged as in
		// the background clears the flag and starts the lock screen.
		if (superApplication.isAppInBackground()) {
			superApplication.setAppInBackground(false);
			startActivity(new Intent(this, Confirm_AppLock.class));
		}
		super.onResume();
	}

	/** Removes the listener that onCreate set, so a late reply no longer reaches a closed screen. */
	@Override
	public void onDestroy(){
		LocalMessenger.getInstance().removeListener(this, RETURN_INTENT);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()){
			case R.id.changeEmail_button:
				if(HelperFunctions.isNetworkAvailable()){
					// The password is checked before the email. With both fields empty, the email
					// check is never reached and callService is not called.
					if(Validation.checkNotEmpty(this, currentPasswordField.getText().toString()
							,R.string.change_password_current_password_empty)){
						if(Validation.checkNotEmpty(this, emailAddressField.getText().toString()
								,R.string.change_email_email_empty))
							callService();
					}
				}else{
					HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
				}
				break;
		}
	}
	
	private void callService(){
		progressView.setVisibility(View.VISIBLE);
		int userID = SuperApplication.get().getUserId_2();
		currentPassword = currentPasswordField.getText().toString();
		emailAddress = emailAddressField.getText().toString();
		Intent jsonExchange = new Intent(ChangeEmail.this, JSONExchange.class);
		// Appends the user id to CHANGE_EMAIL; for example, id 7 gives the base followed by "7".
		jsonExchange.putExtra("url", getURL().concat(String.valueOf(userID)));
		jsonExchange.putExtra("json_request", getPartialJSONRequest());
		jsonExchange.putExtra("return_intent", RETURN_INTENT);
		jsonExchange.putExtra("http_method", "PUT");
		startService(jsonExchange);
	}
	
	private String getURL(){
		return API_URL.CHANGE_EMAIL;
	}
	
	/**
	 * Builds the body from the snapshot fields and returns null if building the JSON throws.
	 */
	private String getPartialJSONRequest(){
		String json = null;

		JSONObject updateEmailRequest = new JSONObject();
		try {
			updateEmailRequest.put("password", currentPassword);
			updateEmailRequest.put("email", emailAddress);
			json = updateEmailRequest.toString();
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return json;
	}

	@Override
	public void onReceiveBroadcast(Intent results) {
		progressView.setVisibility(View.GONE);
		Parcelable parcelExtra = results.getParcelableExtra("syberapp_results");
		showResults((SyberAppResults)parcelExtra);
	}

	private void showResults(SyberAppResults results){
		String response = results.getJsonResults();

		try{
			// An empty reply body is treated as success and shows the awaiting-confirmation text.
			if(response.isEmpty()) {
				HelperFunctions.showResponseAlert(this, getResources().getString(R.string.ChangeEmail_awaiting_confirmation));
			}else{

				JSONObject jsonBody = new JSONObject(response);

				// A non-empty body without errorCode shows no alert. If an error message key is
				// missing, getString throws, and the catch only logs it, so no alert appears in
				// that case either.
				if (jsonBody.has("errorCode")) {
					HelperFunctions.showResponseAlertBilingual(this, jsonBody.getString("errorMessageEn"),
							jsonBody.getString("errorMessageAr"), jsonBody.getString("errorCode"));
				}
			}
		}catch(Exception e){
			Timber.e(e, e.getMessage());
		}

	}
}
