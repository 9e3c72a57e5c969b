/*
 * Runs one HTTP request and turns every failure it catches into a SyberAppResults with a JSON
 * error body, instead of throwing. It checks connectivity first, then opens a connection through
 * HttpsConnection and dispatches on the method name to its post, put, get or delete call. The JSON
 * object is sent as the body only for POST and PUT. Being offline, naming an unknown method or
 * hitting a caught exception each yield a result whose JSON carries errorCode and two message
 * fields, so callers can read these errors the same way as server replies.
 */
package com.solbenix.services;

import com.solbenix.beans.SyberAppResults;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Connection {

	/**
	 * The method string is matched case-sensitively, so "post" falls to the default branch. A null
	 * method makes the switch throw NullPointerException, which the general catch turns into the
	 * 413/990 result.
	 */
	public static SyberAppResults Connection(String strUrl, String method, JSONObject jsonObject) {

		SyberAppResults sSyberAppResults = null;
		HttpsURLConnection url_connection = null;

		Timber.d("URL: %s", strUrl);
		Timber.d("METHOD: %s", method);
		
		try{
			if(HelperFunctions.isNetworkAvailable()) {
				url_connection =  HttpsConnection.setupHttpURLConnection(strUrl);

				switch ( method ) { 

				case "POST" :
					// String.valueOf turns a null jsonObject into the text "null", so the body
					// passed on is never a Java null.
					sSyberAppResults = HttpsConnection.post(url_connection, String.valueOf(jsonObject));
					break;

				case "PUT" :
					sSyberAppResults = HttpsConnection.put(url_connection,String.valueOf(jsonObject));
					break;

				case "GET":
					sSyberAppResults = HttpsConnection.get(url_connection);
					break;

				case "DELETE":
					sSyberAppResults = HttpsConnection.delete(url_connection);
					break;

				// Unknown verbs get the same 413 status and 990 code as the general failure below.
				default: 
					sSyberAppResults = new SyberAppResults("{\"errorCode\": \"990\",\"errorMessageEn\": \"Something is wrong. Cannot get a valid response from our servers!\",\"errorMessageAr\": \"\u0634\u064a\u0621 \u0645\u0627 \u062e\u0637\u0623. \u0644\u0645 \u064a\u062a\u0645 \u0627\u0633\u062a\u0642\u0628\u0627\u0644 \u0631\u062f \u0635\u062d\u064a\u062d \u0645\u0646 \u0645\u062e\u062f\u0645\u0627\u062a\u0646\u0627\"}",
							413, 990);
				}
			}else{
				// No connection is opened in this branch, so nothing is sent while the device is
				// offline.
				sSyberAppResults = new SyberAppResults("{\"errorCode\": \"991\",\"errorMessageEn\": \"Your Device is not Connected to the Internet\",\"errorMessageAr\": \"\u0639\u0630\u0631\u0627, \u0644\u0643\u0646 \u064a\u0628\u062f\u0648 \u0623\u0646 \u062c\u0647\u0627\u0632\u0643 \u063a\u064a\u0631 \u0645\u0648\u0635\u0648\u0644 \u0628\u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a\"}",
						413, 990);
			}
		} catch (MalformedURLException|KeyManagementException |KeyStoreException |NoSuchAlgorithmException |CertificateException|UnrecoverableKeyException e) {
			// URL and TLS setup failures get their own result with status 500 and code 999, kept
			// apart from the 413/990 used elsewhere.
			Timber.e(e, e.getMessage());
			sSyberAppResults = new SyberAppResults("{\"errorCode\": \"999\",\"errorMessageEn\": \"Something has gone wrong. Can you please reach us @ 5555\",\"errorMessageAr\": \"\u0634\u064a\u0621 \u0645\u0627 \u062e\u0637\u0623. \u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0646\u0627 \u0639\u0644\u0649 5555\"}",
					500, 999);
		} catch (Exception e) {
			// Anything else thrown while connecting or reading ends up here, runtime exceptions
			// included.
			Timber.e(e, e.getMessage());
			sSyberAppResults = new SyberAppResults("{\"errorCode\": \"990\",\"errorMessageEn\": \"Something is wrong. Cannot get a valid response from our servers!\",\"errorMessageAr\": \"\u0634\u064a\u0621 \u0645\u0627 \u062e\u0637\u0623. \u0644\u0645 \u064a\u062a\u0645 \u0627\u0633\u062a\u0642\u0628\u0627\u0644 \u0631\u062f \u0635\u062d\u064a\u062d \u0645\u0646 \u0645\u062e\u062f\u0645\u0627\u062a\u0646\u0627\"}",
					413, 990);
		} 

		return sSyberAppResults;
	}
}
