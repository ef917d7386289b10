/*
 * Wraps HttpURLConnection for the SDK's GET requests and form POST requests. open sets 15-second
 * timeouts, read returns the body only for a 200 and always disconnects, and text decodes the
 * bytes as UTF-8. Failures are printed and turned into null, so callers check for null rather than
 * catch exceptions.
 */
package com.renmelio.pay.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {

	/**
	 * In milliseconds. It applies to connecting and to each read, so a stalled server frees the
	 * thread after about 15 seconds per wait.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * The body of a GET as text, or null when the request fails or the answer isn't 200.
	 */
	public static String myhttpget(String url) {
		return text(getBytes(url));
	}

	/**
	 * Posts the fields form-encoded; the body of the answer, or null as for myhttpget.
	 */
	public static String myhttppost(String url, Map<String, String> fields) {
		try {
			HttpURLConnection conn = open(url);
			// With setDoOutput(true) and no method set, HttpURLConnection sends a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(encode(fields).getBytes(StandardCharsets.UTF_8));
			// Closing the stream finishes the request body before read asks for the response code.
			out.close();
			// A non-200 answer gives null through read, and text passes that null on.
			return text(read(conn));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The body of a GET, or null when the request fails or the answer isn't 200.
	 */
	public static byte[] getBytes(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * name=value pairs joined with '&', each part URL-encoded as UTF-8.
	 */
	public static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// '&' goes before every pair except the first. An empty map gives an empty string.
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder writes a space as '+', so {a: "x y"} gives a=x+y. A null value becomes
			// the text "null" through String.valueOf.
			sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			// finally disconnects on every path, including when reading throws.
			conn.disconnect();
		}
	}

	private static String text(byte[] body) {
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}
}
