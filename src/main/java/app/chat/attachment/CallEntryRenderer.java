/*
 * Renders the main call-log rows and handles their taps. bindView lets the base class fill the
 * event, contact and common fields. It then sets the direction icon, shows the external marker
 * from the event's pay flag, and attaches handlers that open the call details or the contact
 * badge. Tapping the row itself calls back through onItemClick, while bindDate and bindName
 * replace the base text with a relative date and a name/number pair.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.dialog.ContactBadgeFragmentActivity;
import unique.packagename.events.data.CallEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import app.events.ui.CursorContext;
import app.cache.store.Destroyable;
import app.util3.DateTimeUtils;

public class CallEntryRenderer extends EventEntry
{
  public CallEntryRenderer()
  {
    super();
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor, CursorContext colors, Destroyable provider)
  {
    super.bindView(view, context, cursor, colors, provider);
    CallsLogHolder holder = (CallsLogHolder) view.getTag();
    // A new listener is attached on each bind and reads the holder when clicked, so a recycled row
    // opens details for its current event.
    holder.detailsContainer.setOnClickListener(new CallLogClickListener(this, holder, context));

    ImageView typeView = holder.statusIcon;
    // Uses the same codes as the duration row: 0 outgoing, 1 incoming, 2 missed, 3 failed; any
    // other value clears the icon.
    switch (holder.event.direction)
    {
      case 0:
      {
        typeView.setBackgroundResource(R.drawable.callslog_outgoing);
        break;
      }
      case 1:
      {
        typeView.setBackgroundResource(R.drawable.callslog_incoming);
        break;
      }
      case 2:
      {
        typeView.setBackgroundResource(R.drawable.callslog_incoming_missed);
        break;
      }
      case 3:
      {
        typeView.setBackgroundResource(R.drawable.callslog_outgoing_failed);
        break;
      }
      default:
      {
        typeView.setBackgroundResource(0);
        break;
      }
    }
    holder.externalIcon.setVisibility(holder.event.pay ? View.VISIBLE : View.GONE);

    // The listener reads the holder's event and contact at click time, not at bind time.
    holder.avatarView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        Intent intent = ContactBadgeFragmentActivity.createIntent(context, holder.event.toSipFormattedUri(), holder.contact);
        context.startActivity(intent);
      }
    });
    typeView.setVisibility(View.VISIBLE);
  }

  @Override
  public SimpleDateFormat createDateFormat()
  {
    // Day, month and four-digit year, separated by dots.
    String dispalyDateTimeFormat = "dd.MM.yyyy";
    return new SimpleDateFormat(dispalyDateTimeFormat);
  }

  @Override
  public ViewHolder createViewHolder(Destroyable provider)
  {
    return new CallsLogHolder(provider);
  }

  @Override
  public View newView(LayoutInflater inflater, ViewGroup viewGroup, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable destroyable)
  {
    View newView = inflateRow(inflater, cursor, R.layout.callslog_list_row, viewMode, destroyable);

    CallsLogHolder holder = (CallsLogHolder) newView.getTag();
    // Components
    holder.detailsContainer = newView.findViewById(R.id.callslog_list_details_container);

    holder.statusIcon = (ImageView) newView.findViewById(R.id.calllog_row_status);
    holder.externalIcon = (ImageView) newView.findViewById(R.id.callslog_list_row_external);

    holder.numberText = (TextView) newView.findViewById(R.id.contact_number);
    newView.setTag(holder);
    return newView;
  }

  @Override
  public void onItemClick(View view, Activity activity, Object data)
  {
    CallsLogHolder callLogHolder = (CallsLogHolder) view.getTag();
    SipFormattedUri sipFormattedUri = ((CallEventData) callLogHolder.event).toSipFormattedUri();
    Contact contact = callLogHolder.contact;
    Class<? extends CallActivity> callActivityClass = CallActivity.activityClass;
    // GSM numbers go through startGsmCall; all others go through startCall with false as the last
    // argument.
    if (sipFormattedUri.isGsm)
    {
      CallActivity.startGsmCall(activity, sipFormattedUri, contact);
    }
    else
    {
      CallActivity.startCall(activity, sipFormattedUri, contact, false);
    }
  }

  @Override
  public void bindDate(ViewHolder holder)
  {
    // Picks the text by age. Today shows only the time, yesterday adds the localized word for
    // yesterday, a gap under a week adds the weekday name, and anything older adds the day and
    // month name.
    Context context = holder.dateView.getContext();
    String text;

    Date date = new Date(holder.event.timestamp);
    text = DateTimeUtils.formatTime(context, date);

    if (!DateTimeUtils.isToday(date))
    {
      if (DateTimeUtils.isDaysAgo(date, 1))
      {
        text = DateTimeUtils.joinWithComma(context.getString(R.string.yesterday), text);
      }
      else
      {
        SimpleDateFormat weekDetailsFormat = new SimpleDateFormat("EEEE");
        // Both calendars are set to midnight, so the difference counts whole days whatever the
        // time of day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTime().getTime();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Within the last week the weekday name is shown
        if ((todayStart - day.getTime().getTime()) / DateTimeUtils.MILLIS_PER_WEEK < 1.0)
        {
          text = DateTimeUtils.joinWithComma(weekDetailsFormat.format(date), text);
        }
        else
        {
          // Reached when the midnight-to-midnight gap is at least MILLIS_PER_WEEK, because the
          // long division then yields 1 or more. A gap below that truncates to 0 and shows the
          // weekday.
          weekDetailsFormat = new SimpleDateFormat("d MMMM");
          text = DateTimeUtils.joinWithComma(weekDetailsFormat.format(date), text);
        }
      }
    }
    holder.dateView.setText(text);
    // The base bindDate runs after the text is set, so its changes to dateView are applied last.
    super.bindDate(holder);
  }

  @Override
  public void bindName(ViewHolder holder)
  {
    // If the display name already contains the fallback, the number line is cleared so the same
    // text does not appear twice. Otherwise the fallback fills the number line. An empty fallback
    // is contained in any name, so it also clears the line.
    String displayName = getDisplayName(holder);
    String fallBack = getFallbackName(holder);

    if (displayName.contains(fallBack))
    {
      holder.nameView.setText(displayName);
      ((CallsLogHolder) holder).numberText.setText("");
    }
    else
    {
      holder.nameView.setText(displayName);
      ((CallsLogHolder) holder).numberText.setText(fallBack);
    }
  }

  /**
   * Non-static inner class, so each holder keeps a reference to the renderer that created it.
   */
  public class CallsLogHolder extends ViewHolder
  {
    public View detailsContainer;

    public ImageView statusIcon;
    public ImageView externalIcon;

    public TextView numberText;

    public CallsLogHolder(Destroyable provider)
    {
      super(provider);
    }
  }

}
