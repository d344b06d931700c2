package app.camera.preview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.logging.AppLogger;
import androidx.appcompat.app.AppCompatActivity;

public class CameraRecorderImpl
	implements SurfaceHolder.Callback, CameraRecorder
{
	/*
	 * Implementation notes for this class:
	 * 
	 * Android's camera package requires the use of a SurfaceHolder, which is attainable from a
	 * SurfaceView.
	 * 
	 * This class registers itself as a SurfaceHolder callback to attach the camera preview to the
	 * surface when it has been created, and detach it when the surface is destroyed.
	 */
	public final Object lock = new Object();
    public Context context;
    public SurfaceView surfaceView;
    public Camera camera;
    public CameraRecordingListener recordingListener;
    public CameraSettings settings;
    public CameraApi cameraApi;
    public OrientationEventListener orientationListener;
    public boolean recording;
    public int displayRotation = 0;     // the rotation of the screen from its "natural" orientation
    public int displayOrientation = 0;     // the rotation to be set on the camera to match its orientation to the device's screen
    public int frameRotation = 0;        // the rotation to be applied on the frames captured by the camera
    public int deviceOrientation = 0; // the device's coarse orientation reported by the orientation sensor
    public int frameBufferSize;

    private void detectDefaultScreenRotation( )
    {
        AppLogger.log.verbose( "VippieCamera: detectDefaultScreenRotation()" );

        // Requires context to be an AppCompatActivity; otherwise the cast throws and the constructor's catch
        // swallows it.
        WindowManager window = ( ( AppCompatActivity )context ).getWindowManager();
        final int rotation = window.getDefaultDisplay().getRotation();

        switch ( rotation )
        {
            case Surface.ROTATION_90: displayRotation = 90; break;
            case Surface.ROTATION_180: displayRotation = 180; break;
            case Surface.ROTATION_270: displayRotation = 270; break;
            case Surface.ROTATION_0:
            default: displayRotation = 0; break;
        }

        // Example: displayRotation 90 gives 270; 0 stays 0 because of the modulo.
        frameRotation = ( 360 - displayRotation ) % 360;  // compensate the rotation
    }
	
	public CameraRecorderImpl( final SurfaceView surfaceView,
                               final CameraApi cameraApi,
							   final CameraSettings settings )
	{
        this.surfaceView = surfaceView;
		this.context = surfaceView.getContext();
		this.settings = settings;
        this.cameraApi = cameraApi;

		// register ourselves as a callback of this SurfaceView. When released,
		// forget self.
		SurfaceHolder holder = surfaceView.getHolder();
		// Registered before the camera is opened; surfaceCreated does nothing while camera is
		// still null.
		holder.addCallback( this );

		// Any failure, including Camera.open, is logged and leaves camera null; startRecording
		// then only logs an error.
		try
		{	    
		    AppLogger.log.verbose( "VippieCamera: open()" );
		    
			detectDefaultScreenRotation();

            // setup the listener for detecting the rotation of the device
            // and changing the frame rotation in accordance with this
            orientationListener = new DeviceOrientationListener( this, context, SensorManager.SENSOR_DELAY_NORMAL );
            // Without a usable sensor, deviceOrientation stays 0.
            if ( orientationListener.canDetectOrientation() == true )
                orientationListener.enable();

            // determine the ID of the camera to use: the first front facing camera if requested,
            // the first camera otherwise
            int newCameraId = 0;
            // Falls back to camera 0 when no front camera exists or none was requested.
            if ( settings.frontFacing == true )
            {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numberOfCameras = Camera.getNumberOfCameras();
                for ( int i = 0; i < numberOfCameras; i++ )
                {
                    Camera.getCameraInfo( i, cameraInfo );
                    if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
                    {
                        newCameraId = i;
                        break;
                    }
                }
            }
            // Overwrites the caller's CameraSettings, so any cameraId passed in is replaced by the
            // chosen one.
            if ( newCameraId != settings.cameraId ) // change the configuration to reflect the new camera
                settings.cameraId = newCameraId;

            // open the selected camera
			camera = Camera.open( settings.cameraId );
		}
		catch ( Exception ex )
		{
			AppLogger.log.error( ex );
		}
	}

	@Override
	public void setRecordingListener( final CameraRecordingListener listener )
	{
		synchronized ( lock )
		{
		    AppLogger.log.verbose( "VippieCamera: setVippieCameraListener(): " + listener );
			this.recordingListener = listener;
		}
	}

	@Override
	public void stopRecording()
	{
		boolean isRunning = false;

		try
		{
		    synchronized ( lock )
			{
			    AppLogger.log.verbose( "VippieCamera: stopRecording(), started: " + recording );

				isRunning = recording;

				// Nothing happens if the preview is not running, so repeated calls are harmless.
				if ( isRunning )
				{
					camera.stopPreview();

					camera.setErrorCallback( null );
					camera.setPreviewCallback( null );
					camera.setPreviewCallbackWithBuffer( null );
					
					recording = false;

					// recording is cleared first, so a listener calling stopRecording again does
					// nothing.
					recordingListener.onCameraRecordingStopped( this );
				}
			}
		}
		catch ( Exception ex )
		{
		}
	}

	@Override
	public void startRecording()
	{
	    synchronized ( lock )
		{		
	        AppLogger.log.verbose( "VippieCamera: startRecording(), started: " + recording );

			// Calling while already recording does nothing.
			if ( recording == false )
			{
                CameraApiImpl apiImpl = ( CameraApiImpl )cameraApi;

				try
				{
					// apply camera parameters
				    apiImpl.applyParameters( camera, settings );

					// we need to compute the rotation we're going to set to the camera
					int rotation = ( ( Activity )context ).getWindowManager().getDefaultDisplay().getRotation();
					displayOrientation = apiImpl.getDisplayOrientation( settings.cameraId, rotation );

                    // we need to know the rotation to be applied on the frames captured by the camera
                    frameRotation = apiImpl.getPreviewRotation(settings.cameraId, deviceOrientation);

					camera.setDisplayOrientation( displayOrientation );

					// try to avoid extra allocations on the heap by letting the camera reuse buffers
					frameBufferSize = settings.width * settings.height * 12 / 8;
					// With three buffers the camera can fill one while others are in use; with
					// none free, frames are dropped.
					camera.addCallbackBuffer( new byte [ frameBufferSize ] );
					camera.addCallbackBuffer( new byte [ frameBufferSize ] );
					camera.addCallbackBuffer( new byte [ frameBufferSize ] );
					camera.setPreviewCallbackWithBuffer( new Camera.PreviewCallback()
					{
						@Override
						public void onPreviewFrame( byte[] data, Camera camera )
						{
							// Frames arriving after stop are not delivered, but their buffer is
							// still returned below.
							if ( recording == true )
							{
								try
								{
									recordingListener.onCapturedFrame( CameraRecorderImpl.this,
																	   data,
																	   settings.width,
																	   settings.height,
                                                                       frameRotation );
								}
								catch ( Exception e )
								{
									AppLogger.log.error( e );
								}
							}

							// Every buffer is returned, even after a listener exception, or the
							// queue runs dry and frames stop arriving.
							CameraRecorderImpl.this.camera.addCallbackBuffer( data );
						}
					} );

					// Attached here as well, since surfaceCreated skips this while camera is null.
					camera.setPreviewDisplay( surfaceView.getHolder() );
					camera.startPreview();

					// Set only after startPreview succeeds; a failure above leaves recording
					// false, so a later call tries again.
					recording = true;

					recordingListener.onCameraRecordingStarted( this );
				}
				catch ( Exception ex )
				{
					AppLogger.log.error( ex );
				}
			}
		}
	}

	/**
	 * Stops the recording and releases the orientation listener, the surface callback and the camera.
	 * The instance must not be used afterwards.
	 */
	@Override
	public void release()
	{
		AppLogger.log.verbose( "VippieCamera: release()" );

		// make sure to always stop the recording before doing other operations
		stopRecording();

		if ( orientationListener != null )
		{
			orientationListener.disable();
			orientationListener = null;
		}

		// remove ourselves from the list of callbacks and release the underlying
		// Camera object
		surfaceView.getHolder().removeCallback( this );
		surfaceView = null;

		if ( camera != null )
		{
			camera.release();
			camera = null;
		}

		recordingListener = null;
	}

	@Override
	public synchronized void surfaceChanged( SurfaceHolder holder, int format,
			int width, int height )
	{
	    AppLogger.log.verbose( "VippieCamera: surfaceChanged ignored: " + format + ": " + width + "x" + height );
	}
	
	@Override
	public synchronized void surfaceCreated( SurfaceHolder holder )
	{
	    AppLogger.log.verbose( "VippieCamera: surfaceCreated" );
	    
		if ( camera != null )
		{
			try
			{
				camera.setPreviewDisplay( holder );
			}
			catch ( Exception ex )
			{
			}				
		}
	}

	@Override
	public synchronized void surfaceDestroyed( SurfaceHolder holder )
	{
	    AppLogger.log.verbose( "VippieCamera: surfaceDestroyed" );
	    
		if ( camera == null )
			return;	    

		try
		{
			// Try to detach the camera from the preview.
			camera.setPreviewDisplay( null );
		}
		catch ( Exception ex )
		{
		    
		}		
	}
}
