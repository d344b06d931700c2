package app.camera.preview;

/****************************************************************************
 This interface contains no members.
 ****************************************************************************/
public interface CameraApi
{
}
