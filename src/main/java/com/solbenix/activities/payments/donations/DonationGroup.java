/*
 * Shows the donation services as a tappable list and opens a payment screen for the chosen one.
 * Names come from the content array of the genericServiceConfig.json asset, in the language set in
 * SuperApplication, so list position i matches array entry i. The first five positions open
 * dedicated activities. A later position is turned into a Bundle of that entry's attributes and
 * passed to GenericServicePayment, unless its serviceId equals
 * BuildConfig.STAND_FOR_SUDAN_SERVICEID. On resume, a background flag sends the user through the
 * app lock screen first.
 */
package com.solbenix.activities.payments.donations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.payments.YallaNa6lob;
import com.solbenix.syberapp.BuildConfig;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DonationGroup extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Taken at construction, before onCreate, and read in getGenericServiceBundle to choose the
	 * language of the multi-selection option names.
	 */
	public SuperApplication superApplication;
	/**
	 * Replaced on each read of the asset in getServicesName and getGenericServiceBundle; neither
	 * method relies on an earlier value.
	 */
	public JSONArray genericServiceConfig;

	public DonationGroup() {
		this.superApplication = SuperApplication.get();
	}

	/**
	 * Builds the extras for one config entry and rereads the asset on each call. serviceNo is a
	 * list position and indexes the content array directly. Any exception is logged and the keys
	 * already put are returned, so a position past the array end yields an empty bundle.
	 */
	private Bundle getGenericServiceBundle(int serviceNo) {
		Bundle genericResultsBundle = new Bundle();
		try {
			JSONObject genericServiceConfigFile = HelperFunctions
					.loadJSONFromAsset(DonationGroup.this, "genericServiceConfig.json");
			genericServiceConfig = (JSONArray) genericServiceConfigFile.getJSONArray("content");

			String fieldsJson, fieldsEn, fieldsAr;
			// The three field strings are copied only when fieldsAr exists. fieldsEn and
			// fieldsJson are then required, and a missing one throws and stops the bundle before
			// the service attributes are added.
			if (genericServiceConfig.getJSONObject(serviceNo).has("fieldsAr")) {
				fieldsAr = genericServiceConfig.getJSONObject(serviceNo).getString("fieldsAr");
				fieldsEn = genericServiceConfig.getJSONObject(serviceNo).getString("fieldsEn");
				fieldsJson = genericServiceConfig.getJSONObject(serviceNo).getString("fieldsJson");

				Timber.d("fieldsEn %s", fieldsEn);

				genericResultsBundle.putString("fieldsAr", fieldsAr);
				genericResultsBundle.putString("fieldsEn", fieldsEn);
				genericResultsBundle.putString("fieldsJson", fieldsJson);
			}

			//region services atributes
			String serviceId, serviceNameAr, serviceNameEn, serviceState, serviceDescriptionAr, serviceDescriptionEn;
			// Stays false when the entry lacks the key, so a bundle that gets this far always
			// carries the boolean.
			boolean isInquiryPageExists = false;

			if (genericServiceConfig.getJSONObject(serviceNo).has("serviceId"))
				serviceId = genericServiceConfig.getJSONObject(serviceNo).getString("serviceId");
			else serviceId = null;

			if (genericServiceConfig.getJSONObject(serviceNo).has("serviceNameAr"))
				serviceNameAr = genericServiceConfig.getJSONObject(serviceNo).getString("serviceNameAr");
			else serviceNameAr = null;

			if (genericServiceConfig.getJSONObject(serviceNo).has("serviceNameEn"))
				serviceNameEn = genericServiceConfig.getJSONObject(serviceNo).getString("serviceNameEn");
			else serviceNameEn = null;

			if (genericServiceConfig.getJSONObject(serviceNo).has("serviceState"))
				serviceState = genericServiceConfig.getJSONObject(serviceNo).getString("serviceState");
			else serviceState = null;

			if (genericServiceConfig.getJSONObject(serviceNo).has("serviceDescriptionAr"))
				serviceDescriptionAr = genericServiceConfig.getJSONObject(serviceNo).getString("serviceDescriptionAr");
			else serviceDescriptionAr = null;

			if (genericServiceConfig.getJSONObject(serviceNo).has("serviceDescriptionEn"))
				serviceDescriptionEn = genericServiceConfig.getJSONObject(serviceNo).getString("serviceDescriptionEn");
			else serviceDescriptionEn = null;

			if (genericServiceConfig.getJSONObject(serviceNo).has("isInquiryPageExists"))
				isInquiryPageExists = genericServiceConfig.getJSONObject(serviceNo).getBoolean("isInquiryPageExists");
			//endregion

			//region multi-selection atributes
			String optionsName, optionsValue, isAmountValue;

			if (genericServiceConfig.getJSONObject(serviceNo).has("multiSelection")) {
				JSONObject multiSelections = genericServiceConfig.getJSONObject(serviceNo).getJSONObject("multiSelection");
				// Language 0 picks the English option names; any other value picks Arabic.
				// optionsValue and isAmountValue are shared by both languages.
				if (superApplication.getLanguage() == 0) {
					optionsName = multiSelections.getString("optionsNameEn");
				}
				else{
					optionsName = multiSelections.getString("optionsNameAr");
				}
				optionsValue = multiSelections.getString("optionsValue");
				isAmountValue = multiSelections.getString("isAmountValue");

				genericResultsBundle.putString("optionsName", optionsName);
				genericResultsBundle.putString("optionsValue", optionsValue);
				genericResultsBundle.putString("isAmountValue", isAmountValue);
			}
			//endregion

			//region label ids
			String labelOneAr, labelOneEn, labelThreeAr, labelThreeEn, labelTwoEn, labelTwoAr;
			// Every label is put as null, so readers get null for these keys. The second pair is
			// stored under the phoneLabelField names.
			labelOneAr = null;
			labelOneEn = null;
			labelTwoAr = null;
			labelTwoEn = null;
			labelThreeAr = null;
			labelThreeEn = null;
			genericResultsBundle.putString("labelOneAr", labelOneAr);
			genericResultsBundle.putString("labelOneEn", labelOneEn);
			genericResultsBundle.putString("phoneLabelFieldAr", labelTwoAr);
			genericResultsBundle.putString("phoneLabelFieldEn", labelTwoEn);
			genericResultsBundle.putString("labelThreeAr", labelThreeAr);
			genericResultsBundle.putString("labelThreeEn", labelThreeEn);
			//endregion

			//attributes put into bundle
			genericResultsBundle.putString("serviceId", serviceId);
			genericResultsBundle.putString("serviceNameAr", serviceNameAr);
			genericResultsBundle.putString("serviceNameEn", serviceNameEn);
			genericResultsBundle.putString("serviceState", serviceState);
			genericResultsBundle.putString("serviceDescriptionAr", serviceDescriptionAr);
			genericResultsBundle.putString("serviceDescriptionEn", serviceDescriptionEn);
			genericResultsBundle.putBoolean("isInquiryPageExists", isInquiryPageExists);
		}
		catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return genericResultsBundle;
	}

	/**
	 * Returns one name per content entry, in array order, for the current language. Both language
	 * arrays are filled before one is chosen, so an entry that lacks either name throws a
	 * JSONException and makes the whole list empty.
	 */
	private String[] getServicesName() {

		SuperApplication superAppObject = SuperApplication.get();
		JSONObject loadedJSONFile = HelperFunctions
				.loadJSONFromAsset(DonationGroup.this, "genericServiceConfig.json");

		String serviceNameAr[], serviceNameEn[];

		try {
			genericServiceConfig = (JSONArray) loadedJSONFile.getJSONArray("content");
			serviceNameAr = new String[genericServiceConfig.length()];
			serviceNameEn = new String[genericServiceConfig.length()];
			for (int i = 0; i < genericServiceConfig.length(); i++) {
				serviceNameAr[i] = genericServiceConfig.getJSONObject(i).getString("serviceNameAr");
				serviceNameEn[i] = genericServiceConfig.getJSONObject(i).getString("serviceNameEn");
			}
		}
		catch (JSONException e) {
			Timber.e(e, e.getMessage());
			return new String[0];
		}
		// For example, with language 0 and three entries, the result is the three serviceNameEn
		// values at indices 0 to 2.
		return (superAppObject.getLanguage() == 0) ? serviceNameEn : serviceNameAr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_servicesgrouping);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_home2);
		toolbar.setTitle(getResources().getString(R.string.title_activity_Donation));
		toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
		// The navigation icon is the home drawable, but tapping it acts as back.
		toolbar.setNavigationOnClickListener(view -> onBackPressed());

		ImageView help = findViewById(R.id.help);
		help.setOnClickListener(v -> {
			new HelpMessages().showAlert(DonationGroup.this,
					getResources().getString(R.string.help_closeBTN), "Donation Group");
		});

		final ListView groupList = findViewById(R.id.groupList);
		ArrayList<HashMap<String, String>> listItems = new ArrayList<>();

		String[] name = getServicesName();
		// Each row map has the single key service, which the adapter binds to the serviceName view
		// through from and to.
		for (int i = 0; i < name.length; i++) {
			HashMap<String, String> map = new HashMap<>();
			map.put("service", "" + name[i]);
			listItems.add(map);
		}

		final String[] from = new String[]{"service"};
		final int[] to = new int[]{R.id.serviceName};

		// fill in the list
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.services_group_list, from, to);

		groupList.setAdapter(simpleAdapter);
		// position is the row index. It equals the content index used by getGenericServiceBundle
		// because the rows were built from the same array in the same order.
		groupList.setOnItemClickListener((parent, v, position, id) -> {

			if ("production".toLowerCase().startsWith("prod")) {
				//0 KIChannel
				//1 Subscription
				//2 Sadagaat
				//3 YallaNa6lob
				//4 DokaniStore
				if (position == 0) {
					startActivity(new Intent(getApplicationContext(), KIChannel.class));
				}
				else if (position == 1) {
					startActivity(new Intent(getApplicationContext(), Subscription.class));
				}
				else if (position == 2) {
					startActivity(new Intent(getApplicationContext(), Sadagaat.class));
				}
				else if (position == 3) {
					startActivity(new Intent(getApplicationContext(), YallaNa6lob.class));
				}
				else if (position == 4) {
					startActivity(new Intent(getApplicationContext(), DokaniStore.class));
				}
				else if (BuildConfig.STAND_FOR_SUDAN_SERVICEID.equals(getGenericServiceBundle(position).getString("serviceId"))) {
					// Reached only for positions from 5 upward whose config serviceId matches the
					// build constant; that entry opens its own screen instead of the generic one.
					startActivity(new Intent(getApplicationContext(), HamdookPound.class));
				}
				else {
					Intent gen = new Intent(getApplicationContext(), GenericServicePayment.class);
					// Built a second time here because the check above discards its bundle. For a
					// position past the array end, the extras are an empty bundle.
					Bundle genericResultsBundle = getGenericServiceBundle(position);
					gen.putExtra("results_bundle", genericResultsBundle);
					startActivity(gen);
				}
			}
			else {
				//0 KIChannel
				//1 DokaniStore
				//2 Subscription
				//3 Sadagaat
				//4 YallaNa6lob
				if (position == 0) {
					// This ordering puts DokaniStore second and has no serviceId check before the
					// generic screen.
					startActivity(new Intent(getApplicationContext(), KIChannel.class));
				}
				else if (position == 1) {
					startActivity(new Intent(getApplicationContext(), DokaniStore.class));
				}
				else if (position == 2) {
					startActivity(new Intent(getApplicationContext(), Subscription.class));
				}
				else if (position == 3) {
					startActivity(new Intent(getApplicationContext(), Sadagaat.class));
				}
				else if (position == 4) {
					startActivity(new Intent(getApplicationContext(), YallaNa6lob.class));
				}
				else {
					Intent gen = new Intent(getApplicationContext(), GenericServicePayment.class);
					Bundle genericResultsBundle = getGenericServiceBundle(position);
					gen.putExtra("results_bundle", genericResultsBundle);
					startActivity(gen);
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Clears the background flag before launching the lock screen, so coming back from that
		// screen does not start it again.
		SuperApplication superApplication = SuperApplication.get();
		if (superApplication.isAppInBackground()) {
			superApplication.setAppInBackground(false);

			Intent i = new Intent(DonationGroup.this, Confirm_AppLock.class);
			startActivity(i);
		}
		super.onResume();
	}

	/**
	 * Required by View.OnClickListener. Clicks on the toolbar, help icon and list go to the
	 * lambdas set in onCreate.
	 */
	@Override
	public void onClick(View v) {
	}

}
