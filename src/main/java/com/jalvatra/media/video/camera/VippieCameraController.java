/*
 * Collects every camera's supported preview sizes and frame rates once at construction, then
 * drives a single CameraRecorder whose start and stop always run on one background thread, in the
 * order they were queued. startCapture picks the closest supported settings, registers this
 * controller as the preview listener and queues a stop, so a later onCameraPreviewProvided starts
 * a recorder on the given surface with those settings. switchCamera re-runs the same search with
 * the opposite facing. Frames reach native code only when a native capturer handle was given.
 * release must be the last call, because it nulls the executor that stopCapture and switchCamera
 * use.
 */
package com.jalvatra.media.video.camera;

import android.hardware.Camera;
import android.view.SurfaceView;

import app.camera.preview.CameraApi;
import app.camera.preview.CameraApiImpl;
import app.camera.preview.CameraPreviewManager;
import app.camera.preview.CameraRecorder;
import app.camera.preview.CameraRecorderImpl;
import app.camera.preview.CameraRecordingListener;
import app.camera.preview.CameraSettings;
import app.camera.preview.NullCameraRecorder;

import app.logging.AppLogger;
import app.util.StringHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VippieCameraController implements CameraRecordingListener, CameraPreviewManager.PreviewDisabledListener {

    private CameraApi mVippieCameraUtils;
    private CameraRecorder mVippieCamera;
    /**
     * The supported settings the next recorder is built with, picked by findBestSettings from
     * mCameraCapabilities.
     */
    private CameraSettings mLastRequestedCapability;
    /**
     * The caller's own request, kept so switchCamera can flip its facing and search again.
     */
    private CameraSettings mRequestedSettings;
    private List<CameraSettings> mCameraCapabilities;
    private ExecutorService mExecutor;
    private boolean mHasNativeCapturer = false;
    /**
     * Opaque handle passed unchanged to ProvideCameraFrame; it is only read when
     * mHasNativeCapturer is true.
     */
    private long mNativeCapturer;

    /**
     * VippieCameraController handles all camera related work
     */
    public VippieCameraController() {
        init();
    }

    /**
     * VippieCameraController handles all camera related work
     */
    public VippieCameraController(long nativeCapturer) {
        AppLogger.log.verbose(StringHelpers.concatLong("VippieCameraController(): nativeCapturer:", nativeCapturer));
        mNativeCapturer = nativeCapturer;
        mHasNativeCapturer = true;
        init();
    }

    /**
     * Runs on the executor; the null check makes repeated stops harmless, and clearing the field
     * lets handleStartCamera build a new recorder.
     */
    private void handleStopCamera() {
        if (mVippieCamera != null) {
            mVippieCamera.stopRecording();
            mVippieCamera.release();
            mVippieCamera = null;
        }
    }

    private void init() {
        AppLogger.log.verbose("VippieCameraController(): init()");

        mVippieCameraUtils = new CameraApiImpl();
        // Default request (camera id -1, front-facing, 352x288 at 10 fps, 270 as last argument),
        // used if startCapture is never called.
        mLastRequestedCapability = new CameraSettings(-1, true, 352, 288, 10, 270);
        mRequestedSettings = mLastRequestedCapability;

        // Collect every supported preview size and frame rate of every camera
        List<CameraSettings> capabilities = new ArrayList<>();
        try {
            // Each camera is opened only to read its parameters and is released at once; an
            // exception on any camera ends the loop but keeps the entries already gathered.
            for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                boolean frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                Camera camera = Camera.open(cameraId);
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                if (previewSizes != null) {
                    List<CameraSettings> sizeSettings = new ArrayList<>();
                    for (Camera.Size size : previewSizes) {
                        // Every size gets a frame rate of 10 and the camera's orientation as the
                        // last argument.
                        sizeSettings.add(new CameraSettings(cameraId, frontFacing, size.width, size.height, 10, info.orientation));
                    }
                    List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
                    if (frameRates != null) {
                        // Cross product of sizes and rates: 3 sizes and 2 rates give 6 entries,
                        // each taking its last argument from the size entry built above.
                        for (CameraSettings sizeSetting : sizeSettings) {
                            for (Integer frameRate : frameRates) {
                                capabilities.add(new CameraSettings(cameraId, frontFacing, sizeSetting.width,
                                        sizeSetting.height, frameRate.intValue(), sizeSetting.bitrate));
                            }
                        }
                    } else {
                        // Without a frame-rate list the size entries keep their rate of 10.
                        capabilities.addAll(sizeSettings);
                    }
                }
                camera.release();
            }
        } catch (Exception e) {
            // Keep the capabilities collected so far
        }
        mCameraCapabilities = capabilities;
        // One thread, so queued start and stop tasks never overlap and run in submission order.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    private native void ProvideCameraFrame(byte[] data, int length, int width, int height, int rotation, long ptr);

    /**
     * Does nothing while a recorder exists; with no cameras a NullCameraRecorder is used so the
     * listener and start calls still go through.
     */
    public void handleStartCamera(SurfaceView preview) {
        if (mVippieCamera == null) {
            if (Camera.getNumberOfCameras() > 0) {
                // The cast holds because init always creates a CameraApiImpl.
                mVippieCamera = new CameraRecorderImpl(preview, (CameraApiImpl) mVippieCameraUtils, mLastRequestedCapability);
            } else {
                mVippieCamera = new NullCameraRecorder();
            }
            mVippieCamera.setRecordingListener(this);
            mVippieCamera.startRecording();
        }
    }

    /**
     * Checks if camera switch is possible
     * 
     * @return true if more than one camera is available, false otherwise
     */
    public synchronized boolean isCameraSwitchAvailable() {
        AppLogger.log.verbose("VippieCameraController(): isCameraSwitchAvailable: " + (Camera.getNumberOfCameras() > 1));
        return Camera.getNumberOfCameras() > 1;
    }

    @Override
    public void onCameraRecordingStarted(CameraRecorder cameraRecorder) {
        // Empty
    }

    @Override
    public void onCameraRecordingStopped(CameraRecorder cameraRecorder) {
        // Empty
    }

    @Override
    public void onCameraPreviewDisabled() {
        AppLogger.log.verbose("VippieCameraController(): onCameraPreviewDisabled()");
        // Queued rather than run directly, so it happens after any start still pending.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleStopCamera();
            }
        });
    }

    public void onCameraPreviewProvided(final SurfaceView preview) {
        AppLogger.log.verbose("VippieCameraController: onCameraPreviewProvided() preview: " + preview);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleStartCamera(preview);
            }
        });
    }

    @Override
    public void onCapturedFrame(CameraRecorder cameraRecorder, byte[] data, int width, int height, int viewangle) {
        // Without a native capturer, frames are dropped.
        if (mHasNativeCapturer) {
            ProvideCameraFrame(data, data.length, width, height, viewangle, mNativeCapturer);
        }
    }

    /**
     * Releases Camera resources
     */
    public synchronized void release() {
        AppLogger.log.verbose("VippieCameraController(): release()");

        // The stop is queued before shutdown, and shutdown still runs tasks that are already
        // queued.
        stopCapture();
        CameraPreviewManager.getInstance().setPreviewListener(null);

        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }

        mVippieCameraUtils = null;
        mLastRequestedCapability = null;
    }

    /**
     * Starts camera capture
     * 
     * @param isFrontFacing
     *            use the front facing camera
     * @param width
     *            set video width
     * @param height
     *            set video height
     * @param framerate
     *            set video frame rate
     */
    public synchronized void startCapture(boolean isFrontFacing, int width, int height, int framerate) {
        AppLogger.log.verbose("VippieCameraController(): startCapture() useFront: " + isFrontFacing + " width: " + width + " height: " + height + " fps: " + framerate);
        // -1 for camera id and last argument; findBestSettings chooses concrete values from the
        // collected list.
        CameraSettings settings = new CameraSettings(-1, isFrontFacing, width, height, framerate, -1);
        mRequestedSettings = settings;
        mLastRequestedCapability = ((CameraApiImpl) mVippieCameraUtils).findBestSettings(mCameraCapabilities, settings);
        CameraPreviewManager.getInstance().previewListener = this;
        // Stops any running recorder so the next provided preview starts one with the new
        // settings.
        onCameraPreviewDisabled();
    }

    /**
     * Stops camera capture
     */
    public synchronized void stopCapture() {
        AppLogger.log.verbose("VippieCameraController(): stopCapture()");
        CameraPreviewManager.getInstance().setPreviewListener(null);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleStopCamera();
            }
        });
    }

    /**
     * Switches camera (from front facing to back facing and vice versa). A
     * failure of one of the operations is ignored.
     */
    public synchronized void switchCamera() {
        AppLogger.log.verbose("VippieCameraController(): switchCamera()");

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleStopCamera();
                    // Sets the other facing on the stored request, then searches again for the
                    // closest supported entry with that facing.
                    synchronized (VippieCameraController.this) {
                        // The flip starts from the facing actually in use, not the one requested:
                        // if the back camera was chosen, the request becomes front-facing.
                        mRequestedSettings.frontFacing = !mLastRequestedCapability.frontFacing;
                        mLastRequestedCapability = ((CameraApiImpl) mVippieCameraUtils).findBestSettings(mCameraCapabilities, mRequestedSettings);
                    }
                    // Registers this controller as the preview listener again after the stop.
                    CameraPreviewManager.getInstance().setPreviewListener(VippieCameraController.this);
                } catch (Exception e) {
                }
            }
        });

    }
}
