/*
 * Runnable posted to the UI thread by startPlayback (visible true) and stopTimer (visible false).
 * run only checks that the player reference is non-null.
 */
package app.media.player;

import java.util.Objects;

public class UiUpdateTask implements Runnable {
    public final AudioPlayer player;
    public final boolean visible;

    public UiUpdateTask(AudioPlayer player, boolean visible) {
        this.player = player;
        this.visible = visible;
    }

    @Override // java.lang.Runnable
    public void run() {
        Objects.requireNonNull(this.player);
    }
}
