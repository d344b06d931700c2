/*
 * Handler bound to the given Looper that reacts only to message code 0, ignoring other codes. For
 * code 0 it finds the newest avatar_last_change value stored in vippie_avatars and passes it to
 * the manager's checkAvatars. An empty table passes a fixed early timestamp instead.
 */
package app.avatar;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.base.DatabaseHelper;

import app.logging.AppLogger;

import unique.packagename.features.avatar.AvatarManager;

public class AvatarHandler extends Handler
{
    public final AvatarManager manager;
    
    public AvatarHandler(AvatarManager manager, Looper looper)
    {
        super(looper);
        this.manager = manager;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if(msg.what == 0)
        { //check avatar timestamps
            // Fills the manager's database reference lazily from DatabaseHelper the first time it
            // is null.
            if (manager.database == null)
                manager.database = DatabaseHelper.database;
            // A distinct query sorted descending, so the first row, if any, holds the newest
            // change value.
            Cursor cur = manager.database.query(true, "vippie_avatars", new String[]{"avatar_last_change"}, null, null, null, null, "avatar_last_change DESC", null);
            String lastAlc = null;
            if (cur.moveToFirst()) {
                lastAlc = cur.getString(0);
                cur.close();
                AppLogger.log.debug("Newest alc is: " + lastAlc);
            } else {
                cur.close();
            }

            String alc;
            if (lastAlc != null)
            {
                alc =  lastAlc;
            } else {
                // Fallback, so checkAvatars always receives a non-null value even when no avatar
                // is stored.
                alc = "1900-01-01T00:00:00";
            }
            manager.checkAvatars(alc);
        }
    }
}
