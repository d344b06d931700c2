/*
 * Process-wide singleton that reads one group chat thread from the content provider by number and
 * can change a thread's number; both methods lock on the store instance.
 */
package app.groupchat.info;

import android.content.Context;
import android.database.Cursor;

import app.threads.GroupChatContract;
import unique.packagename.events.data.thread.GroupChatThreadData;

public class GroupChatThreadStore {

    public static GroupChatThreadStore instance;

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static GroupChatThreadStore getInstance() {
        synchronized (GroupChatThreadStore.class) {
            if (instance == null) {
                instance = new GroupChatThreadStore();
            }
        }

        return instance;
    }

    public synchronized GroupChatThreadData loadThreadByNumber(Context context, String number) {

        // Only the first matching row is used. A null cursor or no match returns null, and the
        // cursor is closed on both the found and the empty path.
        Cursor cursor = context.getContentResolver().query(GroupChatContract.CONTENT_URI2, GroupChatContract.PROJECTION2, "th_number=?", new String[]{number}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                GroupChatThreadData data = new GroupChatThreadData(cursor);
                cursor.close();
                return data;
            } else {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The object's number is set first, and the sync then uses that number with the thread's own
     * type.
     */
    public synchronized void updateThreadNumber(Context context, String number, GroupChatThreadData thread) {
        thread.number = number;
        thread.sync(context, number, thread.type, false);
    }

}
