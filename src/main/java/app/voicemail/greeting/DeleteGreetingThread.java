/*
 * Deletes the voicemail greeting with an HTTP request on its own thread. It then reports DELETE_OK
 * or DELETE_ERROR to the GreetingManager.
 */
package app.voicemail.greeting;

import app.http.DeleteFastPostHttp;
import app.http.FastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;
import unique.packagename.voicemail.greeting.GreetingManager;

public class DeleteGreetingThread extends Thread {
    public final GreetingManager manager;

    public DeleteGreetingThread(GreetingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Starts as an empty response with status 0, so a request that throws is reported as
        // DELETE_ERROR.
        FastPostHttp.FullResponse response = new FastPostHttp.FullResponse("", "", "", 0);
        try {
            response = new DeleteFastPostHttp().execute(null, null, VippieApplication.getAppState().buildUrl("/voicemail/greeting"), null);
        } catch (Exception e) {
            AppLogger.log.debug("GreetingManager error delete  ", e);
        }
        // Only status 200 counts as success.
        if (response.statusCode == 200) {
            this.manager.notifyStatus(GreetingManager.Status.DELETE_OK);
        } else {
            this.manager.notifyStatus(GreetingManager.Status.DELETE_ERROR);
        }
    }
}
