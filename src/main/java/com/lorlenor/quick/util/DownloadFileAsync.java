/*
 * Runs a download in three phases. onPreExecute shows a dialog on the UI thread that cannot be
 * cancelled. doInBackground streams the HTTP body to disk off the UI thread. onPostExecute then
 * closes the dialog and calls one of the listener's two methods with the outcome. The activity,
 * URL, folder and listener given to the constructor are kept for the whole life of the task.
 */
package com.lorlenor.quick.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a folder under the URL's file name (the text after its last '/'), showing
 * a progress dialog meanwhile.
 */
public class DownloadFileAsync extends AsyncTask<Void, Integer, Boolean> {

	public interface DownloadListener {
		void onSuccess();

		void onError();
	}

	private Activity activity;
	private String url;
	private String folder;
	private DownloadListener listener;
	private ProgressDialog progressDialog;

	public DownloadFileAsync(Activity activity, String url, String folder, DownloadListener listener) {
		this.activity = activity;
		this.url = url;
		this.folder = folder;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Downloading...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File dir = new File(folder);
		dir.mkdirs();
		// For a URL ending in /files/book.zip, the text after the last '/' is book.zip, so the
		// target is folder/book.zip; any query string stays in the name.
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is a failure, returned before the target file is opened
			// for writing.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.close();
			input.close();
			connection.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file after a failure, so a failed download leaves no
			// truncated copy.
			file.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Checked first because dismissing is only needed while the dialog is still up.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result) {
			listener.onSuccess();
		} else {
			listener.onError();
		}
	}
}
