/*
 * Renders a plain text chat message. The message HTML is padded and formatted, turned into a
 * Spanned with inline images and markdown styles, then highlighted into the row's TextView.
 * bindView also places the bottom status row at the bottom-left or bottom-right, based on the
 * text's bidirectional base level and the row's layout direction. newView must run before
 * bindView, because it fills the holder's views and creates the image getter.
 */
package app.chat.attachment;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.text.Bidi;
import java.util.WeakHashMap;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.events.ui.HtmlImageGetter;
import app.events.ui.HtmlTextFormatter;
import unique.packagename.events.entry.IEntryTypeProvider;
import app.device.CommonUtils;

public class BaseGroupAdapter extends EventEntry
{
  /**
   * Replaced on every newView call with one built from the inflater's context, and shared by every
   * row this adapter binds.
   */
  public HtmlImageGetter imageGetter;

  public BaseGroupAdapter()
  {
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor, CursorContext cursorContext, Destroyable provider)
  {
    super.bindView(view, context, cursor, cursorContext, provider);
    Spanned spanned;
    PlainMessageHolder holder = (PlainMessageHolder) view.getTag();

    // With DIRECTION_DEFAULT_LEFT_TO_RIGHT, text that has no strong directional characters gets
    // base level 0, as left-to-right text does.
    Bidi bidi = new Bidi(holder.event.getDataValue("data1"), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
    if (holder.event.isIncoming())
    {
      // A space plus a run of non-breaking spaces lengthens the last line of text, which the
      // bottom state row overlays in the same frame; outgoing messages get a longer run than
      // incoming ones.
      spanned = Html.fromHtml(HtmlTextFormatter.format(holder.event.getDataValue("data1")
              + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"), imageGetter, null);
    }
    else
    {
      spanned = Html.fromHtml(
              HtmlTextFormatter.format(holder.event.getDataValue("data1") + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"), imageGetter, null);
    }

    View component = holder.component;
    // Right alignment is used for base level 0 in an LTR layout or base level 1 in an RTL layout.
    // For example, right-to-left text in an LTR layout has base level 1 and aligns left.
    boolean alignRight = component.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR
            ? bidi.getBaseLevel() == 0
            : bidi.getBaseLevel() == 1;
    setHighlightedText(holder.textView, CommonUtils.applyMarkdownStyles(spanned), cursorContext);
    // Align the bottom state row depending on text and layout direction
    LinearLayout frameLayout = holder.bottomStateLayout;
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
    // Save previous gravity
    int gravity = layoutParams.gravity;
    if (alignRight)
    {
      layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
    }
    else
    {
      layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
    }

    // Layout is requested only when the gravity actually changed, because recycled rows often keep
    // the same alignment.
    if (gravity != layoutParams.gravity)
    {
      frameLayout.requestLayout();
    }
  }

  @Override
  public ViewHolder createViewHolder(Destroyable provider)
  {
    return new PlainMessageHolder(provider);
  }

  @Override
  public View newView(LayoutInflater inflater, ViewGroup viewGroup, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable destroyable)
  {
    View newView = inflateRow(inflater, cursor, R.layout.message_plain_item, viewMode, destroyable);

    PlainMessageHolder holder = (PlainMessageHolder) newView.getTag();
    holder.textView = (TextView) newView.findViewById(R.id.messages_list_row_text);
    holder.tinyContainer = (FrameLayout) newView.findViewById(R.id.tiny_component);
    holder.bottomStateLayout = (LinearLayout) newView.findViewById(R.id.messages_list_row_bottom_state);

    imageGetter = new HtmlImageGetter(inflater.getContext());
    return newView;
  }

  public static class PlainMessageHolder extends ViewHolder
  {
    public TextView textView;
    public FrameLayout tinyContainer;
    public LinearLayout bottomStateLayout;
    public PlainMessageHolder(Destroyable provider)
    {
      super(provider);
    }
  }

}
