/*
 * Names the threads content URI under EventsContract.BASE_URI and its 14-column projection, which
 * GroupChatContract reuses; _id is table-qualified for joined queries.
 */
package app.threads;

import android.net.Uri;
import android.provider.BaseColumns;

import unique.packagename.events.EventsContract;

public interface ThreadsContract extends BaseColumns {
    Uri CONTENT_URI = Uri.withAppendedPath(EventsContract.BASE_URI, "threads");
    String[] PROJECTION = {
            "threads._id", "th_number", "th_type", "th_name", "th_archive", "th_sync", "th_sync_finished"
            , "th_last_modify_date", "th_data1", "th_data2", "th_data3", "th_data4", "th_data5", "th_data6"
    };
}
