/*
 * Checks a set of permissions against the activity and records the ones not granted in a static
 * list that is replaced on every check. It returns a code telling the caller what to do next.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class RuntimePermissions
{
    /**
     * The permissions of the last check that are not granted.
     */
    public static ArrayList<String> missingPermissions = new ArrayList<>();

    /**
     * 0 when all are granted, 1 when the reason for one must be shown first, 2 when they must be
     * requested.
     */
    public static int check(Activity activity, String... permissions)
    {
        missingPermissions = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                missingPermissions.add(permission);
                // One missing permission that needs an explanation is enough to make the result 1.
                // For example, with camera granted and storage missing, a rationale of true gives
                // 1 and false gives 2.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missingPermissions.isEmpty())
        {
            return 0;
        }
        return showRationale ? 1 : 2;
    }
}
