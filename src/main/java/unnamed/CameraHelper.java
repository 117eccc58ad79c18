/*
 * Turns a camera's torch on or off and reports its state. Each step first checks that the
 * supported flash modes include torch, so a camera without one is left untouched. Every call reads
 * the parameters afresh from the camera.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * The camera's torch, where it has one.
 */
public class CameraHelper
{
    private static final String TAG = "CameraHelper";

    /**
     * -1 when the camera has no torch, 1 when the torch is on, 0 when it is off.
     */
    public static int getFlashState(Camera camera)
    {
        if (!hasFlash(camera))
        {
            return -1;
        }
        // Any mode other than torch, such as on or auto, counts as off.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()) ? 1 : 0;
    }

    public static void setFlash(Camera camera, boolean on)
    {
        if (hasFlash(camera))
        {
            Camera.Parameters parameters = camera.getParameters();
            // Turning off sets FLASH_MODE_OFF rather than restoring an earlier mode, so any other
            // mode the camera had is replaced.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public static boolean hasFlash(Camera camera)
    {
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // A null list means the camera reports no flash modes at all.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * The camera keeps the parameters it had; the failure is only logged.
     */
    public static void handleParameterError(Camera camera)
    {
        Log.w(TAG, "Camera parameters could not be set; the camera keeps those it had");
    }
}
