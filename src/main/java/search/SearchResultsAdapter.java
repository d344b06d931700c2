/*
 * Merges several flat list adapters into one expandable list, with one group per section. headers,
 * children and adapters are all keyed by section type. Most lookups turn a group position into a
 * header, then use its type to reach the section adapter that supplies child rows, ids and views.
 * One shared observer passes changes from any section adapter on to the list.
 */
package search;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

public class SearchResultsAdapter extends BaseExpandableListAdapter {

	/**
	 * Registered on each section adapter in addSection, so a change in any section refreshes the
	 * whole list.
	 */
	public AdapterObserver observer = new AdapterObserver();
	public SparseArray<BaseAdapter> adapters;
	/**
	 * Holds, for each section, a fixed child view type, or -1 to take the type from the section
	 * adapter.
	 */
	public SparseIntArray children;
	public SparseArray<SectionHeader> headers;

	public SearchResultsAdapter() {
		adapters = new SparseArray<BaseAdapter>();
		children = new SparseIntArray();
		headers = new SparseArray<SectionHeader>();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return adapters.get(headers.get(groupPosition).type).getItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return adapters.get(headers.get(groupPosition).type).getItemId(childPosition);
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The contacts section holds 5, so every contact row reports type 5. Message sections hold
		// -1 and ask their adapter.
		if(children.get(headers.get(groupPosition).type) != -1) {
			return children.get(headers.get(groupPosition).type);
		} else return adapters.get(headers.get(groupPosition).type).getItemViewType(childPosition);
	}

	@Override
	public int getChildTypeCount() {
		int result = 0;
		// Sums the view type counts of all sections, reading adapters by index in the SparseArray.
		for(int i = 0; i < adapters.size(); i++) result += adapters.get(i).getViewTypeCount();
		return result;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return adapters.get(headers.get(groupPosition).type).getView(childPosition, convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Looks up the adapter by key using the group position, which matches the type while the
		// section keys run 0 to 3.
		return adapters.get(groupPosition).getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return adapters.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
	                         View convertView, ViewGroup parent) {
		View result;
		 // A section with no rows gets a zero-height header, and each header draw expands its
		 // group, so rows show without a tap.
		 if (adapters.get(headers.get(groupPosition).type).getCount()!=0){
		result =  LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_header_row, null);
		TextView headerTitle = ((TextView) result.findViewById(R.id.text_header));
		headerTitle.setText(headers.get(groupPosition).titleRes);}
		 else {
		 result = LayoutInflater.from(parent.getContext()).inflate(R.layout.zero_height_view, null);
		 }
		((ExpandableListView) parent).expandGroup(groupPosition);

		return result;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * type is the section's fixed child view type, or -1. Adding an existing key again replaces
	 * its entries and registers the observer on the new adapter as well.
	 */
	public void addSection(SectionHeader header, BaseAdapter adapter, int type) {
		this.headers.put(header.type, header);
		this.children.put(header.type, type);
		this.adapters.put(header.type, adapter);
		adapter.registerDataSetObserver(observer);
	}

	public class AdapterObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			SearchResultsAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			SearchResultsAdapter.this.notifyDataSetInvalidated();
		}
	}
}
