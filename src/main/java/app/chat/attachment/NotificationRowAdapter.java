/*
 * Renders a group chat notification as a single line of text with no avatar. newView inflates the
 * notification layout and keeps only the text view in the holder. bindView fills that view with
 * text built from the event and the display name. A sending indicator appears only for events with
 * an error, and refreshPhoto does nothing, so no photo is ever loaded for these rows.
 */
package app.chat.attachment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.cache.store.Destroyable;
import app.device.CommonUtils;
import app.events.ui.CursorContext;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.widget.SendingProgressImageView;

public class NotificationRowAdapter extends EventEntry {
    @Override
    public void bindView(View view, Context context, Cursor cursor, CursorContext cursorContext, Destroyable destroyable) {
        super.bindView(view, context, cursor, cursorContext, destroyable);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // nameView is only assigned in newView, so this guard skips the text when the view came
        // from elsewhere.
        if (holder.nameView != null) {
            holder.nameView.setText(CommonUtils.getGroupChatNotificationText(context,
                    holder.event, getDisplayName(holder)));
        }
    }

    @Override
    public ViewHolder createViewHolder(Destroyable destroyable) {
        return new ViewHolder(destroyable);
    }

    @Override
    public View newView(LayoutInflater layoutInflater, ViewGroup viewGroup, Cursor cursor, IEntryTypeProvider.ViewMode emptyMode, Destroyable destroyable) {
        // The mode passed in is ignored. Notification rows are always inflated in COMMON mode.
        final View view = inflateRow(layoutInflater, cursor, R.layout.groupchat_message_notification_row, IEntryTypeProvider.ViewMode.COMMON, destroyable);
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView = (TextView) view.findViewById(R.id.nofification_text);
        return view;
    }

    @Override
    public void bindSendingState(SendingProgressImageView sending, EventData event) {
        if (sending != null) {
            // Only errors are shown: the indicator is made visible with the event's state and
            // error. Events without an error hide it, so normal sending progress never appears on
            // these rows.
            if (event.hasError()) {
                sending.setVisibility(View.VISIBLE);
                sending.setStatus(event.state, event.error, true);
            } else {
                sending.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshPhoto(ViewHolder holder) {

    }

}
