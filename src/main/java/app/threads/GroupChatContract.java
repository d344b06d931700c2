/*
 * Adds a group_chat URI under the threads content URI. PROJECTION2 is ThreadsContract.PROJECTION
 * followed by ThreadParamsContract.PROJECTION, so thread columns sit at indexes 0 to 13 and
 * parameter columns at 14 to 22.
 */
package app.threads;

import android.net.Uri;

public interface GroupChatContract extends ThreadsContract {

    Uri CONTENT_URI2 = Uri.withAppendedPath(CONTENT_URI, "group_chat");

    String[] PROJECTION2 = new String[]{
            "threads._id", "th_number", "th_type", "th_name", "th_archive", "th_sync", "th_sync_finished", "th_last_modify_date", "th_data1", "th_data2", "th_data3", "th_data4", "th_data5", "th_data6"
            , "thread_params._id", "thread_id", "mime_type", "th_pa_data1", "th_pa_data2", "th_pa_data3", "th_pa_data4", "th_pa_data5", "th_pa_data6"
    };
}
