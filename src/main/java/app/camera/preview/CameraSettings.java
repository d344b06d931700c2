/*
 * A plain mutable holder for one camera configuration; findBestSettings matches entries by
 * frontFacing, height, width and frameRate, and CameraRecorderImpl may overwrite cameraId when it
 * picks a camera.
 */
package app.camera.preview;

public class CameraSettings
{
    public int cameraId;
    public boolean frontFacing;
    public int width;
    public int height;
    public int frameRate;
    public int bitrate;

    public CameraSettings( int cameraId,
                           boolean frontFacing,
                           int width,
                           int height,
                           int frameRate,
                           int bitrate )
    {
        this.cameraId = cameraId;
        this.frontFacing = frontFacing;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }
}
