/*
 * Names the thread_params content URI under EventsContract.BASE_URI and the columns to read; _id
 * is table-qualified so the projection also works when joined with threads, as in
 * GroupChatContract.
 */
package app.threads;

import android.net.Uri;
import android.provider.BaseColumns;

import unique.packagename.events.EventsContract;

public interface ThreadParamsContract extends BaseColumns {

    Uri CONTENT_URI = Uri.withAppendedPath(EventsContract.BASE_URI, "thread_params");

    String[] PROJECTION = {
            "thread_params._id", "thread_id", "mime_type"
            , "th_pa_data1", "th_pa_data2", "th_pa_data3", "th_pa_data4", "th_pa_data5", "th_pa_data6"
    };
}
