/*
 * Lays out every item of an Adapter as direct children of a LinearLayout. setAdapter moves the
 * observer from the old adapter to the new one and rebuilds at once. Each later data change
 * rebuilds all children, handing the previous children back to getView in order as convert views.
 */
package unique.packagename.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class LinearListView extends LinearLayout {

	public Adapter adapter;

	public AdapterDataObserver dataSetObserver = new AdapterDataObserver(this);

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		// Unregistering first stops the old adapter from rebuilding this view after a swap.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataSetObserver);

		this.adapter = adapter;
		adapter.registerDataSetObserver(dataSetObserver);
		dataSetObserver.onChanged();
	}

	public class AdapterDataObserver extends DataSetObserver {

		public LinearListView listView;

		public AdapterDataObserver(LinearListView listView) {
			this.listView = listView;
		}

		@Override
		public void onChanged() {
			// Old children are copied before removeAllViews so they can be offered back as convert
			// views. Child i is reused for position i, and positions beyond the old child count
			// get null.
			ArrayList<View> removedViews = new ArrayList<View>(listView.getChildCount());
			for (int i = 0; i < listView.getChildCount(); i++) {
				removedViews.add(listView.getChildAt(i));
			}
			Iterator<View> viewIterator = removedViews.iterator();

			listView.removeAllViews();
			for (int i = 0; i < listView.adapter.getCount(); i++) {
				View oldView = null;
				if (viewIterator.hasNext())
					oldView = viewIterator.next();
				listView.addView(listView.adapter.getView(i, oldView, listView));
			}

			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			// Invalidation clears all children, and nothing is rebuilt until the next onChanged.
			listView.removeAllViews();
			super.onInvalidated();
		}
	}
}
