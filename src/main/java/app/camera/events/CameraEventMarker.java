package app.camera.events;

/****************************************************************************
 This interface contains no members.
 ****************************************************************************/
public interface CameraEventMarker
{
}
