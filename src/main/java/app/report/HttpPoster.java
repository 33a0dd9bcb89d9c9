/*
 * Sends one HTTP POST and returns the response body as text. postRequest configures an
 * HttpURLConnection, writes the content as UTF-8 when it is non-empty, and reads the body line by
 * line only when the status is 200. Streams and the connection are released in a finally block
 * whatever happened. Failures during the request are printed and leave the result as the empty
 * string; null comes back only when the outer handler catches something.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.monitor.ExceptionReporter;

/**
 * Handles HTTP request POST
 */
public class HttpPoster {

    /**
     * post a request with string content; returns the response body,
     * or an empty string when the request fails or the status is not 200
     */
    public static String postRequest(Context context, String url, String content) {
        try {
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            DataOutputStream out = null;
            BufferedReader reader = null;
            // The empty string stays as the result for a non-200 status and for any failure caught
            // by the inner handler.
            String result = "";
            try {
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestProperty("accept", "*/*");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // 5 * 1000 gives 5000 ms, both for establishing the connection and for each wait
                // on a read.
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setUseCaches(false);
                urlConnection.addRequestProperty("Accept-Charset", "UTF-8");

                // Writing a body opens the connection through getOutputStream; with no body,
                // connect is called directly before the status is queried.
                if (!TextUtils.isEmpty(content)) {
                    out = new DataOutputStream(new BufferedOutputStream(urlConnection.getOutputStream()));
                    out.write(content.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                    // The field is cleared after closing so the finally block does not close the
                    // same stream a second time.
                    out = null;
                } else {
                    urlConnection.connect();
                }

                // Only status 200 reads a body, so redirects, errors and other 2xx codes all
                // return the empty string.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = urlConnection.getInputStream();
                    StringBuilder resultBuffer = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    // readLine drops line terminators, so "\n" is appended back to every line: a
                    // body "a\r\nb" comes back as "a\nb\n".
                    while ((line = reader.readLine()) != null) {
                        resultBuffer.append(line).append("\n");
                    }
                    result = resultBuffer.toString();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // These closes run even if the request failed partway; an error here is printed
                // and does not prevent the disconnect below.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // disconnect sits outside the close handler, so an exception thrown while closing
                // a stream cannot skip it.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
