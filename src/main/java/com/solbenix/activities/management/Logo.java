package com.solbenix.activities.management;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solbenix.syberapp.R;
import com.solbenix.utilities.GIF_Web_View;
import com.solbenix.utilities.LocaleHelper;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.SessionManager;

import timber.log.Timber;

import java.io.InputStream;
import java.util.Locale;

public class Logo extends Activity
{
	public boolean skipped = false;
	/** The running wait; onPause clears it, so a wait that was left opens nothing. */
	private volatile Thread splashTread;

	/**
	 * 
	 * The savedInstanceState bundle contains the activity recent state for re-creating the activity when opening and closing the screen
	 */
	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_logo);

		// Stays null if the asset cannot be opened, and the null stream is still handed to the GIF
		// view below.
		InputStream inputStream = null;
		try
		{
			inputStream = getAssets().open("syberlogolast.gif");
		}
		catch (Exception e)
		{
			Timber.e(e, e.getMessage());
		}

		SuperApplication superApplication = SuperApplication.get();
		// A stored language of 0 means English and any other value means Arabic; with nothing
		// stored, the device language decides and the choice is saved.
		if (superApplication.getLanguage() != null)
		{
			Integer language = superApplication.getLanguage();
			Timber.d("Language fetched from prefereences: %s", language);
			if (language == 0)
			{ //english
				LocaleHelper.setLocale(getApplicationContext(), "en");

				// Both layout direction and locale are set on the resources here, in addition to
				// LocaleHelper, so text direction switches right to left for Arabic before any
				// layout is inflated by later screens.
				Configuration config2 = getResources().getConfiguration();
				config2.setLayoutDirection(new Locale("en"));
				config2.setLocale(new Locale("en"));
				getResources().updateConfiguration(config2, getResources().getDisplayMetrics());

			}
			else
			{//arabic

				LocaleHelper.setLocale(getApplicationContext(), "ar");

				Configuration config2 = getResources().getConfiguration();
				config2.setLayoutDirection(new Locale("ar"));
				config2.setLocale(new Locale("ar"));
				getResources().updateConfiguration(config2, getResources().getDisplayMetrics());
			}
		}
		else
		{
			Timber.d("Locale: %s", Locale.getDefault().getDisplayLanguage());
			// Only an ISO3 code of "eng" counts as English; every other device language falls to
			// Arabic.
			if (Resources.getSystem().getConfiguration().locale.getISO3Language().equalsIgnoreCase("eng"))
			{
				Timber.d("English Language set from device");
				superApplication.setLanguage(0);

				LocaleHelper.setLocale(getApplicationContext(), "en");

				Configuration  config2 = getResources().getConfiguration();
				config2.setLayoutDirection(new Locale("en"));
				config2.setLocale(new Locale("en"));
				getResources().updateConfiguration(config2, getResources().getDisplayMetrics());

			}
			else
			{
				Timber.d("Arabic Language set from device");
				superApplication.setLanguage(1);

				LocaleHelper.setLocale(getApplicationContext(), "ar");

				Configuration config2 = getResources().getConfiguration();
				config2.setLayoutDirection(new Locale("ar"));
				config2.setLocale(new Locale("ar"));
				getResources().updateConfiguration(config2, getResources().getDisplayMetrics());

			}
		}

		WebView webView = findViewById(R.id.webviewActionView);
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#fcfcff"));


		GIF_Web_View gifWebView = new GIF_Web_View(this, inputStream);
		webView.addView(gifWebView);


		Intent intent2 = this.getIntent();

		// Any of the three keys marks the launch as coming from a notification; the whole bundle
		// is kept on the application for a later screen.
		if (intent2 != null)
		{
			if (intent2.getExtras() != null)
			{
				Bundle bundle = intent2.getExtras();
				if
				(
					bundle.containsKey("body")
					||
					bundle.containsKey("title")
					||
					bundle.containsKey("notificationType")
				)
				{

					superApplication.setNotificationBundle(bundle);

					String body = bundle.getString("body");
					String notificationType = bundle.getString("notificationType");
					Timber.d("Notification body %s", body);
					Timber.d("Notification type %s", notificationType);
					SessionManager sessionManager = new SessionManager(Logo.this);
					sessionManager.setFirebaseNotification(notificationType);
				}
			}
		}

	} // end onCreate method

	/**
	 * The splash timer restarts on every resume, so returning to this screen starts a new 6.5
	 * second wait.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		final Intent loginIntent = new Intent(this, Login.class);
		final Intent tutorialIntent = new Intent(this, Tutorial.class);

		/**
		 * 
		 * Thread used to sleep and show the logo for 6.5 seconds and after that open another activity
		 */
		splashTread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// onPause's interrupt cuts the wait short; the finally block then finds this
					// wait no longer current and opens nothing.
					Thread.sleep(6500);
				}
				catch (InterruptedException e)
				{
					Timber.e(e, e.getMessage());
				}
				finally
				{
					try
					{
						// Checked after the sleep so that a touch during the wait is not followed
						// by a second navigation, and only by the wait still current; the flag is
						// not volatile, so it is read across threads without synchronisation.
						if (!skipped && splashTread == this)
						{
							{
								SuperApplication superApplication = SuperApplication.get();
								if (superApplication.getTutorialShown())
								{
									startActivity(loginIntent);
								}
								else
								{
									// The tutorial flag is set before the tutorial opens, so it is
									// shown once even if the user leaves it early.
									superApplication.setTutorialShown(true);
									startActivity(tutorialIntent);
								}
								finish();
							}
						}
					}
					catch (Exception e)
					{
						Timber.e(e, e.getMessage());
					}
				}
			}
		};
		splashTread.start();
	}

	/**
	 * Leaving the screen (back, home or another screen in front) cancels the wait; onResume starts
	 * a new one.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		Thread waiting = splashTread;
		splashTread = null;
		waiting.interrupt();
	}

	/**
	 * 
	 * On Touch skips the logo and takes the user to the login or tutorial screen
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The later events of the same tap (move, up) find the activity finishing and open nothing.
		if (isFinishing())
		{
			return super.onTouchEvent(event);
		}

		final Intent loginIntent = new Intent(this, Login.class);
		final Intent tutorialIntent = new Intent(this, Tutorial.class);

		try
		{

			// Set before navigating so the splash thread sees it and does not open the next screen
			// again.
			this.skipped = true;
			SuperApplication superApplication = SuperApplication.get();
			if (superApplication.getTutorialShown())
			{
				startActivity(loginIntent);
			}
			else
			{
				superApplication.setTutorialShown(true);
				startActivity(tutorialIntent);
			}
			finish();
		}
		catch (Exception e)
		{
			Timber.e(e, e.getMessage());
		}

		return super.onTouchEvent(event);
	}

	public class MyWebViewClient extends WebViewClient
	{
		private MyWebViewClient()
		{
		}

		// If you will not use this method url links are open in new browser not in webview
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link is loaded inside this WebView instead of an external browser.
			view.loadUrl(url);
			return true;
		}
	}

}
