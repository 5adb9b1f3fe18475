package com.lanravo.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the text of a URL (a JSON document) off the main thread, then hands it to the listener
 * on the main thread. A failed request hands over an empty text.
 */
public class RetrieveData extends AsyncTask<String, Void, String> {

    public interface JsonGetterListener {
        void onJsonStringRetrieved(String json);
    }

    private JsonGetterListener mListener;

    public void setListener(JsonGetterListener aListener) {
        mListener = aListener;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestProperty("Accept", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return json.toString();
        } catch (IOException e) {
            Timber.e(e, "Could not retrieve %s", urls[0]);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String json) {
        if (mListener != null) {
            mListener.onJsonStringRetrieved(json);
        }
    }
}
