/*
 * Renders a voicemail event as a call-log style row and starts a call to voicemail when the row is
 * tapped. newView reuses the call log row layout, hiding its details and external controls.
 * bindView writes a title with the message length. Dates use a day.month.year format. onItemClick
 * builds a SIP address from the event's data2 value and calls it.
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
import com.jalvatra.sip.SipUri;

import java.text.SimpleDateFormat;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import unique.packagename.calling.CallActivity;
import unique.packagename.events.data.VoicemailEventData;
import unique.packagename.events.entry.IEntryTypeProvider;

public class VoicemailEntry extends EventEntry {

	@Override
	public SimpleDateFormat createDateFormat()
    {
		return new SimpleDateFormat("dd.MM.yyyy");
	}
	
	public static class VoicemailHolder extends ViewHolder
    {
		public VoicemailHolder(Destroyable inListener)
        {
			super(inListener);
		}
		
		/**
		 * Title with the duration in hh:mm:ss format
		 */
		public TextView numberText;
		public ImageView statusIcon;
	}

	@Override
    public void bindView(View inView, Context context, Cursor cursor, CursorContext cursorContext, Destroyable listener)
    {
		super.bindView(inView, context, cursor, cursorContext, listener);
		
		VoicemailHolder holder = (VoicemailHolder)inView.getTag();

        // data1 is split as seconds into hours, minutes and seconds: 3725 gives 1 hour, remainder
        // 125, then 2 minutes and 5 seconds.
        int duration = ((VoicemailEventData) holder.event).getDataInt("data1");

        int cTime = duration;
        int cTimeH = cTime / 3600;
        cTime = cTime % 3600;

        int cTimeM = cTime / 60;

        int cTimeS = cTime % 60;

        // Each part under 10 gets one leading zero, so 3725 shows as (01:02:05); hours of 100 or
        // more print in full.
        holder.numberText.setText(context.getString(R.string.voicemail_notification_title) + String.format(" (%s:%s:%s)", cTimeH < 10 ? "0" + cTimeH : cTimeH, cTimeM < 10 ? "0" + cTimeM : cTimeM, cTimeS < 10 ? "0" + cTimeS : cTimeS));

        // Hidden on every bind, so a recycled row never shows a status icon.
        holder.statusIcon.setVisibility(View.GONE);
	}
	
	@Override
	public ViewHolder createViewHolder(Destroyable inListener)
	{
		return new VoicemailHolder(inListener);
	}
	
	@Override
    public View newView(LayoutInflater inflater, ViewGroup inGroup, Cursor cursor, IEntryTypeProvider.ViewMode inMode, Destroyable listener)
    {
		View view = inflateRow(inflater, cursor,  R.layout.callslog_list_row, inMode, listener);
		
		VoicemailHolder holder = (VoicemailHolder)view.getTag();
		holder.nameView = view.findViewById(R.id.name);
		holder.statusIcon = view.findViewById(R.id.calllog_row_status);
		holder.dateView = view.findViewById(R.id.date);
		holder.numberText = view.findViewById(R.id.contact_number);
        // INVISIBLE keeps the details button's space in the row, while GONE removes the external
        // view's space entirely.
        view.findViewById(R.id.callslog_list_button_details).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.callslog_list_row_external).setVisibility(View.GONE);
		view.setTag(holder);
		
		return view;
	}
	
	@Override
    public void onItemClick(View view, Activity activity, Object listener)
    {
		VoicemailHolder holder = (VoicemailHolder)view.getTag();

        int vmType = ((VoicemailEventData) holder.event).getDataInt("data2");
        // The user part is the prefix followed by the data2 number; for example, type 1 gives
        // "950msg1".
        String sipNumber = "950msg" + vmType;

        SipUri uri = new SipUri(sipNumber, null, activity.getString(R.string.call_voicemail_displayname), null);

        // getUri turns the address, with the voicemail display name, into the string form
        // startCall takes, along with the row's contact.
        CallActivity.startCall(activity, uri.getUri(), holder.contact, false);
	}
}
