/*
 * Renders a call row with a direction icon, the call duration as HH:MM:SS, and the call time.
 * bindView does not call the base bindView. Instead it builds the event from the cursor through a
 * factory, then fills the duration and icon views that newView stored in the holder.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.Date;

import unique.packagename.events.data.CallEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import app.events.factory.EventFactories;
import app.events.ui.CursorContext;
import app.cache.store.Destroyable;
import app.util3.DateTimeUtils;

public class CallDurationAdapter extends EventEntry
{
  public CallDurationAdapter()
  {
    super();
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor, CursorContext colors, Destroyable provider)
  {
    CallDurationHolder holder = (CallDurationHolder) view.getTag();
    // The factory is picked by the integers in cursor columns 6 and 7, and it parses the whole row
    // into the event.
    holder.event = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7)).fromCursor(cursor);

    // findViewById returns null when the layout has no icon view, so the icon step is skipped in
    // that case.
    if (holder.iconView != null)
    {
      switch (holder.event.direction)
      {
        case 0:
        {
          holder.iconView.setImageResource(R.drawable.callslog_outgoing);
          break;
        }
        case 1:
        {
          holder.iconView.setImageResource(R.drawable.callslog_incoming);
          break;
        }
        case 2:
        {
          holder.iconView.setImageResource(R.drawable.callslog_incoming_missed);
          break;
        }
        case 3:
        {
          holder.iconView.setImageResource(R.drawable.callslog_outgoing_failed);
          break;
        }
        default:
        {
          // Resource 0 clears the image for any unlisted direction.
          holder.iconView.setImageResource(0);
          break;
        }
      }
    }

    int duration = ((CallEventData) holder.event).getDataInt("data1");

    // Splits seconds into parts. For example, 3725 gives 1 hour with remainder 125, then 2 minutes
    // and 5 seconds.
    int hours = duration / 3600;
    int remainder = duration % 3600;
    int minutes = remainder / 60;
    int seconds = remainder % 60;

    // Each part below 10 gets a leading zero, so 3725 shows as 01:02:05. Hours are not capped, so
    // 100 hours prints as 100:00:00.
    String dis = ((hours < 10 ? "0" : "") + hours
            + ":" + (minutes < 10 ? "0" : "") + minutes
            + ":" + (seconds < 10 ? "0" : "") + seconds);
    holder.durationText.setText(dis);
    TextView dateView = holder.dateView;
    String text;
    Date date = new Date(holder.event.timestamp);
    // Only the time of day is shown here, with no yesterday or weekday prefix like the one
    // CallEntryRenderer adds.
    text = DateTimeUtils.formatTime(dateView.getContext(), date);
    holder.dateView.setText(text);

  }

  @Override
  public ViewHolder createViewHolder(Destroyable provider)
  {
    return new CallDurationHolder(provider);
  }

  @Override
  public View newView(LayoutInflater inflater, ViewGroup viewGroup, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable destroyable)
  {
    View newView = inflateRow(inflater, cursor, R.layout.contact_info_callslog_list_row, viewMode, destroyable);

    CallDurationHolder holder = (CallDurationHolder) newView.getTag();
    // Components
    holder.durationText = (TextView) newView.findViewById(R.id.calllog_row_duration);
    holder.iconView = (ImageView) newView.findViewById(R.id.calllog_icon);

    newView.setTag(holder);
    return newView;
  }

  @Override
  public void onItemClick(View view, Activity activity, Object data)
  {

  }


  public static class CallDurationHolder extends ViewHolder
  {
    public TextView durationText;
    public ImageView iconView;

    public CallDurationHolder(Destroyable provider)
    {
      super(provider);
    }
  }

}
