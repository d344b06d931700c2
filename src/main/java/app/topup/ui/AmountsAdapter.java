/*
 * Feeds the activity's amounts into list rows, one per item. Each row shows the product amount as
 * its description and the end-user amount as its value. Rows are recycled through a ViewHolder
 * stored in the view's tag.
 */
package app.topup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import unique.packagename.features.transfer.AmountsRow;

public class AmountsAdapter extends BaseAdapter
{
	public LayoutInflater inflater;
	/**
	 * This list is assigned after construction. getCount treats null as empty, while getItem and
	 * getView expect the list to be set.
	 */
	public ArrayList<AmountItem> items;

	public AmountsAdapter(Context ctx)
	{
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount()
	{
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int pos)
	{
		return this.items.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// Every row reports id 0, so items are identified only by position.
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup wrapper)
	{
		ViewHolder holder;
		// Only new rows are inflated and have their children looked up; recycled rows carry their
		// holder in the tag.
		if (view == null)
		{
			view = this.inflater.inflate(R.layout.amounts_list_row, null);
			holder = new ViewHolder();
			holder.descriptionView = (TextView) view.findViewById(R.id.recharge_row_desc);
			holder.valueView = (TextView) view.findViewById(R.id.recharge_row_value);
			holder.amountRow = (AmountsRow) view.findViewById(R.id.amounts_row);
			// Links this row's radio button to its AmountsRow.
			holder.amountRow.setRadio((RadioButton) view.findViewById(R.id.amounts_radio));
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		// Text is set on every call, reused row or not, so a recycled row never keeps the previous
		// item's amounts.
		holder.descriptionView.setText(this.items.get(pos).formatProductAmount());
		holder.valueView.setText(this.items.get(pos).formatEndUserAmount());
		return view;
	}

	public static class ViewHolder
	{
		public TextView descriptionView;
		public AmountsRow amountRow;
		public TextView valueView;
	}
}
