/*
 * Adapts PreferenceActivity headers into list rows inflated from a given layout, and caches each
 * row's title, summary, components and divider views in a HeaderViewHolder stored as the row's
 * tag. Each getView call resets the state of every view before applying the header. Any header
 * whose title contains "separator" becomes a divider row. The boolean constructor argument is not
 * read.
 */
package app.prefs.ui;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.core.R;

import java.util.List;

public class HeaderAdapter extends ArrayAdapter<Header> {

	public LayoutInflater inflater;
	public int layoutResId;

	public static class HeaderViewHolder {
		public TextView titleView;
		public TextView summaryView;
		public LinearLayout componentsView;
		public LinearLayout dividerView;

	}

	public HeaderAdapter(Context context, List<Header> objects, int layoutResId,
			boolean b) {
		// Resource id 0 is passed because getView inflates its own layoutResId and does not use
		// the ArrayAdapter default.
		super(context, 0, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		Header header = getItem(position); // Use one of the methods in the API
											// to access the data for the "row"
		CharSequence title = header.getTitle(getContext().getResources());

		HeaderViewHolder holder;
		if (row == null) {
			row = inflater.inflate(layoutResId, parent, false);

			holder = new HeaderViewHolder();
			// The title id comes from com.facebook.core.R, while the other ids come from the app's
			// own R class.
			holder.titleView = (TextView) row.findViewById(R.id.title);
			holder.summaryView = (TextView) row.findViewById(com.cloudphone.xwebphone.R.id.summary);
			holder.componentsView = (LinearLayout) row
					.findViewById(com.cloudphone.xwebphone.R.id.components);
			holder.dividerView = (LinearLayout) row.findViewById(com.cloudphone.xwebphone.R.id.divider);
			row.setTag(holder);
		} else {
			holder = (HeaderViewHolder) row.getTag();
		}

		// All view fields must be updated every time, because the view may be
		// recycled
		holder.componentsView.setVisibility(View.VISIBLE);
		holder.dividerView.setVisibility(View.GONE);
		holder.titleView.setText(header.getTitle(getContext().getResources()));
		CharSequence summary = header.getSummary(getContext().getResources());
		// An empty or null summary is set to GONE, so rows without a summary take no space for it.
		if (!TextUtils.isEmpty(summary)) {
			holder.summaryView.setVisibility(View.VISIBLE);
			holder.summaryView.setText(summary);
		} else {
			holder.summaryView.setVisibility(View.GONE);
		}

		// This is a case-sensitive substring match on the title, so "General separator" becomes a
		// divider but "Separator" does not.
		if (title.toString().contains("separator")) {

			holder.componentsView.setVisibility(View.GONE);
			holder.dividerView.setVisibility(View.VISIBLE);
		}

		return row;
	}

}
