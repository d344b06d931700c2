/*
 * Adapts a list of Contact objects to list rows showing avatar, name and number. Rows are inflated
 * once and then reused, with their child views cached in a ViewHolder set as the row tag. The
 * contacts list is public and may be changed by other code, which must then call
 * notifyDataSetChanged, as UnblockClickListener does after removing a contact.
 */
package app.block.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.util.List;

import unique.packagename.util.imageloader.AppImageLoader;

public class ContactListAdapter extends BaseAdapter {

	public List<Contact> contacts;
	public final LayoutInflater inflater;
	public AppImageLoader imageLoader;
	
	public ContactListAdapter(Context context, List<Contact> contacts) {
		this.contacts = contacts;
		imageLoader = AppImageLoader.getInstance();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = contacts.get(position);
		String name = contact.name;
		String number = contact.getFirstVisiblePhone().getNumber();
		ViewHolder holder;
		// A null convertView means no row is being recycled, so one is inflated and its child
		// views are looked up once.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.block_list_row, null);
			holder= new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_image);
			holder.name = (TextView) convertView.findViewById(R.id.row_name);
			holder.number = (TextView) convertView.findViewById(R.id.row_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and avatar are set only for contacts that have a name, and cleared otherwise.
		if(contact.name != null) {
			holder.name.setText(name);
			imageLoader.displayPhoto(contact.getAvatarUrl(), holder.avatar, contact.name, 0);
		} else {
			holder.name.setText("");
			holder.avatar.setImageDrawable(null);
		}
		// The stored number is shown with a leading plus sign, e.g. 4912345 becomes +4912345.
		holder.number.setText("+"+number);
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView avatar;
		public TextView name, number;
	}

}
