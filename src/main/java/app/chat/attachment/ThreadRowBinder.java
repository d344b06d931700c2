package app.chat.attachment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.events.ui.HtmlImageGetter;
import app.events.ui.HtmlTextFormatter;
import app.util3.AttachmentType;
import app.util3.DateTimeUtils;
import unique.packagename.contacts.dialog.ContactBadgeFragmentActivity;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.sip.SipManager;
import app.device.CommonUtils;

/**
 * Binds one row of the message thread list: unread badge, typing indicator or a preview of the
 * last entry, archived label, and an avatar click that opens the contact badge.
 */
public class ThreadRowBinder extends EventEntry
{
  public HtmlImageGetter imageGetter;

  @Override
  public void bindView(View view, final Context context, Cursor cursor, CursorContext cursorContext, Destroyable provider)
  {
    super.bindView(view, context, cursor, cursorContext, provider);
    // The tag is the holder made by createViewHolder during inflateRow in newView, so the cast
    // holds only for rows this class inflated.
    ThreadViewHolder holder = (ThreadViewHolder) view.getTag();

    // The unread badge exists only in some layouts, so it and the date colour are set only when
    // findViewById found it.
    if (holder.numberText != null)
    {
      // isNew is used as an unread count. Any positive value shows the badge and a violet date,
      // and zero or below hides it.
      final int unreadMessages = holder.event.isNew;
      if (unreadMessages > 0)
      {
        holder.numberText.setVisibility(View.VISIBLE);
        holder.numberText.setText(Integer.toString(unreadMessages));
        holder.dateView.setTextColor(context.getResources().getColor(R.color.vippie_violet));
      }
      else
      {
        // Rows are recycled, so both branches set visibility and colour. A reused row would
        // otherwise keep the previous thread's badge.
        holder.numberText.setVisibility(View.GONE);
        holder.dateView.setTextColor(context.getResources().getColor(R.color.vippie_dark_gray));
      }
    }

    if (holder.externalIcon != null)
    {
      holder.externalIcon.setVisibility(holder.event.pay ? View.VISIBLE : View.GONE);
    }

    // Show the typing indicator while typing is reported for this thread
    String typingMessage = (String) ((SipManager) SipManager.getInstance()).messagesManager.typingStates.get(holder.event.thread.number);
    // A missing or empty typing entry for this thread key falls through to the normal preview.
    if (!TextUtils.isEmpty(typingMessage))
    {
      Spanned act = Html.fromHtml(context.getString(R.string.message_typing));
      holder.bodyText.setText(act);
      holder.bodyText.setTextColor(context.getResources().getColor(R.color.vippie_violet));
    }
    else
    {
      // Revert state to previous known state
      holder.bodyText.setTextColor(context.getResources().getColor(R.color.vippie_dark_gray));
      // Entries of type 1 get the fixed "Call" text and no state view, whatever their subtype.
      if (holder.event.getType() == 1)
      {
        holder.bodyText.setText("Call");
        holder.stateView.setVisibility(View.GONE);
      }
      else
      {
        // Each listed subtype shows the attachment label for the same number. Subtypes 3 and 4 add
        // a duration formatted from data4, 5 adds data2 and 6 adds data5. Any other subtype, 7
        // included, renders the entry text as HTML with highlighting.
        switch (holder.event.subType)
        {

          case 1:
            holder.bodyText.setText(AttachmentType.getAttachmentLabel(context, 1));
            break;
          case 2:
            holder.bodyText.setText(AttachmentType.getAttachmentLabel(context, 2));
            break;
          case 3:
            holder.bodyText.setText(AttachmentType.getAttachmentLabel(context, 3) + " " + DateTimeUtils.formatOptionalDuration(holder.event.getDataValue("data4")));
            break;
          case 4:
            holder.bodyText.setText(AttachmentType.getAttachmentLabel(context, 4) + " " + DateTimeUtils.formatOptionalDuration(holder.event.getDataValue("data4")));
            break;
          case 5:
            holder.bodyText.setText(AttachmentType.getAttachmentLabel(context, 5) + " " + holder.event.getDataValue("data2"));
            break;
          case 6:
            holder.bodyText.setText(AttachmentType.getAttachmentLabel(context, 6) + " " + holder.event.getDataValue("data5"));
            break;
          case 8:
            holder.bodyText.setText(AttachmentType.getAttachmentLabel(context, 8));
            break;
          default:
            Spanned spanned = Html.fromHtml(HtmlTextFormatter.format(holder.event.getText()), imageGetter, null);
            setHighlightedText(holder.bodyText, CommonUtils.applyMarkdownStyles(spanned), holder.highlight);
            break;
        }
      }
    }

    // The archived label is only switched on here. It also hides the state view, overriding what
    // was set above.
    if (holder.event.thread.isArchived)
    {
      holder.archivedLabel.setVisibility(View.VISIBLE);
      holder.stateView.setVisibility(View.GONE);
    }

    // A new listener is attached on every bind so that a click uses the event and contact bound
    // now, not those of the row's earlier use.
    holder.avatarView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        Intent intent = ContactBadgeFragmentActivity.createIntent(context, holder.event.toSipFormattedUri(), holder.contact);
        context.startActivity(intent);
      }
    });
  }

  @Override
  public EventEntry.ViewHolder createViewHolder(Destroyable destroyable)
  {
    return new ThreadViewHolder(destroyable);
  }

  @Override
  public View newView(LayoutInflater inflater, ViewGroup viewGroup, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable destroyable)
  {
    // The image getter is replaced on each newView, and every row bound afterwards shares the
    // latest one.
    imageGetter = new HtmlImageGetter(inflater.getContext());
    View newView = inflateRow(inflater, cursor, R.layout.messages_threads_list_row, viewMode, destroyable);

    ThreadViewHolder holder = (ThreadViewHolder) newView.getTag();

    ImageView quickContactView = (ImageView) newView.findViewById(R.id.messages_threads_list_row_add_contact);
    holder.bodyText = (TextView) newView.findViewById(R.id.body);

    holder.numberText = (TextView) newView.findViewById(R.id.messages_threads_list_number);
    holder.externalIcon = (ImageView) newView.findViewById(R.id.messages_threads_list_row_external);
    holder.archivedLabel = (TextView) newView.findViewById(R.id.messages_thread_archived);
    return newView;
  }

  public static class ThreadViewHolder extends ViewHolder
  {
    public TextView bodyText;
    public TextView numberText;
    public ImageView externalIcon;
    public TextView archivedLabel;

    public ThreadViewHolder(Destroyable provider)
    {
      super(provider);
    }
  }

}
