/*
 * Runs one server request off the main thread. The app name passed to execute is URL-encoded into
 * the query of the launch path, which also carries this app's code, and the answer is only
 * printed.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reports this app's first launch, under the app's name, to the more-apps server.
 */
public class FirstLaunchTask extends AsyncTask<String, Void, Void>
{
    public FirstLaunchTask(Context context)
    {
    }

    @Override
    protected Void doInBackground(String... appName)
    {
        try
        {
            // Needs at least one argument to execute; only the first one is sent.
            SplashApi.request("launch_41/" + AppUtils.appCode + "?name=" + URLEncoder.encode(appName[0], "UTF-8"), new SplashApi.ResponseCallback()
            {
                @Override
                public void onResponse(int code, String response)
                {
                    System.out.println("First launch report answered: " + code);
                }
            });
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
