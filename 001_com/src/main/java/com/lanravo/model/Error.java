/*
 * Extracts the first error object from an API error body holding a JSON array, using the shared
 * Gson instance.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.util.Timber;

import java.io.InputStreamReader;

import okhttp3.Response;

/** Used to parse API responses that return errors. */
public class Error {

	public static Error fromResponse(Response response) {
		Error error = null;
		try
		{
			// peekBody reads a copy, so the response body stays readable. A failure is logged and
			// returns null, as does an empty array.
			Error[] err = Lanravo.GSON.fromJson(new InputStreamReader(response.peekBody(Long.MAX_VALUE).byteStream()), Error[].class);
			if ((err != null) && (err.length > 0))
			{
			 	error = err[0];
			}
		}
		catch (Exception e)
		{
			Timber.e("Error reading response", e);
		}
		return error;
	}

	public String name;
	public String message;
	public String param;

}
