/*
 * Builds an information screen with contact actions, FAQ and privacy pages, and a comment form
 * that posts to a server. onCreate wires the views. Taps on call, email, map, web and portal
 * entries go through the shared onClick switch, while FAQ and privacy taps open WebViewContent
 * with a url and a title. Sending a comment records the chosen category's position in
 * categoryIndex, then starts the JSONExchange service, and the reply comes back to
 * onReceiveBroadcast through LocalMessenger. The not_logged_in intent extra hides the tabs and
 * side menu and changes how back and resume behave.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <h1>AboutUs</h1>
 * About screen with contact links, FAQ, privacy policy and a comment form.
 */
public class AboutUs extends AppCompatActivity implements View.OnClickListener,
LocalMessenger.OnReceiveBroadcastListener {


	/**
	 * Action name given to JSONExchange as return_intent and used to register with LocalMessenger,
	 * so the service's reply reaches onReceiveBroadcast.
	 */
	public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.comments";
	public ProgressView progressView;
	/**
	 * Position of the selected category in the comments_categories array. It is set when a comment
	 * is sent and read when the reply arrives, and it is -1 if the field text matches no entry.
	 */
	public int categoryIndex = 0;
	
	/**
	 * comment holds the message text; commentcategory shows the chosen category and starts as the
	 * array's first entry.
	 */
	public EditText comment, commentcategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_aboutus);
		
		final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		// The menu icon is shown only to logged-in users; the navigation listener set near the end
		// of onCreate follows the same check.
		if(!notLoggedIn())
			toolbar.setNavigationIcon(R.drawable.umer_menu);

		toolbar.setTitle(getResources().getString(R.string.title_aboutUs));

		progressView = (ProgressView) findViewById(R.id.progressCircle);

		TextInputLayout commentLayout = (TextInputLayout) findViewById(R.id.comment_layout);
		commentLayout.setHint(getString(R.string.about_us_comment));

		final TextView email =  (TextView) findViewById(R.id.email);
		final ImageView mailIcon = (ImageView) findViewById(R.id.mail_icon);
		email.setOnClickListener(this);
		mailIcon.setOnClickListener(this);


		TextView versionTextView = (TextView) findViewById(R.id.app_version);
		// Fills the two placeholders of the version string resource with fixed values.
		versionTextView.setText(String.format(getString(R.string.about_us_app_version),
				"1.8.3-3-g8401088", "8401088"));

		TextView call = (TextView) findViewById(R.id.call_center);
		call.setText("5555");
		call.setMovementMethod(LinkMovementMethod.getInstance());
		// The number is set a second time as an underlined span so it looks like a link. The tap
		// itself is handled in onClick, which opens the dialer with a tel: URI.
		SpannableString spanString = new SpannableString("5555");
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spannable.SPAN_PARAGRAPH);
		call.setText(spanString);
		call.setOnClickListener(this);

		TextView webLink = (TextView) findViewById(R.id.webLink);
		webLink.setText("https://www.product.example/");
		webLink.setOnClickListener(this);

		TextView sppPortal = (TextView) findViewById(R.id.spp_portal);
		sppPortal.setText("https://accounts.product.example/signin");
		sppPortal.setOnClickListener(this);


		final TextView location = (TextView)findViewById(R.id.location);
		final TextView locationText = (TextView)findViewById(R.id.location_text);
		location.setOnClickListener(this);
		locationText.setOnClickListener(this);

		final TextView faq = (TextView)findViewById(R.id.faq);
		final TextView faqText = (TextView)findViewById(R.id.faq_text);
		// FAQ and privacy views get their own listeners, which open the page inside the app's
		// WebViewContent using url and title extras.
		faq.setOnClickListener((View view)->{
			Intent fullFAQ = new Intent(AboutUs.this, WebViewContent.class);

			fullFAQ.putExtra("url", "https://www.product.example/help.html#faq");
			fullFAQ.putExtra("title", getResources().getString(R.string.faq));

			startActivity(fullFAQ);
		});
		faqText.setOnClickListener((View view)->{
			Intent fullFAQ = new Intent(AboutUs.this, WebViewContent.class);

			fullFAQ.putExtra("url", "https://www.product.example/help.html#faq");
			fullFAQ.putExtra("title", getResources().getString(R.string.faq));

			startActivity(fullFAQ);
		});

		TextView privacy = (TextView)findViewById(R.id.privacy);
		TextView privacyText = (TextView)findViewById(R.id.privacy_text);
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent privacyIntent = new Intent(AboutUs.this, WebViewContent.class);

				privacyIntent.putExtra("url", "https://www.company.example/privacy_policy.html");
				privacyIntent.putExtra("title", getResources().getString(R.string.privacy));

				startActivity(privacyIntent);
			}
		});
		privacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent privacyIntent = new Intent(AboutUs.this, WebViewContent.class);

				privacyIntent.putExtra("url", "https://www.company.example/privacy_policy.html");
				privacyIntent.putExtra("title", getResources().getString(R.string.privacy));

				startActivity(privacyIntent);
			}
		});

		comment = (EditText) findViewById(R.id.comment);
		commentcategory = (EditText) findViewById(R.id.commentcategory);
		// Defaults the category to the first array entry, so categoryIndex resolves to 0 if the
		// user never opens the picker.
		commentcategory.setText(getResources().getStringArray(R.array.comments_categories)[0]);
		commentcategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCommentsOptions();
			}
		});

		ImageView commentArrow = (ImageView) findViewById(R.id.commentarrowdown);
		commentArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCommentsOptions();
			}
		});

		Button commentBTN = (Button) findViewById(R.id.commentBTN);
		commentBTN.setText(getString(R.string.about_us_comment_btn));
		commentBTN.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network is checked first. When Validation.checkNotEmpty returns false for the
				// comment, nothing is sent and the spinner stays hidden.
				if(HelperFunctions.isNetworkAvailable()){
					if(Validation.checkNotEmpty(AboutUs.this, comment.getText().toString(),
							R.string.about_us_comment_cannot_be_empty)) {
						progressView.setVisibility(View.VISIBLE);
						List<String> categoriesList =
								Arrays.asList(getResources().getStringArray(R.array.comments_categories));

						// indexOf matches the displayed text against the array. For example, if
						// the second entry was chosen it gives 1, which later selects the issue
						// text; text that matches no entry gives -1, which falls to the feature
						// text.
						categoryIndex = categoriesList.indexOf(commentcategory.getText().toString());

						// The request carries url, body and return_intent; unlike ChangeEmail, no
						// http_method extra is set here.
						Intent sendComments = new Intent(AboutUs.this, JSONExchange.class);
						sendComments.putExtra("url", getSendCommentsURLs());
						sendComments.putExtra("json_request", getSendCommentsJSONRequest());
						sendComments.putExtra("return_intent", RETURN_INTENT);
						startService(sendComments);
					}
				}else{
					HelperFunctions.showResponseAlert(AboutUs.this, getResources().getString(R.string.No_InterntConnection));
				}
			}
		});

		final LinearLayout aboutusLayout = (LinearLayout) findViewById(R.id.aboutus_layout);
		final LinearLayout faqLayout = (LinearLayout) findViewById(R.id.faq_layout);
		final LinearLayout privacyLayout = (LinearLayout)findViewById(R.id.privacy_layout);
		final LinearLayout reachusLayout = (LinearLayout) findViewById(R.id.reachus_layout);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.aboutus_tabs);
		// Without a login the tab bar is hidden, so its listener never fires and the sections keep
		// the visibility set in the layout.
		if(notLoggedIn())
			tabLayout.setVisibility(View.GONE);
		// Position 0 shows the about, FAQ and privacy sections and hides reach-us; position 1 shows
		// reach-us only.
		final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()){
				case 0:{
					aboutusLayout.setVisibility(View.VISIBLE);
					faqLayout.setVisibility(View.VISIBLE);
					privacyLayout.setVisibility(View.VISIBLE);
					reachusLayout.setVisibility(View.GONE);
					break;
				}
				case 1:{
					aboutusLayout.setVisibility(View.GONE);
					faqLayout.setVisibility(View.GONE);
					privacyLayout.setVisibility(View.GONE);
					reachusLayout.setVisibility(View.VISIBLE);
					break;
				}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		};
		// Only selection changes are handled, so each section keeps its layout-file visibility
		// until the user switches tabs.
		tabLayout.addOnTabSelectedListener(tabListener);

		final SuperApplication superApplication = SuperApplication.get();

		if(!notLoggedIn()){
			// setMenu attaches the application's side menu to this activity. The navigation click
			// then calls openMenu with 0 when the language value is 0, and with 1 otherwise.
			superApplication.setMenu(this);
			toolbar.setNavigationOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (superApplication.getLanguage().intValue() == 0)
						superApplication.getResideMenu().openMenu(0);
					else
						superApplication.getResideMenu().openMenu(1);

				}
			});
		}

		// Registers this activity as both context and listener for replies on RETURN_INTENT.
		LocalMessenger.getInstance().setListener(this, RETURN_INTENT, this);
	}


	private void loadCommentsOptions() {
		// Builds one map per category under the key "option", which the SimpleAdapter binds to
		// R.id.option in each row; a three-entry array gives three rows in the dialog.
		String commentCategories [] = new String [getResources().getStringArray(R.array.comments_categories).length];
		List<Map<String, String>> options;
		options = new ArrayList<>();


		// The loop variable shadows the categoryIndex field, so opening the picker leaves the
		// field unchanged.
		for(int categoryIndex=0; categoryIndex<commentCategories.length; ++categoryIndex){
			commentCategories[categoryIndex] = getResources().getStringArray(R.array.comments_categories)[categoryIndex];
			HashMap<String, String> map = new HashMap<>();
			map.put("option", commentCategories[categoryIndex]);
			options.add(map);
		}

		// A final reference lets the row click listener read the tapped row's text by its
		// position.
		final List<Map<String, String>> optionsRef = options;
		String[] from = {"option"};
		int[] to = {R.id.option};

		SimpleAdapter adapter = new SimpleAdapter(this, options, R.layout.view_lock_time_options, from, to);

		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			final AlertDialog dialog = dialogBuilder.create();

			LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.time_lock_dialog, null);
			dialog.setView(dialogLayout);

			ListView timeFrames = (ListView) dialogLayout.findViewById(R.id.list);
			timeFrames.setAdapter(adapter);
			dialog.show();
			
			// A tap writes the row's text into commentcategory and closes the dialog. That text is
			// what indexOf later maps to categoryIndex.
			timeFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					commentcategory.setText(optionsRef.get(position).get("option"));
					dialog.dismiss();
				}
			});

		}catch (Exception e){
			// A failure while building or showing the dialog is only logged, and the category
			// keeps its current text.
			Timber.e(e, e.getMessage());
		}
	}
	
	/**
	 * Serialises the message and category text into a JSON string, or returns null if building the
	 * JSON throws.
	 */
	private String getSendCommentsJSONRequest(){
		String json = null;

		JSONObject sendCommentsJSONRequest = new JSONObject();
		try {
			sendCommentsJSONRequest.put("message", comment.getText().toString());
			sendCommentsJSONRequest.put("category", commentcategory.getText().toString());

			json = sendCommentsJSONRequest.toString();
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return json;
	}
	
	private String getSendCommentsURLs(){
		// Appends the user id to the USERCOMMENT base; for example, id 42 gives the base followed
		// by "42".
		int id = SuperApplication.get().getUserId_2().intValue();
		return API_URL.USERCOMMENT.concat(String.valueOf(id));
	}


	/**
	 * True when the starting intent carries the not_logged_in extra, whatever its value. The
	 * intent is read again from getIntent() on each call.
	 */
	private boolean notLoggedIn(){
		final Intent oldIntent = getIntent();
		return oldIntent.hasExtra("not_logged_in");
	}

		@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Returns false for every item, so no menu item is handled here.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Opened from Login (no side menu), back returns there; otherwise back is consumed here:
		// only a toast shows and the activity stays open.
		if (notLoggedIn()) {
			super.onBackPressed();
			return;
		}
		Toast.makeText(AboutUs.this, "this will interfere with exiting from the app", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume(){
		SuperApplication superApplication = SuperApplication.get();
		// After the application was flagged as in the background, the flag is cleared and the lock
		// confirmation screen starts. Clearing the flag keeps the next resume from starting the
		// lock screen again, and screens opened without a login skip the lock.
		if (superApplication.isAppInBackground() && !notLoggedIn()) {
			superApplication.setAppInBackground(false);
			startActivity(new Intent(this, Confirm_AppLock.class));
		}
		super.onResume();
	}


	@Override
	public void onClick(View view) {
		// The DB connection, email intent and map intent are created on every click, though each
		// case uses at most one of them.
		DBConnection dbConnection = new DBConnection(this);

		String emailBody = getResources().getString(R.string.about_us_email_body_unregistered_user);
		Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
		String email = getResources().getString(R.string.about_us_email_subject);

		Intent mapIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.google.com/maps/search/?api=1&query=()&query_place_id=ChIJG1k26S6SjhYRVkV0Y1F4dDM"));

		switch (view.getId()){
			case R.id.call_center:
				Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5555"));
				startActivity(call);
				break;
			// Opens the local database. If a users table exists, the body becomes the phone-number
			// text followed by the stored phone; otherwise it stays the unregistered-user text.
			// The body is parsed as HTML and offered through a chooser.
			case R.id.mail_icon:
				dbConnection.open();

				if(dbConnection.isUsersTableExists()){
					User user = dbConnection.getUserData();
					emailBody = getResources().getString(R.string.about_us_email_body_user_phone_number) + user.getPhone();
				}
				dbConnection.close();

				sendEmail.setType("text/html");
				sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
				sendEmail.putExtra(Intent.EXTRA_SUBJECT, email);
				sendEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
				startActivity(Intent.createChooser(sendEmail, "Email:"));

				break;
			case R.id.location:
				// setPackage limits the view intent to the Google Maps app.
				mapIntent.setPackage("com.google.android.apps.maps");
				startActivity(mapIntent);
				break;

			case R.id.location_text:
				mapIntent.setPackage("com.google.android.apps.maps");
				startActivity(mapIntent);
				break;

			case R.id.faq:
				Intent faq = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.product.example/help.html#faq"));
				startActivity(faq);
				break;
			case R.id.faq_text:
				Intent faqText = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.product.example/help.html#faq"));
				startActivity(faqText);
				break;

			case R.id.privacy:
				Intent privacy = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.company.example/privacy_policy.html"));
				startActivity(privacy);
				break;
			case R.id.privacy_text:
				Intent privacyText = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.company.example/privacy_policy.html"));
				startActivity(privacyText);
				break;

			case R.id.webLink:
				Intent website = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.product.example/"));
				startActivity(website);
				break;
			case R.id.email:
				// Same steps as the mail icon case: pick the body from the database, then open the
				// email chooser.
				dbConnection.open();

				if(dbConnection.isUsersTableExists()){
					User user = dbConnection.getUserData();
					emailBody = getResources().getString(R.string.about_us_email_body_user_phone_number) + user.getPhone();
				}
				dbConnection.close();

				sendEmail.setType("text/html");
				sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
				sendEmail.putExtra(Intent.EXTRA_SUBJECT, email);
				sendEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
				startActivity(Intent.createChooser(sendEmail, "Email:"));
				break;

			case R.id.spp_portal:
				Intent sppPortal = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://accounts.product.example/signin"));
				startActivity(sppPortal);
				break;
		}
	}

	@Override
	public void onReceiveBroadcast(Intent results) {
		// An error answer is shown with its code. Otherwise the alert depends only on
		// categoryIndex: 1 gives the issue text, 2 the sharing text, and anything else the
		// feature text.
		progressView.setVisibility(View.GONE);
		Parcelable parcelExtra = results.getParcelableExtra("syberapp_results");
		Timber.d("Received Comment Response: %s", (SyberAppResults)parcelExtra);
		// createJSONObject parses the reply text; optString returns an empty string for any
		// message key the error reply lacks.
		JSONObject error = HelperFunctions.createJSONObject(((SyberAppResults)parcelExtra).getJsonResults());
		if (error.has("errorCode")) {
			HelperFunctions.showResponseAlertBilingual(this, error.optString("errorMessageEn"),
					error.optString("errorMessageAr"), error.optString("errorCode"));
			return;
		}
		String returnResults;
		if(categoryIndex == 1)
			returnResults = getString(R.string.category_issue_well_received);
		else if(categoryIndex == 2)
			returnResults = getString(R.string.category_sharing_well_received);
		else
			returnResults = getString(R.string.category_feature_well_received);

		HelperFunctions.showResponseAlert(this, returnResults);
	}
}
