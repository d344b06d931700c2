/*
 * Turns orientation sensor angles into a coarse device orientation stored on the recorder, and on
 * each change recomputes the recorder's frameRotation through CameraApiImpl.getPreviewRotation, so
 * later frames carry the new rotation.
 */
package app.camera.preview;

import android.content.Context;
import android.view.OrientationEventListener;

public class DeviceOrientationListener extends OrientationEventListener
{
    public final CameraRecorderImpl recorder;

    public DeviceOrientationListener( CameraRecorderImpl recorder, final Context context, final int rate )
    {
        super( context, rate );
        this.recorder = recorder;
    }

    @Override
    public void onOrientationChanged( int orientation )
    {
        final int prevDeviceOrientation = recorder.deviceOrientation;
        int curDeviceOrientation = prevDeviceOrientation;

        if ( orientation < 0 )
            return; // this is UNKNOWN -- it's not useful for us

        // snap the sensor angle to 0, 90 or 270 degrees; other angles keep the previous orientation
        if ( orientation > 345 || orientation < 15 )
            curDeviceOrientation = 0;
        else if ( orientation > 75 && orientation < 105 )
            curDeviceOrientation = 90;
        else if ( orientation > 255 && orientation < 285 )
            curDeviceOrientation = 270;

        // Only a change recomputes the rotation; the cast requires cameraApi to be a
        // CameraApiImpl.
        if ( curDeviceOrientation != prevDeviceOrientation )
        {
            recorder.deviceOrientation = curDeviceOrientation;
            // For a back camera with orientation 90, a device orientation of 270 gives (90 + 270 +
            // 360) % 360 = 0.
            recorder.frameRotation = ( ( CameraApiImpl )recorder.cameraApi ).getPreviewRotation(recorder.settings.cameraId, curDeviceOrientation);
        }
    }
}
