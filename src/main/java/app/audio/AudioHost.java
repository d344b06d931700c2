/*
 * Implements AudioProvider by holding two empty anonymous instances of the camera marker types,
 * built in the constructor; getEngine returns the secondary one while holding the instance lock.
 */
package app.audio;

import android.content.Context;

import java.util.Objects;

import app.camera.events.CameraEventMarker;
import app.camera.core.CameraMarker;

public class AudioHost implements AudioProvider {
    public CameraMarker primary;
    public CameraEventMarker secondary;

    public AudioHost(Context context){
        primary = new CameraMarker() {
        };
        secondary = new CameraEventMarker(){
        };
        Objects.requireNonNull(primary);
        Objects.requireNonNull(secondary);
    }

    public synchronized CameraEventMarker getEngine() {
        return secondary;
    }
}
