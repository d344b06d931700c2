/*
 * Loads contact avatars off the main thread and hands them to a view on the thread of a
 * caller-supplied Handler. The AvatarLoader constructor starts a LooperThread and builds its
 * handler on that thread's looper. Each AvatarRetriever is a Runnable whose run looks the uri up
 * as a contact, asks ContactsProvider for a bitmap and passes the result through deliverAvatar.
 * Delivery moves to the retriever's own handler thread, where applyAvatar checks the enabled flag,
 * the activity and the name validator before the subclass's setAvatar draws the bitmap, as
 * ImageViewAvatarRetriever does for an ImageView.
 */
package app.contacts.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalvatra.contacts.Contact;

import java.util.HashMap;

import app.image.DefaultAvatarImageSetter;
import app.util3.BitmapCallback;
import app.util3.LooperThread;
import app.logging.AppLogger;
import app.device.CommonUtils;

public class AvatarLoader {
    public final HashMap<String, AvatarRetriever> retrievers = new HashMap<>();
    public Handler handler;

    public static abstract class AvatarRetriever implements Runnable, BitmapCallback {
        /**
         * Read under the retriever's own lock in applyAvatar; when false, a delivered bitmap is
         * dropped instead of applied.
         */
        public boolean enabled;
        public String uri;
        /**
         * Optional check run at delivery time: when set, the uri must still pass isValidName or
         * the bitmap is discarded, and null lets every delivery through.
         */
        public AvatarNameValidator validator;
        public Activity activity;
        /**
         * Thread that applyAvatar and setAvatar run on, which is not necessarily the loader's
         * background handler.
         */
        public Handler handler;

        public abstract void setAvatar(Bitmap bitmap);

        public AvatarRetriever(String uri, AvatarNameValidator validator, Activity activity, Handler handler) {
            this.enabled = true;
            this.uri = uri;
            this.validator = validator;
            this.activity = activity;
            this.handler = handler;
        }

        public void fetchAvatar() {
            String msg = String.format("ContactAvatarRetriever retrieving avatar for: %s", new Object[]{this.uri});
            AppLogger.log.verbose(msg);

            ContactsDao lookup = CommonUtils.contactLookup;
            // Nothing is loaded when the uri matches no contact or the match has a negative id, so
            // no bitmap is delivered for unknown uris.
            Contact contact = lookup.findContact(this.uri, false);
            if (contact != null && contact.id >= 0) {
                msg = String.format("ContactAvatarRetriever retrieving avatar for: %s", new Object[]{contact});
                AppLogger.log.verbose(msg);

                // The retriever itself is passed as the BitmapCallback, so a bitmap that arrives
                // later through onBitmapLoaded takes the same deliverAvatar path as the one
                // returned here, which may be null.
                Bitmap b = ContactsProvider.getInstance().loadBitmap(contact, this);
                msg = String.format("ContactAvatarRetriever retrieving avatar for: %s - using cached image", new Object[]{this.uri});
                AppLogger.log.verbose(msg);
                deliverAvatar(b);
            }
        }

        @Override
        public void onBitmapLoaded(Object o, Bitmap b) {
            Contact contact = (Contact) o;
            String msg = String.format("ContactAvatarRetriever avatar retrieving finished for: %s - image available: %b", new Object[]{this.uri, Boolean.valueOf(b != null)});
            AppLogger.log.verbose(msg);

            deliverAvatar(b);
        }

        @Override
        public void run() {
            // Any exception from lookup or loading is logged and swallowed, so a failing uri does
            // not end the thread that runs this retriever.
            try {
                fetchAvatar();
            } catch (Exception e) {
                AppLogger.log.warn("ContactAvatarRetriever error loading avatar: " + e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AvatarRetriever)) {
                return false;
            }
            if (o == this) {
                return true;
            }
            // Equality and hashCode use the uri alone, so two retrievers for the same uri compare
            // equal even when they target different views or activities.
            return ((AvatarRetriever) o).uri.equals(this.uri);
        }

        @Override
        public int hashCode() {
            return this.uri.hashCode();
        }

        // Applies the avatar on the handler's thread.
        public final void deliverAvatar(final Bitmap bitmap) {
            // Compares the handler's looper thread with the current one: on it, the avatar is
            // applied synchronously; otherwise this call returns at once and the work is queued on
            // the handler.
            if (this.handler.getLooper().getThread().equals(Thread.currentThread())) {
                applyAvatar(bitmap);
            } else {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AvatarRetriever.this.applyAvatar(bitmap);
                    }
                });
            }
        }

        public final void applyAvatar(Bitmap b) {
            try {
                // Only the flag check is locked; the view update below runs outside the monitor.
                synchronized (this) {
                    if (!this.enabled) {
                        AppLogger.log.warn("ContactAvatarRetriever avatar setting skipped, invalid");
                        return;
                    }
                }
                // A finishing activity is checked before the validator, and a null activity skips
                // this check.
                if (this.activity != null && this.activity.isFinishing()) {
                    AppLogger.log.verbose(String.format("ContactAvatarRetriever setting avatar for: %s - activity no longer valid", new Object[]{this.uri}));
                } else if (this.validator == null || this.validator.isValidName(this.uri)) {
                    AppLogger.log.debug("ContactAvatarRetriever setting avatar for: " + this.uri);
                    setAvatar(b);
                } else {
                    AppLogger.log.verbose(String.format("ContactAvatarRetriever setting avatar for: %s - uri no longer valid", new Object[]{this.uri}));
                }
            } catch (Exception e) {
                // Errors thrown by the subclass's setAvatar end up here and are logged with the
                // uri.
                AppLogger.log.warn(String.format("ContactAvatarRetriever error setting avatar for uri:%s e:%s", new Object[]{this.uri, e}));
            }
        }
    }

    public interface AvatarNameValidator {
        boolean isValidName(String name);
    }

    /**
     * Inner, not static, so each instance keeps a reference to its enclosing AvatarLoader.
     */
    public class ImageViewAvatarRetriever extends AvatarRetriever {
        public ImageView imageView;

        public ImageViewAvatarRetriever(String uri, AvatarNameValidator validator, Activity activity, Handler handler, ImageView imageView) {
            super(uri, validator, activity, handler);
            this.imageView = imageView;
        }

        @Override
        public void setAvatar(Bitmap b) {
            new DefaultAvatarImageSetter().applyBitmap(this.imageView, b);
        }
    }

    public AvatarLoader() {
        LooperThread looperThread = new LooperThread(null);
        looperThread.start();

        // Blocks until the background thread has prepared its looper.
        Looper looper;
        // Waits on the thread object's monitor and rechecks the looper field after every wake-up;
        // an InterruptedException is ignored, so waiting simply continues.
        synchronized (looperThread) {
            while (true) {
                looper = looperThread.looper;
                if (looper != null) {
                    break;
                }
                try {
                    looperThread.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Work posted to this handler runs on the background looper thread, not on the main
        // thread.
        this.handler = new Handler(looper);
    }
}
