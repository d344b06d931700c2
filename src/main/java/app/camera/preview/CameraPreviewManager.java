/*
 * Keeps one shared instance, created on the first getInstance call, holding the single listener
 * that is told the camera preview is disabled.
 */
package app.camera.preview;

public class CameraPreviewManager
{
    public interface PreviewDisabledListener {
        public void onCameraPreviewDisabled();
    }

    public static CameraPreviewManager instance;

    public PreviewDisabledListener previewListener;

    public CameraPreviewManager() {
        previewListener = null;
    }

    public static synchronized CameraPreviewManager getInstance()
    {
        if (instance == null)
            instance = new CameraPreviewManager();

        return instance;
    }

    public void setPreviewListener(final PreviewDisabledListener previewListener) {
        this.previewListener = previewListener;
        // A non-null listener is called at once, inside this setter; passing null only clears the
        // stored listener.
        if (previewListener != null) {
            // call listener
            previewListener.onCameraPreviewDisabled();
        }
    }
}
