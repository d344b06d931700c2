package app.camera.preview;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;

/**
 * tabletFix is read once at construction; the flip fix setting is read again on every rotation
 * call.
 */
public class CameraApiImpl
	implements CameraApi
{
	// when set, the rotation of the front camera frames is turned by another 180 degrees
	public boolean tabletFix;

	public CameraApiImpl()
	{
		SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
		boolean tabletFixEnabled = false;
		try
		{
			// A missing key or unreadable value throws, is swallowed, and leaves tabletFix false.
			tabletFixEnabled = settingsManager.settingsStore.settings.get( "settings_key_video_tablet_fix" ).getBoolean();
		}
		catch ( Exception ex )
		{
		}
	    tabletFix = tabletFixEnabled;

		AppLogger.log.info( "VippieCameraApiL9: isTablet: " + tabletFix );
	}	
	
	/**
	 * appRotation is in degrees (0, 90 or 270 from the orientation listener), unlike the Surface
	 * constant taken by getDisplayOrientation.
	 */
	public int getPreviewRotation( int cameraId, int appRotation )
	{
		// here, we need to compute the rotation that needs to be applied to the frames captured by the
		// camera so that it matches its vertical "non-rotated" orientation.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo( cameraId, cameraInfo );

		int result;

		if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
		{
			result = ( cameraInfo.orientation - appRotation );
			if ( tabletFix == true )
				result -= 180;
			// A negative remainder is wrapped into 0..359: orientation 90, appRotation
			// 180 gives -90, then 270.
			result = ( ( result % 360 ) + 360 ) % 360;
		    boolean cheapVideoPreviewFlipFix = SettingsManagerImpl.getInstance().isVideoPreviewFlipFixEnabled();
			if ( cheapVideoPreviewFlipFix )
				result = ( result - 180 ) % 360;
		}
		else
			result = ( cameraInfo.orientation + appRotation + 360 ) % 360;

		return result;
	}

	/**
	 * Returns sample when set is null or no entry has the same frontFacing. An entry at or above
	 * the sample height beats any below it; among those above, the smaller excess wins, among
	 * those below, the taller. Ties fall to width, then frame rate.
	 */
	public CameraSettings findBestSettings( List<CameraSettings> set, CameraSettings sample )
	{
		// the closest camera settings to what we're using is the one with the least
		// difference between the "desired" and "actual" values.

		if ( set == null )
			return sample;

        // -1 means no entry has been picked yet; the zero best values let the first qualifying
        // entry win.
        int bestId = -1;
        int bestWidth = 0;
        int bestHeight = 0;
        int bestFrameRate = 0;
        int size = set.size();
        for ( int i=0; i<size; i++ )
        {
            final CameraSettings current = set.get( i );

            if ( current.frontFacing != sample.frontFacing )
                continue;

            int widthDiff = current.width - sample.width;
            int heightDiff = current.height - sample.height;
            int frameRateDiff = current.frameRate - sample.frameRate;
            int bestWidthDiff = bestWidth - sample.width;
            int bestHeightDiff = bestHeight - sample.height;
            int bestFrameRateDiff = bestFrameRate - sample.frameRate;

            // height always takes priority over width if the height is different
            if ( !( ( heightDiff >= 0 && heightDiff <= Math.abs( bestHeightDiff ) ) ||
                    ( bestHeightDiff < 0 && heightDiff >= bestHeightDiff ) ) )
                continue;

            if ( heightDiff == bestHeightDiff )
            {
                // same height, the width decides
                if ( !( ( widthDiff >= 0 && widthDiff <= Math.abs( bestWidthDiff ) ) ||
                        ( bestWidthDiff < 0 && widthDiff >= bestWidthDiff ) ) )
                    continue;

                if ( widthDiff == bestWidthDiff )
                {
                    // same height + same width, the framerate decides
                    if ( !( ( frameRateDiff >= 0 && frameRateDiff <= bestFrameRateDiff ) ||
                            ( bestFrameRateDiff < 0 && frameRateDiff >= bestFrameRateDiff ) ) )
                        continue;

                    if ( bestFrameRateDiff == frameRateDiff || bestFrameRateDiff >= 0 )
                    {
                        // only the sample's own size with at least its framerate is taken here,
                        // and the best values are left unchanged
                        if ( current.height != sample.height ||
                             current.width != sample.width ||
                             current.frameRate < sample.frameRate )
                            continue;

                        bestId = i;
                        continue;
                    }
                }
            }

            bestId = i;
            bestWidth = current.width;
            bestHeight = current.height;
            bestFrameRate = current.frameRate;
        }

		if ( bestId >= 0 )
			sample = set.get( bestId );

		return sample;
	}

	/**
	 * angle is a Surface.ROTATION_* constant, not degrees; any other value counts as 0.
	 */
	public int getDisplayOrientation( int cameraId, int angle )
	{
		// this is the rotation to set on the camera so that its preview matches the screen rotation.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo( cameraId, cameraInfo );

		int degrees = 0;

		switch ( angle )
		{
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}

		int result;

		// Example: front orientation 270 with ROTATION_0 gives 270, mirrored to 90.
		if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
		{
		    boolean cheapVideoPreviewFlipFix = SettingsManagerImpl.getInstance().isVideoPreviewFlipFixEnabled();
			if (cheapVideoPreviewFlipFix)
				degrees += 180;
			result = ( cameraInfo.orientation + degrees ) % 360;
			// compensate the mirror
			result = ( 360 - result ) % 360;
		}
		else
		{
			// Example: orientation 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
			result = ( cameraInfo.orientation - degrees + 360 ) % 360;
		}

		return result;
	}	

	public void applyParameters( Camera camera, CameraSettings settings )
	{
		Camera.Parameters params = camera.getParameters();

		// NV21 matches the 12-bit buffer size used by the recorder and the format promised to the
		// listener.
		params.setPreviewFormat( ImageFormat.NV21 );
		params.setPreviewSize( settings.width, settings.height );
		
		params.setPreviewFrameRate( settings.frameRate );

		// Throws a RuntimeException if the device rejects the size or rate; startRecording
		// catches and logs it.
		camera.setParameters( params );
	}
}
