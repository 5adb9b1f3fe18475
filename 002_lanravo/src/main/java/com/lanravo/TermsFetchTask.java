/*
 * Downloads the terms-of-service text on a background thread and hands it to a TermsCallback
 * linked to the terms dialog activity. The constructor prepares the URI and the HTTP client.
 * doInBackground reads the whole response body, and onPostExecute picks success or failure from
 * the HTTP status recorded during the request. The callback writes the result text into the
 * activity and then clears its loading flag.
 */
package com.lanravo;

import android.os.AsyncTask;

import com.lanravo.android.client.ui.TermsOfServiceDialogActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * TermsFetchTask is used to fetch the terms from the server on a separate thread.
 */
public final class TermsFetchTask
        extends
            AsyncTask<Void, Void, String>
{
    private TermsCallback callback;
    private URI uri;
    private HttpClient client;
    /**
     * Set on the background thread and read in onPostExecute; it stays 0 when the request never
     * returns a response.
     */
    private int statusCode;

    public TermsFetchTask(String url, TermsCallback callback)
    {
        this.callback = callback;

        client = GcmHelper.getHttpClient();

        try
        {
            // A malformed URL is ignored here and leaves uri null.
            uri = new URI(url);
        }
        catch (Exception e)
        {
            // Do nothing
        }
    }

    private String fetchBody()
    {
        try
        {
            HttpGet request = new HttpGet(uri);
            HttpResponse response = client.execute(request);
            // Recorded before the body is read, so a non-200 response still has its body read and
            // returned.
            statusCode = response.getStatusLine().getStatusCode();

            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer buffer = new StringBuffer("");

            String line = null;
            // readLine drops line breaks, so "a\nb" is returned as "ab"; this is enough for HTML
            // text.
            while ((line = reader.readLine()) != null)
            {
                buffer.append(line);
            }
            reader.close();
            in.close();
            return buffer.toString();
        }
        catch (IOException ex)
        {
            // The exception message stands in for the body, and the status code decides how it is
            // used.
            return ex.getMessage();
        }
    }

    @Override
    protected String doInBackground(Void... params)
    {
        return fetchBody();
    }

    @Override
    protected void onPostExecute(String responseText)
    {
        // A cancelled task or a null callback drops the result.
        if (callback != null && !this.isCancelled())
        {
            // Only status 200 counts as success, so a failed request (status 0) ends in
            // onTermsFailed.
            if (statusCode == HttpStatus.SC_OK)
            {
                callback.onTermsLoaded(responseText);
            }
            else
            {
                callback.onTermsFailed();
            }
        }
    }

    public static class TermsCallback
    {
        /**
         * The activity is held until the task finishes, and both callbacks write into it.
         */
        public final TermsOfServiceDialogActivity activity;

        public TermsCallback(TermsOfServiceDialogActivity activity)
        {
            this.activity = activity;
        }

        public void onTermsLoaded(String termsHtml)
        {
            activity.termsHtml = termsHtml;
            activity.clearLoadingFlag();
        }

        public void onTermsFailed()
        {
            // On failure the dialog shows this text in place of the terms.
            activity.termsHtml = "Could not load terms of service. Please try again.";
            activity.clearLoadingFlag();
        }
    }

}
