package app.camera.preview;

/**
 * CameraRecorderImpl calls the listener on start and stop without a null check, so set it before
 * startRecording.
 */
public interface CameraRecorder
{
    /***
     * Set the listener that receives the recording events and the captured frames.
     * @param listener the callback listener
     */
	void setRecordingListener( CameraRecordingListener listener );

	/***
     * Stop the recording.
     */
    void stopRecording();

    /***
     * Start the preview and deliver the captured frames to the listener.
     */
    void startRecording();

    /***
     * Release the CameraRecorder instance and don't use it afterwards.
     */
    public void release();
}
