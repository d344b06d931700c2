/*
 * Renders a data-usage row that shows either a per-row count or a formatted total size, chosen by
 * the mode given at construction. newView inflates the row and stores the value TextView in the
 * holder that createViewHolder made. bindView needs that holder as the view's tag, and fills the
 * text only after the base class has bound the common fields.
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
import app.events.ui.CursorContext;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.util.StorageUtils;

public class AvatarThreadAdapter extends EventEntry
{
  /**
   * 0 selects the count display; any other value selects the size display.
   */
  public int mode = 0;

  public AvatarThreadAdapter(int mode)
  {
    this.mode = mode;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor, CursorContext colors, Destroyable provider)
  {
    super.bindView(view, context, cursor, colors, provider);
    DataUsageHolder holder = (DataUsageHolder) view.getTag();

    if (mode == 0)
    {
      int index = cursor.getColumnIndex("count");
      // getColumnIndex returns -1 when the cursor has no count column, and the text then keeps
      // whatever an earlier binding put there.
      if (index > -1)
      {
        int count = cursor.getInt(index);
        holder.valueText.setText(String.valueOf(count));
      }
    }
    else
    {
      long totalSize = cursor.getLong(25);
      holder.valueText.setText(StorageUtils.formatFileSize(totalSize, true));
    }
  }

  @Override
  public ViewHolder createViewHolder(Destroyable provider)
  {
    return new DataUsageHolder(provider);
  }

  @Override
  public View newView(LayoutInflater inflater, ViewGroup viewGroup, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable destroyable)
  {
    View newView = inflateRow(inflater, cursor, R.layout.data_usage_list_row, viewMode, destroyable);

    DataUsageHolder holder = (DataUsageHolder) newView.getTag();
    holder.valueText = (TextView) newView.findViewById(R.id.data_usage_value);

    return newView;
  }

  public static class DataUsageHolder extends ViewHolder
  {
    public TextView valueText;

    public DataUsageHolder(Destroyable provider)
    {
      super(provider);
    }
  }
}
