/*
 * Opens the call-log details screen for the holder's event when the details area is clicked, and
 * adds the contact id when the row has a contact. The holder is read at click time, so its latest
 * binding decides what opens.
 */
package app.chat.attachment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvatra.contacts.Contact;

import unique.packagename.callslog.CallsLogInfoActivity;

public class CallLogClickListener implements View.OnClickListener
{
  public final CallEntryRenderer.CallsLogHolder holder;
  public final Context context;

  public CallLogClickListener(CallEntryRenderer renderer, CallEntryRenderer.CallsLogHolder holder, final Context context)
  {
    this.holder = holder;
    this.context = context;
  }

  @Override
  public void onClick(View button)
  {
    Intent intent;
    Contact contact = holder.contact;
    // With no contact only the event extra is sent, so the details screen gets no contact id.
    if (contact == null)
    {
      int infoMode = CallsLogInfoActivity.mode;
      intent = new Intent(context, CallsLogInfoActivity.class);
      intent.putExtra("event_data", holder.event);
    }
    else
    {
      long contactId = contact.id;
      int infoMode = CallsLogInfoActivity.mode;
      intent = new Intent(context, CallsLogInfoActivity.class);
      intent.putExtra("event_data", holder.event);
      intent.putExtra("contact_id", contactId);
    }
    context.startActivity(intent);
  }
}
