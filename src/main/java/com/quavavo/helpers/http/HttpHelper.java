/*
 * Fetches a URL over HttpURLConnection and returns the response body, either as text or as raw
 * bytes. Both methods work the same way: they open the connection, apply the same connect and read
 * timeouts, read the stream through a helper, and disconnect in finally. Failures are printed and
 * come back as a null result, never as an exception.
 */
package com.quavavo.helpers.http;

import com.quavavo.utils.FileUtils;
import com.quavavo.utils.Log;
import com.quavavo.utils.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class HttpHelper {

    /**
     * 90000 ms is 90 seconds, both for opening the connection and for each wait between reads.
     */
    private static final int CONNECTION_TIMEOUT_TIME = 90000;
    private static final int READ_TIMEOUT_TIME = 90000;

    private static Date may15Date;

    public static String getResponseString(String url) {

        Log.d("Sending HTTP request ***");
        String resultString = null;
        HttpURLConnection urlConnection = null;

        try {

            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_TIME);
            urlConnection.setReadTimeout(READ_TIMEOUT_TIME);

            Log.d(url);

            // An error status makes getInputStream throw an IOException, so the caller gets null
            // here just as it would for a network failure.
            InputStream inputStream = urlConnection.getInputStream();
            if (null != inputStream) {
                resultString = Strings.InputStreamToString(inputStream);
                Log.d(resultString);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // urlConnection is still null only if URL parsing or openConnection threw; otherwise
            // it is disconnected on success and failure alike.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // A null result means a malformed URL, an I/O failure, or no stream.
        return resultString;
    }

    public static byte[] getResponseByteArray(String url) {

        Log.d("Sending HTTP request ***");
        byte[] resultByteArray = null;
        HttpURLConnection urlConnection = null;

        try {

            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_TIME);
            urlConnection.setReadTimeout(READ_TIMEOUT_TIME);

            Log.d(url);

            // This follows the string variant, but the body stays as bytes and is not logged.
            InputStream inputStream = urlConnection.getInputStream();
            if (null != inputStream) {
                resultByteArray = FileUtils.inputStreamToByteArray(inputStream);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return resultByteArray;
    }
}
