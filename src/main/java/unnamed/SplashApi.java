/*
 * Performs blocking HTTP GETs against a configurable base address and checks whether an answer
 * holds a list of apps. request hands the status and the whole body to a callback on the same
 * thread, so it must run off the main thread. isList then decides whether that body may replace
 * what is stored.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the more-apps server. Its address is the "moreapps.base" system property, or the
 * server's own address when that is unset.
 */
public class SplashApi
{
    /**
     * Public and mutable, so the address can be changed at run time; it is read on every request.
     */
    public static String baseUrl = System.getProperty("moreapps.base", "http://moreapps.example/");

    public interface ResponseCallback
    {
        void onResponse(int code, String response);
    }

    /**
     * GETs baseUrl + path on the calling thread and hands the code and body to the callback. When
     * the server cannot be reached the callback is not called.
     */
    public static void request(String path, ResponseCallback callback)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Status 400 and above reads the error stream. That stream can be null when there is
            // no body, and then the callback gets an empty string.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null)
            {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            callback.onResponse(code, body.toString("UTF-8"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True for a good status with a body that holds a "data" list: only such an answer replaces a
     * stored list, so an error or any other body keeps it.
     */
    public static boolean isList(int code, String body)
    {
        try
        {
            // For example, a 200 with {"data":[]} is a list, while a 200 with {"data":{}} or a 404
            // with a list is not.
            return code == HttpURLConnection.HTTP_OK && new JSONObject(body).optJSONArray("data") != null;
        }
        catch (JSONException e)
        {
            return false;
        }
    }
}
