/*
 * Performs plain HTTP requests with JSON headers and keeps a session cookie across calls in one
 * static field. setupHttpURLConnection must be called first: it opens the connection and attaches
 * the stored cookie. One of POST, PUT, GET or DELETE then sends the request, reads the body on
 * status 200, and disconnects in finally, so each connection serves one request. POST, PUT and GET
 * refresh the cookie from any Set-Cookie header on a 200 reply; DELETE does not. Every verb
 * returns a String rather than throwing: the body, "Connection Error" for a non-200 status, or the
 * exception's toString text.
 */
package com.solbenix.services;

import timber.log.Timber;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpConnection {

	/**
	 * Shared by every call in the process: the response handlers write it and
	 * setupHttpURLConnection reads it. It stays null until the first 200 reply that carries
	 * Set-Cookie.
	 */
	public static String cookieValue;

	public static String POST(HttpURLConnection httpsURLConnection , String payLoad) {

		String op =  null;
		
		try{
			
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.setDoOutput(true);
			httpsURLConnection.setRequestMethod("POST");

			// Opening the output stream sends the request with a body. A null payload makes write
			// throw, and the caught exception text becomes the return value.
			Writer writer = new BufferedWriter(new OutputStreamWriter(httpsURLConnection.getOutputStream(), "UTF-8"));
			writer.write(payLoad);
			writer.close();

			// getResponseCode waits for the reply; any status other than 200, including 201 or
			// 204, is reported as "Connection Error".
			int HttpResult =httpsURLConnection.getResponseCode();
			if(HttpResult ==HttpURLConnection.HTTP_OK){
				// The stream is opened before the headers are scanned but is read only afterwards;
				// both come from the same response.
				InputStream in = new BufferedInputStream(httpsURLConnection.getInputStream());

				// Setting THE Cookie
				if(!httpsURLConnection.getHeaderFields().isEmpty()){
					Map<String, List<String>> headerFields = httpsURLConnection.getHeaderFields();

					Timber.d("headerFields: %s",headerFields.keySet());

					Set<String> headerFieldsSet = headerFields.keySet();

					for (String headerFieldKey : headerFieldsSet) {

						// The status line is stored under a null key, and equalsIgnoreCase returns
						// false for null, so that entry is skipped.
						if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
							List<String> headerFieldValue = headerFields.get(headerFieldKey);
							for (String headerValue : headerFieldValue) {
								// Keeps only the name=value part, so "SID=ab12; Path=/; HttpOnly"
								// becomes "SID=ab12". When there are several Set-Cookie values,
								// the last one overwrites the others.
								cookieValue = headerValue.split(";")[0];
							}
						}
					}
				}
				// Reading THE Response
				op = convertInputStreamToString(in);

			}else{
				op =  "Connection Error";
			}
		}catch(Exception e){
			// Returning the exception text gives callers a non-null String for network failures
			// too, such as one starting with "java.net.SocketTimeoutException".
			op =  e.toString();
		}finally {
			if (httpsURLConnection != null) {
				// Releases the connection whatever the outcome, so the same object cannot serve a
				// second request.
				httpsURLConnection.disconnect();
			}
		}
		return op;
	}

	/**
	 * Follows the same flow as POST with the PUT verb, and also logs the exception before
	 * returning its text.
	 */
	public static String PUT(HttpURLConnection httpsURLConnection , String payLoad) {

		String op = null;
		
		try{
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.setDoOutput(true);
			httpsURLConnection.setRequestMethod("PUT");

			Writer writer = new BufferedWriter(new OutputStreamWriter(httpsURLConnection.getOutputStream(), "UTF-8"));
			writer.write(payLoad);
			writer.close();
			
			int HttpResult =httpsURLConnection.getResponseCode();
			if(HttpResult ==HttpURLConnection.HTTP_OK){
				InputStream in = new BufferedInputStream(httpsURLConnection.getInputStream());

				if(!httpsURLConnection.getHeaderFields().isEmpty()){
					Map<String, List<String>> headerFields = httpsURLConnection.getHeaderFields();
					Timber.d("headerFields: %s",headerFields.keySet());

					Set<String> headerFieldsSet = headerFields.keySet();
					for (String headerFieldKey : headerFieldsSet) {

						if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
							List<String> headerFieldValue = headerFields.get(headerFieldKey);
							for (String headerValue : headerFieldValue) {
								cookieValue = headerValue.split(";")[0];
							}
						}
					}
				}
				// Reading THE Response

				op= convertInputStreamToString(in);

			}else{
				op = "Connection Error";
			}
		}catch(Exception e){
			Timber.e(e, e.getMessage());
			op = e.toString();
		}finally {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();

			}
		}
		return op;
	}
	public static String GET(HttpURLConnection httpsURLConnection) {

		String op = null;

		try {
			// GET writes no body; these headers repeat what setupHttpURLConnection already set.
			httpsURLConnection.setRequestProperty("Content-Type", "application/json");
			httpsURLConnection.setRequestProperty("Accept", "application/json");
			httpsURLConnection.setRequestMethod("GET");

			int HttpResult = httpsURLConnection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				InputStream in = new BufferedInputStream(httpsURLConnection.getInputStream());

				if (!httpsURLConnection.getHeaderFields().isEmpty()) {
					Map<String, List<String>> headerFields = httpsURLConnection.getHeaderFields();

					Timber.d("headerFields: %s", headerFields.keySet());

					Set<String> headerFieldsSet = headerFields.keySet();

					for (String headerFieldKey : headerFieldsSet) {

						if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
							List<String> headerFieldValue = headerFields.get(headerFieldKey);
							for (String headerValue : headerFieldValue) {
								cookieValue = headerValue.split(";")[0];
							}
						}
					}
				}
				// Reading THE Response
				op = convertInputStreamToString(in);


			} else {
				op = "Connection Error";
			}
		} catch (Exception e) {
			op = e.toString();
		} finally {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
		}

		return op;
	}

	/**
	 * Unlike the other verbs, DELETE sends no body and never reads Set-Cookie, so the stored
	 * cookie is unchanged afterwards.
	 */
	public static String DELETE(HttpURLConnection httpsURLConnection) {

		String op =  null;

		try{
			httpsURLConnection.setRequestMethod("DELETE");

			int HttpResult =httpsURLConnection.getResponseCode();
			if(HttpResult ==HttpURLConnection.HTTP_OK){
				InputStream in = new BufferedInputStream(httpsURLConnection.getInputStream());

				// Reading THE Response
				op = convertInputStreamToString(in);

			}else{
				op =  "Connection Error";
			}
		}catch(Exception e){
			op =  e.toString();
		}finally {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
		}
		return op;
	}
	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		// Uses the platform default charset and drops line breaks: a body with the lines "ab" and
		// "cd" comes back as "abcd".
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result +=line;

		if(inputStream != null)
			inputStream.close();

		return result;

	}

	public static HttpURLConnection setupHttpURLConnection(String strUrl) throws IOException {

		URL url = new URL(strUrl);
 		HttpURLConnection urlConnection  = (HttpURLConnection) url.openConnection();

		// Sends the cookie saved by the most recent 200 reply to POST, PUT or GET. These headers
		// are set here because request properties cannot be changed once the connection is in use.
		urlConnection.setRequestProperty("Cookie",cookieValue);
		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setRequestProperty("Accept", "application/json");

		return urlConnection;
	}

}
