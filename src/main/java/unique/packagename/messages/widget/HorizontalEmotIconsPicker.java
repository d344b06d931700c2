/*
 * Shows the emoticons as swipeable pages, with each page a grid of icons, and inserts an icon's
 * text into a message input when it is tapped. onMeasure works out the column count from the width
 * and a row count from half of all rows, fixes the pager's height, and writes these numbers into
 * EmotPagerAdapter. Until that first measure, pageCount is 0, so no page is built. Each page is a
 * GridView with an EmotIconAdapter over its slice of the shared, deduplicated icon array. The
 * listener set here is used as a BaseMessagesFragment and is cleared on detach.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.events.ui.BaseMessagesFragment;
import app.events.ui.EmotIcons;
import app.threads.filter.ThreadFilterMarker;
import app.logging.AppLogger;

@SuppressWarnings("deprecation")
public class HorizontalEmotIconsPicker extends ViewPager {


    /**
     * Shows up to count icons starting at offset; each cell adds the padding on both sides, so a
     * 32px icon with 4px padding gets a 40px cell.
     */
    public static class EmotIconAdapter extends BaseAdapter {
        public Context context;
        public EmotIcons.EmotIcon[] icons;
        public int offset, count;
        public int cellWidth, cellHeight;
        public int padding;

        public EmotIconAdapter(final Context context, final EmotIcons.EmotIcon[] icons, final int iconOffset, final int iconCount, final int iconWidth, final int iconHeight, final int iconPadding) {
            super();
            this.icons = icons;
            this.offset = iconOffset;
            this.count = iconCount;
            this.context = context;
            this.padding = iconPadding;
            this.cellWidth = iconWidth + 2 * iconPadding;
            this.cellHeight = iconHeight + 2 * iconPadding;
        }

        @Override
        public int getCount() {
            // Shortens the last page, e.g. 50 icons, offset 32, count 32 gives min(32, 18) = 18.
            return Math.min(count, icons.length - offset);
        }

        @Override
        public Object getItem(final int position) {
            // Position counts from the page start, so adding offset gives the index in the full
            // array.
            return icons[offset + position];
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            // Reuses a recycled view when one is given; the size, image and padding are set again
            // each time, so a reused view never keeps an old icon.
            ImageView imageView = (ImageView) view;
            if (imageView == null) {
                imageView = new ImageView(this.context);
            }
            final EmotIcons.EmotIcon icon = icons[offset + position];
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
            imageView.setImageResource(icon.iconRes);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(padding, padding, padding, padding);
            return imageView;
        }

    }

    /**
     * Works only after construction has created the adapter, and the click handler later uses the
     * listener as a BaseMessagesFragment.
     */
    public void setEmotIconPickedListener(final ThreadFilterMarker emotIconPickedListener) {
        adapter.listener = emotIconPickedListener;
    }

    public EmotPagerAdapter adapter;

    public HorizontalEmotIconsPicker(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        // The adapter is kept in a field because onMeasure and the listener setter write straight
        // into it.
        setAdapter(adapter = new EmotPagerAdapter(context));
    }

    public static class EmotPagerAdapter extends PagerAdapter {
        public EmotIcons.EmotIcon[] icons;
        public Context context;
        public int itemsPerPage;
        public int pageCount, columns;
        public int cellWidth, cellHeight;
        public int padding;
        public ThreadFilterMarker listener;

        public EmotPagerAdapter(final Context context) {
            super();
            this.context = context;
            final EmotIcons.EmotIcon allEmotIcons[];
            // Only the array reference is read under the class lock; the dedup loop then walks
            // that array outside the lock.
            synchronized (EmotIcons.class) {
                allEmotIcons = EmotIcons.EMOTICONS;
            }

            final Set<Integer> processedIcons = new HashSet<Integer>();
            final List<EmotIcons.EmotIcon> list = new ArrayList<EmotIcons.EmotIcon>();

            // Keeps the first emoticon for each drawable resource, in the original order, so
            // aliases that share an image show once and insert the first alias's text.
            for (final EmotIcons.EmotIcon emoticon : allEmotIcons) {
                final Integer resId = emoticon.iconRes;
                if (!processedIcons.contains(resId)) {
                    processedIcons.add(resId);
                    list.add(emoticon);
                }
            }
            EmotIcons.EmotIcon uniqueList[] = new EmotIcons.EmotIcon[list.size()];
            list.toArray(uniqueList);
            icons = uniqueList;
        }

        public class EmotItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The grid's adapter maps the position to icons[offset + position] for the tapped
                // page.
                final EmotIcons.EmotIcon icon = (EmotIcons.EmotIcon) adapterView.getAdapter().getItem(position);
                final ThreadFilterMarker pickedListener = listener;
                if (pickedListener != null) {
                    // The listener is used as a BaseMessagesFragment to reach its messageInput.
                    final BaseMessagesFragment fragment = (BaseMessagesFragment) pickedListener;
                    final String logMessage = "onEmotIconPicked: " + icon;
                    final int selectionStart = fragment.messageInput.getSelectionStart();
                    final int selectionEnd = fragment.messageInput.getSelectionEnd();
                    final String inserted = icon.text + " ";
                    // min and max order a selection made backwards: a selection from 5 to 2
                    // replaces characters 2 through 5, and an empty selection inserts at the
                    // cursor.
                    fragment.messageInput.getText().replace(Math.min(selectionStart, selectionEnd),
                            Math.max(selectionStart, selectionEnd), inserted, 0, inserted.length());
                }
            }
        }

        /**
         * Removes the grid that instantiateItem added for this page.
         */
        @Override
        public void destroyItem(final View collection, final int position, final Object view) {
            ((ViewPager) collection).removeView((GridView) view);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(final View collection, final int position) {
            // Each page gets a new grid with no spacing; the columns come from the last measure.
            final GridView gridView = new GridView(context);
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(0);
            gridView.setNumColumns(columns);
            gridView.setGravity(Gravity.CENTER);
            gridView.setOnItemClickListener(new EmotItemClickListener());
            // The icon padding dimension also serves as the grid's top padding.
            final int topPadding = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding);
            gridView.setPadding(0, topPadding, 0, 0);
            // Page start in the icon array, e.g. page 2 with 32 items per page starts at 64; the
            // grid is then added at child index 0 and returned as the page key.
            final int offset = position * itemsPerPage;
            gridView.setAdapter(new EmotIconAdapter(context, icons, offset, itemsPerPage, cellWidth, cellHeight, padding));
            ((ViewPager) collection).addView(gridView, 0);
            return gridView;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // The page key is the GridView itself, so a view matches only its own object.
            return view.equals(object);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping the listener releases the fragment, and taps after detach insert nothing.
        adapter.listener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(final int widthSpec, final int heightSpec) {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);
        final Resources res = getResources();
        int cellWidth = res.getDimensionPixelSize(R.dimen.emot_icons_picker_icon_width);
        int cellHeight = res.getDimensionPixelSize(R.dimen.emot_icons_picker_icon_height);
        int padding = res.getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding);
        final int maxHeight = res.getDimensionPixelSize(R.dimen.emot_icons_picker_max_height);

        // Counts the cells that fit across the width, so this is the column count; e.g. 320 / (32
        // + 8) = 8, and max(1, …) keeps it from reaching 0 when the width is small.
        final int rowCount = Math.max(1, widthSize / (cellWidth + padding * 2));
        // Rows needed for all icons, e.g. 50 icons over 8 columns is ceil(6.25) = 7.
        final int allRowsCount = (int) Math.ceil((double) adapter.icons.length / rowCount);
        // Shows half the rows, rounded up, so 7 rows become 4 and the icons take about two pages.
        int visibleRowsCount = (int) Math.ceil(allRowsCount / 2.0);
        // Four paddings plus the visible rows: 4*4 + 40*4 = 176 px; maxHeight only goes to the
        // log.
        final int h = padding * 4 + (cellHeight + padding * 2) * visibleRowsCount;

        String toLog = String.format("EMOTS maxH:%d H:%d rows : %d iconSize:%d iconPadding:%d", maxHeight, h, visibleRowsCount, cellHeight, padding);
        AppLogger.log.verbose(toLog);
        // The height is forced EXACTLY to h, whatever heightMode asked for.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Columns times visible rows, e.g. 8 * 4 = 32 icons per page.
        adapter.itemsPerPage = rowCount * visibleRowsCount;
        adapter.columns = rowCount;
        adapter.cellWidth = cellWidth;
        adapter.cellHeight = cellHeight;
        adapter.padding = padding;
        // Integer division plus one more page for a remainder is a ceiling: 50 / 32 = 1, remainder
        // 18, so 2 pages.
        adapter.pageCount = adapter.icons.length / adapter.itemsPerPage;
        if (adapter.icons.length % adapter.itemsPerPage > 0) {
            adapter.pageCount++;
        }
        // Runs on every measure, so the pager picks up the new page count and sizes.
        adapter.notifyDataSetChanged();
    }
}
