/*
 * Loads a payment page in a WebView and, when the page reaches a fixed return URL, asks the server
 * for the last transaction and shows the outcome. onCreate enables JavaScript, loads the
 * "paymentUrl" extra and installs a WebViewClient through after_load. When onPageFinished sees the
 * return URL it runs a Syber_Pay task. The task's background step calls the last-transaction
 * endpoint, and its inline onPostExecute parses responseStatus and amount and opens
 * SyberPayResponse, or shows a toast on failure.
 */
package com.solbenix.activities.qclick;

import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.Connection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;

import org.json.JSONObject;

import timber.log.Timber;

/*
    This class displays a link received as parameter in a Webview.
 */

public class QclickSyberPay extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);


        final WebView wv = (WebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        String paymentUrl = intent.getStringExtra("paymentUrl");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(paymentUrl);
        after_load(wv);


    }


    private void after_load(WebView webView2) {
        webView2.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                String return_url = "https://app.test.vendor.example/QPayment_Redirect";

                // The match is exact apart from case, so the return URL with a query string or
                // trailing slash does not match.
                if (url.equalsIgnoreCase(return_url)) {

                    // onPostExecute runs on the UI thread after doInBackground, so starting an
                    // activity and showing a toast here are allowed.
                    Syber_Pay checkPayment = new Syber_Pay() {
                        @Override
                        protected void onPostExecute(String request) {
                            JSONObject jsonObj = null;
                            try {

                                jsonObj = new JSONObject(request);
                                // The fallback error JSON has no responseStatus, so getString throws here.
                                // The catch logs it and shows the error message.
                                String responseStatus = jsonObj.getString("responseStatus");
                                String amount = jsonObj.getString("amount");

                                Intent intent = new Intent(getApplicationContext(), SyberPayResponse.class);
                                intent.putExtra("responseStatus", responseStatus);
                                intent.putExtra("amount", amount);
                                startActivity(intent);
                            } catch (Exception e) {
                                Timber.e(e, e.getMessage());
                                // Prefers errorMessageEn from the server or fallback JSON; if the
                                // reply was not JSON, jsonObj stays null and the exception message
                                // is shown.
                                String message = jsonObj != null ? jsonObj.optString("errorMessageEn", e.getMessage()) : e.getMessage();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    checkPayment.execute();


                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Timber.e("Error @ Webview/onReceivedSslError: %s", error);
                // cancel stops loading a page whose certificate check failed, so the return URL
                // cannot be reached over that connection.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                // Returning false lets the WebView load every link itself, keeping navigation
                // inside this view so onPageFinished sees each page.
                return false;
            }

        });
    }


    @Override
    public void onResume() {

        SuperApplication app = SuperApplication.get();
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(QclickSyberPay.this, Confirm_AppLock.class));
        }

        super.onResume();
    }

    /**
     * An AsyncTask to get the last transaction information from the server.
     */
    public class Syber_Pay extends AsyncTask<Object, Integer, String> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Object... params) {

            // Runs off the UI thread, so the blocking Connection call is allowed; any exception
            // returns a fixed error JSON whose errorMessageEn onPostExecute shows.
            JSONObject json;
            try {

                json = new JSONObject();
                json.put("customerRef", "");

                SyberAppResults results = Connection.Connection(API_URL.SYBERPAY_QCLICK_LASTTRANSACTION, "GET", json);
                return results.getJsonResults();
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                return "{\"errorCode\": \"990\",\"errorMessageEn\": \"Something is wrong. Cannot get a valid response from our servers!\",\"errorMessageAr\": \"شيء ما خطأ. لم يتم استقبال رد صحيح من مخدماتنا\"}";
            }

        }
    }
}
