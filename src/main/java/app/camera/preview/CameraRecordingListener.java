package app.camera.preview;

/****************************************************************************
 A listener for the events and the frame data delivered by a CameraRecorder.
 ****************************************************************************/
public interface CameraRecordingListener
{
    /***
     * This function is called when the Camera instance has started the preview stream.
     * @param rec the CameraRecorder instance the event comes from.
     */
	public void onCameraRecordingStarted( final CameraRecorder rec );
    
    /***
     * This function is called when the Camera instance has stopped the preview stream.
     * @param rec the CameraRecorder instance the event comes from.
     */
    public void onCameraRecordingStopped( final CameraRecorder rec );
    
    /***
     * This function is called when raw frame data is ready to be delivered.
     * @param rec the CameraRecorder instance the data comes from.
     * @param data the raw frame data buffer in YUV420SP (a.k.a. NV21) format. 
     * @param cameraWidth the input data frame width as configured on the camera.
     * @param cameraHeight the input data frame height as configured on the camera.
     * @param frameRotation the rotation to be applied on the frame.
     */
    public void onCapturedFrame( final CameraRecorder rec,
                                 final byte[] data,
                                 final int cameraWidth,
                                 final int cameraHeight,
                                 final int frameRotation );

}
