/*
 * Runs blocking HTTP requests and returns the response body as a String, or the caller's default
 * value when the request fails. executeGet and executePost use HttpURLConnection and read the
 * reply line by line. executePostWhithPicture sends a multipart request through the caller's
 * Apache HttpClient and reads the body with readData. One shared instance, created lazily, holds
 * only the log tag.
 */
package com.garrevex.whichapp.network;

import android.graphics.Bitmap;

import com.garrevex.whichapp.util.AppLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.HttpClient;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpExecutor {

	private static HttpExecutor	instance;
	private String				logTag	= "NetExecutor";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HttpExecutor getInstance() {
		if (instance == null) {
			instance = new HttpExecutor();
		}
		return instance;
	}

	private HttpExecutor() {
	}

	/**
	 * Returns the joined response body, or defaultObj when the URL is malformed or any IOException
	 * occurs. For an HTTP error status, getInputStream throws and the default is returned.
	 */
	public String executeGet(String url, String urlData, String defaultObj) {
		// Only '+' and space are escaped here, and every other character passes through as given.
		// For example, "q=a b+c" becomes "q=a%20b%2Bc".
		urlData = urlData.replace("+", "%2B");
		urlData = urlData.replace(" ", "%20");
		BufferedReader in = null;
		URL obj;
		try {
			url += "?" + urlData;
			obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");

			AppLogger.logD(logTag, "url " + url, HttpExecutor.class);

			in = new BufferedReader(new InputStreamReader(con.getInputStream()));

			try {
				StringBuffer response = new StringBuffer();
				String inputLine;
				// readLine drops line terminators, so a multi-line body comes back joined with no
				// separators.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				// The default is replaced only after the whole body has been read, so a failure
				// during the read still returns the default.
				defaultObj = response.toString();
				AppLogger.logD(logTag, response.toString(), HttpExecutor.class);
			} finally {
				in.close();
			}
		} catch (MalformedURLException e) {
			AppLogger.logE(logTag, "url " + url, e, HttpExecutor.class);
		} catch (ProtocolException e) {
			AppLogger.logE(logTag, "url " + url, e, HttpExecutor.class);
		} catch (IOException e) {
			AppLogger.logE(logTag, "url " + url, e, HttpExecutor.class);
		}
		return defaultObj;
	}

	/**
	 * Sends urlParameters as the raw request body and follows the same read-and-fallback rules as
	 * executeGet. Here, however, errors are printed rather than logged.
	 */
	public String executePost(String url, String urlParameters, String defaultReplyObj) {

		BufferedReader in = null;
		StringBuffer response;

		try {
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("POST");

			AppLogger.logD(logTag, "url " + url, HttpExecutor.class);
			AppLogger.logD(logTag, "payload " + urlParameters, HttpExecutor.class);

			byte[] postData = urlParameters.getBytes("UTF-8");
			// Output must be enabled before getOutputStream is called. Closing the writer finishes
			// the body before getInputStream waits for the reply.
			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.write(postData);
			wr.flush();
			wr.close();

			in = new BufferedReader(new InputStreamReader(con.getInputStream()));

			try {
				response = new StringBuffer();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				defaultReplyObj = response.toString();
				AppLogger.logD(logTag, response.toString(), HttpExecutor.class);
			} finally {
				in.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return defaultReplyObj;

	}

	/**
	 * Uploads the bitmap as JPEG at quality 75 in a part named "Image". The body is read only for
	 * status 200 or 206; any other status discards it and returns defaultReplyObj. IOException from
	 * execute or reading propagates.
	 */
	public String executePostWhithPicture(String fileName, Bitmap bitmap, HttpPost commandRequest, org.apache.http.entity.mime.MultipartEntity mEntity, HttpClient httpClient, String defaultReplyObj) throws IOException {
		HttpResponse response;

		AppLogger.logD(logTag, "url " + commandRequest.getURI(), HttpExecutor.class);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
		byte[] data = bos.toByteArray();

		// The part's file name is the hash code of fileName plus ".jpg". String.hashCode can be
		// negative, which gives names such as "-123.jpg". The part is added to the caller's
		// entity, so the request also sends any parts the caller added earlier.
		mEntity.addPart("Image", new org.apache.http.entity.mime.content.ByteArrayBody(data, fileName.hashCode() + ".jpg"));
		commandRequest.setEntity(mEntity);

		response = httpClient.execute(commandRequest);
		InputStream is = null;
		int status = response.getStatusLine().getStatusCode();

		// 200 OK or 206 Partial Content
		if (status == 200 || status == 206) {
			is = response.getEntity().getContent();
			try {
				defaultReplyObj = readData(is);
			} finally {
				is.close();
			}
		} else {
			// The unread body is consumed so that the client can release the connection.
			EntityUtils.consume(response.getEntity());
		}
		return defaultReplyObj;
	}

	/**
	 * Reads the stream to its end in 8 KB chunks and decodes the bytes with the platform default
	 * charset. Unlike the line reader in executeGet, this keeps line breaks.
	 */
	protected String readData(InputStream is) throws IOException {
		byte[] buf = new byte[8192];
		int read;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		while ((read = is.read(buf)) != -1) {
			bos.write(buf, 0, read);
		}
		bos.flush();
		byte[] data = bos.toByteArray();
		bos.close();
		return new String(data);
	}
}
