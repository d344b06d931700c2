/*
 * Starts searches and runs avatar downloads for their results on a dedicated looper thread. The
 * constructor starts a LooperThread, blocks until its looper is ready and binds a handler to it.
 * SearchTask later sends that handler code 1 for thumbnails or code 3 for one full-size avatar,
 * and each download is followed by a view update through the listener. search chooses the request
 * type from the query and starts one SearchTask per call.
 */
package app.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util3.LooperThread;

import o.a.sip.PhoneNumbers;

import app.logging.AppLogger;

import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;
import unique.packagename.sip.SipManager;

public class SearchPresenter {
    public Handler handler;
    public SearchListener listener;

    public SearchPresenter(SearchListener listener) {
        LooperThread looperThread = new LooperThread(null);
        looperThread.start();
        Looper looper;
        // Wait until the background thread has prepared its looper
        synchronized (looperThread) {
            while ((looper = looperThread.looper) == null) {
                try {
                    // The field is re-read after every wake-up, so a wake-up that comes before the
                    // looper is set simply waits again.
                    looperThread.wait();
                } catch (InterruptedException e) {
                    // keep waiting for the looper
                }
            }
        }
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Thumbnail request from SearchTask: msg.obj is the user's login, fetched at
                    // 50x50 as a temporary thumbnail.
                    case 1: {
                        AppLogger.log.debug("xxx Handler started, downloading temp Avatar");
                        SipManager.getInstance();
                        AvatarManager manager = AvatarManager.getInstance();
                        // Downloads lock the shared AvatarManager instance, so they can't run at
                        // the same time as other code that synchronizes on it.
                        synchronized (manager) {
                            manager.downloadAvatar((String) msg.obj, 50, 50, AvatarManager.AvatarType.TEMP_THUMBNAIL);
                        }
                        SearchPresenter.this.sheduleViewUpdate();
                        return;
                    }
                    case 2:
                        AppLogger.log.debug("xxx Update View");
                        SearchPresenter.this.listener.onUpdateView();
                        return;
                    case 3: {
                        AppLogger.log.debug("xxx Handler started, downloading Avatar");
                        SipManager.getInstance();
                        AvatarManager manager = AvatarManager.getInstance();
                        synchronized (manager) {
                            manager.downloadAvatar((String) msg.obj, 0, 0, AvatarManager.AvatarType.FULL_SIZE);
                        }
                        SearchPresenter.this.sheduleViewUpdate();
                        return;
                    }
                    default:
                        return;
                }
            }
        };
        this.listener = listener;
    }

    private void sheduleViewUpdate() {
        AppLogger.log.debug("Shedule View Update!");
        this.listener.onUpdateView();
    }

    public void search(String query) {
        // Emails become "em"; otherwise characters other than letters, digits, '.', '*' and '_'
        // are stripped, an all-digit remainder means "pn", and anything else is "q". E.g. "+1
        // 555-0100" strips to "15550100" and is "pn", while "john.doe" is "q".
        String type = MessagingUtils.isValidEmail(query) ? "em" : String.valueOf(query.replaceAll("[^a-zA-Z0-9.*_]", "")).matches("\\d+") ? "pn" : "q";
        if ("pn".equals(type)) {
            // Only phone queries are reformatted; "em" and "q" queries are sent as typed.
            query = PhoneNumbers.formatForDisplay(query);
        }
        SearchTask task = new SearchTask(this, type, query);
        task.start();
    }
}
