package app.util3;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor adapter with a header row (view type 0) before the first row of each day. The day comes
 * from dateColumn (the day start in milliseconds) and is shown in the header layout, a TextView or
 * a layout holding an android.R.id.text1 view. Header rows are not enabled.
 */
public abstract class HeaderCursorAdapter extends BaseAdapter {

    public final Context context;
    public final int headerLayout;
    public final int dateColumn;
    public Cursor cursor;
    // per list position: the cursor position of a row, or -1 - the day's first row for a header
    public final List<Integer> positions = new ArrayList<Integer>();

    public HeaderCursorAdapter(Context context, Cursor cursor, int headerLayout, int dateColumn) {
        this.context = context;
        this.headerLayout = headerLayout;
        this.dateColumn = dateColumn;
        replaceCursor(cursor);
    }

    public abstract void bindView(View view, Context context, Cursor cursor);

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    /**
     * Shows newCursor and returns the previous cursor without closing it.
     */
    public Cursor replaceCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        positions.clear();
        if (newCursor != null) {
            long day = 0;
            for (int i = 0; newCursor.moveToPosition(i); i++) {
                long rowDay = newCursor.getLong(dateColumn);
                if (i == 0 || rowDay != day) {
                    positions.add(-1 - i);
                    day = rowDay;
                }
                positions.add(i);
            }
        }
        notifyDataSetChanged();
        return old;
    }

    /**
     * Shows newCursor and closes the previous one.
     */
    public void setCursor(Cursor newCursor) {
        Cursor old = replaceCursor(newCursor);
        if (old != null && old != newCursor) {
            old.close();
        }
    }

    public final boolean isHeader(int position) {
        return positions.get(position) < 0;
    }

    public final int getCursorPosition(int position) {
        int row = positions.get(position);
        return row < 0 ? -1 - row : row;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    /**
     * The cursor moved to the row; for a header, to the first row of its day.
     */
    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(getCursorPosition(position));
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            return -1;
        }
        cursor.moveToPosition(getCursorPosition(position));
        return cursor.getLong(0);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cursor.moveToPosition(getCursorPosition(position));
        if (isHeader(position)) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(headerLayout, parent, false);
            TextView title = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
            title.setText(DateUtils.formatDateTime(context, cursor.getLong(dateColumn),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            return view;
        }
        View view = convertView != null ? convertView : newView(context, cursor, parent);
        bindView(view, context, cursor);
        return view;
    }
}
