package com.solrevan.android.loveguru;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

/*
 * Simple class for helper methods used to deal with text/responses from API calls
 */
public class TextHelper {

	// Get the text from an Inputstream object
	// Params:
	//  InputStream is - the InputStream object to retrieve text from
	public static String GetText(InputStream is){
		// Any read error leaves result as an empty string, so callers cannot tell a failure apart
		// from an empty body.
		String result = "";

		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, including the last one, ends with "\n", whatever line ending the
				// source used. The reader decodes bytes with the platform default charset.
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (Exception e) {
		} finally {
			// The stream is always closed here, even after a read error, and any failure while
			// closing is ignored.
			try{is.close();}catch(Exception e){}
		}
		return result;
	}

	// Get the text from an HttpResponse object.
	// Simple wrapper around getting text from an InputStream
	// Params:
	//  HttpResponse result - the response object from which the text should be derived
	public static String GetText(HttpResponse result){
		String res = "";
		try {
			// If the entity is null, the resulting NullPointerException is caught and "" is
			// returned.
			InputStream is = result.getEntity().getContent();
			res = GetText(is);			
		} catch (Exception e) {
		}
		return res;
	}
	
}
