package com.rentevo.nexus2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import android.os.AsyncTask;
import android.util.Log;

// Fetches the publisher's documents in the background: each one's text, or null when it can't be had.
public class NexusXmlChecker extends AsyncTask<String, Void, String[]> {

	@Override
	protected String[] doInBackground(String... urls) {

		String[] documents = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			try {
				InputStream in = new URL(urls[i]).openStream();
				try {
					Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
					documents[i] = scanner.hasNext() ? scanner.next() : "";
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.w("NexusXmlChecker", "cannot fetch " + urls[i] + ": " + e);
			}
		}
		return documents;
	}
}
