package app.camera.core;

/****************************************************************************
 This interface contains no members.
 ****************************************************************************/
public interface CameraMarker
{
}
