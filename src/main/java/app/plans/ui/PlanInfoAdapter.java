package app.plans.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.List;

// list adapter for the plan's feature names
public class PlanInfoAdapter extends BaseAdapter {

	/**
	 * The list is kept as given, not copied, so later changes to it show up after the view is
	 * refreshed.
	 */
	public List<String> items;
	public LayoutInflater inflater;

	public PlanInfoAdapter(Context context, List<String> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so layout parameters on the row's root element are not
			// applied.
			convertView = this.inflater.inflate(R.layout.plan_info_list_row, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.plan_info_entry_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String info = this.items.get(position);
		holder.titleView.setText(info);

		return convertView;
	}

	public class ViewHolder {
		public TextView titleView;
	}
}
