/*
 * Sends JSON requests over HTTPS and keeps one shared session. setupHttpURLConnection builds a
 * connection with a TLS socket factory made on first use and the current cookies. One of post,
 * put, get or delete then runs it through send, which writes the body, reads the status, merges
 * any Set-Cookie headers into the shared cookie list, reads the body and disconnects. The cookie
 * list is loaded from SessionManager on first use and written back whenever a response changes it.
 * Because send disconnects, each request needs its own connection from setupHttpURLConnection.
 */
package com.solbenix.services;

import android.text.TextUtils;

import com.solbenix.beans.SyberAppResults;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * HTTPS JSON requests for Connection. Each answer comes back as a SyberAppResults with the body
 * (the error body on a non-2xx status, "" when empty), the HTTP status and the body's "errorCode"
 * as a number (0 when there is none). The session cookies from Set-Cookie are sent with every
 * request and kept in SessionManager.
 */
public class HttpsConnection {

	/**
	 * Milliseconds, used for both the connect and the read timeout, so each phase can wait up to
	 * 30 s.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Shared by all requests; null until the first getCookies loads it from SessionManager.
	 */
	private static List<String> cookies;
	/**
	 * Built on the first setup and reused for every later connection.
	 */
	private static SSLSocketFactory socketFactory;

	/** Opens the connection with the JSON headers and the session cookies; TLS trusts the system's CAs. */
	public static HttpsURLConnection setupHttpURLConnection(String strUrl) throws MalformedURLException, KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException {
		URL url = new URL(strUrl);
		if (socketFactory == null) {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			trustManagerFactory.init((KeyStore) null);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
			socketFactory = sslContext.getSocketFactory();
		}
		HttpsURLConnection connection;
		try {
			connection = (HttpsURLConnection) url.openConnection();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		connection.setSSLSocketFactory(socketFactory);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("Accept", "application/json");
		// The cookies go out as one header, e.g. {"a=1","b=2"} becomes "a=1; b=2". With none
		// stored, the header is left out.
		List<String> sessionCookies = getCookies();
		if (!sessionCookies.isEmpty()) {
			connection.setRequestProperty("Cookie", TextUtils.join("; ", sessionCookies));
		}
		return connection;
	}

	public static SyberAppResults post(HttpsURLConnection connection, String body) throws IOException {
		return send(connection, "POST", body);
	}

	public static SyberAppResults put(HttpsURLConnection connection, String body) throws IOException {
		return send(connection, "PUT", body);
	}

	public static SyberAppResults get(HttpsURLConnection connection) throws IOException {
		return send(connection, "GET", null);
	}

	public static SyberAppResults delete(HttpsURLConnection connection) throws IOException {
		return send(connection, "DELETE", null);
	}

	/** Replaces the session cookies ("name=value" each), in memory and in SessionManager. */
	public static void setCookies(List<String> newCookies) {
		// Copied, so later changes to the caller's list do not reach the shared one.
		cookies = new ArrayList<>(newCookies);
		new SessionManager(SuperApplication.getContext()).setCookies(cookies);
	}

	private static List<String> getCookies() {
		if (cookies == null) {
			// First use loads the stored cookies, so cookies saved earlier are sent again.
			cookies = new SessionManager(SuperApplication.getContext()).getCookies();
		}
		return cookies;
	}

	private static SyberAppResults send(HttpsURLConnection connection, String method, String body) throws IOException {
		try {
			connection.setRequestMethod(method);
			// Only post and put pass a body; get and delete send none.
			if (body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Reading the status sends the request. The Set-Cookie headers are merged before the
			// body is read, even on an error status.
			int status = connection.getResponseCode();
			keepCookies(connection.getHeaderFields());
			// A 2xx body comes from the input stream and any other status from the error stream.
			// The error stream can be null when there is no body, which gives "".
			InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
			String results = in == null ? "" : read(in);
			return new SyberAppResults(results, status, errorCodeOf(results));
		} finally {
			// Runs even when writing or reading throws, so each connection serves exactly one
			// request.
			connection.disconnect();
		}
	}

	/** Takes the "name=value" part of each Set-Cookie; a cookie with an empty value is dropped. */
	private static void keepCookies(Map<String, List<String>> headers) {
		// Works on a copy and stores it only if some Set-Cookie header was seen.
		List<String> updated = new ArrayList<>(getCookies());
		boolean changed = false;
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			// Header names are compared ignoring case; the status line's null key does not match.
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				// Only name=value is kept and the attributes are dropped: "sid=abc; Path=/" gives
				// cookie "sid=abc" and name "sid=".
				String cookie = value.split(";")[0].trim();
				String name = cookie.split("=")[0] + "=";
				// Any stored cookie of that name is removed first. The loop walks backwards so a
				// removal does not shift the entries still to be checked.
				for (int i = updated.size() - 1; i >= 0; i--) {
					if (updated.get(i).startsWith(name)) {
						updated.remove(i);
					}
				}
				// The cookie is added only when something follows the "=": "sid=" leaves sid
				// removed and adds nothing.
				if (cookie.length() > name.length()) {
					updated.add(cookie);
				}
				// Even a dropped cookie counts as a change, since it may have removed a stored
				// one.
				changed = true;
			}
		}
		if (changed) {
			setCookies(updated);
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = input.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			// The whole body is decoded as UTF-8 at once, so multi-byte characters split across
			// chunks stay whole.
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** The body's "errorCode" as a number: "004" gives 4; none or not a number gives 0. */
	private static int errorCodeOf(String results) {
		try {
			// An empty or non-JSON body makes JSONObject throw, and a non-numeric code makes
			// parseInt throw; both end in 0. optString turns a numeric errorCode such as 12 into
			// "12".
			return Integer.parseInt(new JSONObject(results).optString("errorCode", "0").trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
