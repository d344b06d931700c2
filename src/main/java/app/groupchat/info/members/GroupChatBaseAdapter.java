/*
 * Abstract RecyclerView adapter base that holds a group chat's member collection and the owning
 * activity, for subclasses to fill and render.
 */
package app.groupchat.info.members;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import unique.packagename.events.data.thread.params.GroupChatMemberData;

public abstract class GroupChatBaseAdapter extends RecyclerView.Adapter {
    public Collection<GroupChatMemberData> members;
    public Activity activity;

    /**
     * Members start as an empty list, so subclasses can iterate them before any data arrives.
     */
    public GroupChatBaseAdapter(Activity activity) {
        this.activity = activity;
        members = new ArrayList();
        activity.getLayoutInflater();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays with its slot rather than its member when the list
        // changes.
        return position;
    }
}
