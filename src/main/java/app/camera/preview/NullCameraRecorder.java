/*
 * A CameraRecorder whose every method does nothing, so callers can use it instead of null.
 */
package app.camera.preview;

public class NullCameraRecorder implements CameraRecorder {
    @Override
    public void setRecordingListener(CameraRecordingListener listener) {}
    @Override
    public void stopRecording() {}
    @Override
    public void startRecording() {}
    @Override
    public void release() {}
}
