/*
 * One-shot TimerTask that runs on the Timer thread and moves to the UI thread to call
 * updateTimerView. That call schedules a new task while playing, which forms a chain instead of a
 * fixed-rate timer.
 */
package app.media.player;

import android.app.Activity;

import java.util.TimerTask;

public class ProgressTimerTask extends TimerTask {
    public final AudioPlayer player;

    public ProgressTimerTask(AudioPlayer player) {
        this.player = player;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        Activity activity = this.player.activity;
        // Without an activity there is no UI thread to post to, so the tick is skipped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ProgressTimerTask.this.player.updateTimerView();
            }
        });
    }
}
