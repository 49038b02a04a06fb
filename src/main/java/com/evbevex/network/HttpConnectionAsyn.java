package com.evbevex.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Sends HTTP requests on a worker thread of their own and hands the reply to the listener on that
 * thread.
 */
public class HttpConnectionAsyn {

	/**
	 * 15 seconds for connecting and for each read, also for reads from a downLoad stream.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Called on the worker thread; code is the one given to connect/downLoad.
	 */
	public interface OnResponseListener {

		/**
		 * The request could not be sent or its reply not read.
		 */
		void onError(Exception e, int code);

		/**
		 * The reply of connect with its HTTP status; in is the un-zipped body (null when there is
		 * none) and is closed after this returns.
		 */
		void onResponse(InputStream in, int statusCode, int code);

		/**
		 * The reply of downLoad; in stays open until its reader closes it.
		 */
		void onFileResponse(InputStream in, int statusCode, int code);
	}

	private OnResponseListener mListener;

	public HttpConnectionAsyn(OnResponseListener listener) {
		mListener = listener;
	}

	/**
	 * @param method 0: GET of url + params (params "" or "?k=v&..."); 1: POST of url with the
	 *            form body params ("k=v&...")
	 * @param headers request headers, sent as given
	 */
	public void connect(final int method, final String url, final String params,
			final Map<String, String> headers, final int code) {
		// A new thread per request, so requests run in parallel and replies can come in any order.
		new Thread() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in;
				int status;
				try {
					// For GET, params is appended unchanged, so it must be "" or start with "?".
					conn = open(method == 0 ? url + params : url, headers);
					if (method == 1) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						// params is written as is, so the caller must URL-encode keys and values.
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(params.getBytes("UTF-8"));
						out.close();
					}
					// Sends the request and waits for the status; a 4xx or 5xx status does not
					// throw.
					status = conn.getResponseCode();
					in = body(conn, status);
				} catch (Exception e) {
					// conn is still null when open() failed, for example on a malformed URL.
					if (conn != null)
						conn.disconnect();
					mListener.onError(e, code);
					return;
				}
				// The connection is dropped once onResponse returns, so the listener must read the
				// body before returning.
				try {
					mListener.onResponse(in, status, code);
				} finally {
					conn.disconnect();
				}
			}
		}.start();
	}

	/**
	 * GETs url and hands the live reply stream to onFileResponse.
	 */
	public void downLoad(final String url, final int code) {
		new Thread() {

			@Override
			public void run() {
				InputStream in;
				int status;
				try {
					// Not disconnected here: the listener reads from the live connection through
					// in.
					HttpURLConnection conn = open(url, null);
					status = conn.getResponseCode();
					in = body(conn, status);
				} catch (Exception e) {
					mListener.onError(e, code);
					return;
				}
				mListener.onFileResponse(in, status, code);
			}
		}.start();
	}

	private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	/**
	 * The reply body (the error body for a failure status), un-zipped as its Content-Encoding says.
	 */
	private InputStream body(HttpURLConnection conn, int status) throws IOException {
		// From 400 up the error stream is used, which is null when the reply has no body.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		String encoding = conn.getContentEncoding();
		// Without a Content-Encoding the body is returned as read.
		if (in == null || encoding == null)
			return in;
		if (encoding.equalsIgnoreCase("gzip"))
			return new GZIPInputStream(in);
		if (encoding.equalsIgnoreCase("deflate"))
			return new InflaterInputStream(in);
		// Any other encoding is returned unchanged.
		return in;
	}
}
