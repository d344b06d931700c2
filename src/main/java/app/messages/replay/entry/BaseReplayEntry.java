/*
 * Draws a compact preview of the event being replied to. createView inflates the row, and a
 * ViewHolder stored as the view's tag lets bind fill the name, body, cancel button, direction line
 * and image without new lookups. Subclasses change only bindBody and hideImage. The contact name
 * is resolved asynchronously, and its callback redraws the name only if the holder still shows the
 * same event. showCancelButton applies to one bind only and is reset to false afterwards, so it
 * must be set again before each bind that should show the button.
 */
package app.messages.replay.entry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;
import app.device.CommonUtils;

import unique.packagename.events.data.EventData;
import unique.packagename.util.imageloader.AppImageLoader;

public class BaseReplayEntry {

	public boolean showCancelButton = false;
	/**
	 * bind casts this to ContactsDao, so whatever is assigned here must be a ContactsDao at bind
	 * time.
	 */
	public ContactSelectionMarker resolver = CommonUtils.contactLookup;
	
	public static class ViewHolder {
		public View line;
		public TextView name;
		public TextView body;
		public ImageView image;
		public ImageView cancelButton;
		public AppImageLoader imageLoader;
		
		public EventData data;
		public Contact contact;
	}
	
	/**
	 * CancelClickListener casts this to EventItemCallback, so it must be set to one before the
	 * cancel button can be clicked.
	 */
	public ReplayHost host;
	
	public interface ReplayHost {
	}
	
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.messages_replay, parent);
		
		ViewHolder holder = new ViewHolder();
		holder.line = view.findViewById(R.id.line);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.body = (TextView) view.findViewById(R.id.body);
		
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.cancelButton = (ImageView) view.findViewById(R.id.button_cancel);
		
		holder.imageLoader = AppImageLoader.getInstance();

		view.setTag(holder);
		
		return view;
	}
	
	public void bind(View view, EventData data) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.data = data;
		// Cleared before bindName so a reused view does not keep the contact name of its previous
		// event.
		holder.contact = null;
		bindName(holder);
		((ContactsDao) this.resolver).getContactForEventAsync(holder.data, false, new ContactNameCallback(holder));
		bindBody(holder);
		if ( showCancelButton ) {
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setOnClickListener(new CancelClickListener(this));
		} else {
			holder.cancelButton.setVisibility(View.GONE);
		}
		if ( holder.data.isIncoming() ) {
			holder.line.setBackgroundResource(R.drawable.line_replay_incoming);
		} else {
			holder.line.setBackgroundResource(R.drawable.line_replay_outgoing);
		}
		// The base version hides the image, and media subclasses override it to load a picture
		// instead.
		hideImage(holder);
		// Resets the one-shot flag so the next bind hides the button unless it is requested again.
		showCancelButton = false;
		view.setTag(holder);
	}
	
	public void bindName(ViewHolder holder) {
		// Outgoing events always read as "you"; incoming ones use the resolved contact name and
		// fall back to the event's displayName.
		if ( !holder.data.isIncoming() ) {
			holder.name.setText(R.string.message_replay_you);
		} else {
			if ( holder.contact != null ) {
				holder.name.setText(holder.contact.name);
			} else {
				holder.name.setText(holder.data.displayName);
			}
		}
	}
	
	public void bindBody(ViewHolder holder) {
		holder.body.setText(holder.data.getText());
	}
	
	public void hideImage(ViewHolder holder) {
		holder.image.setVisibility(View.GONE);
	}
	
	public class ContactNameCallback implements app.contacts.ui.ContactCallback {
		public final ViewHolder holder;
		private final EventData data;
		
		public ContactNameCallback(ViewHolder holder) {
			this.holder = holder;
			this.data = holder.data;
		}
		
		@Override
		public void onContactSelected(Contact contact) {
			// Compares by identity: if the holder was rebound to other data before the lookup
			// finished, the result is dropped.
			if ( holder.data != data ) {
				return;
			}
			holder.contact = contact;
			bindName(holder);
		}
		
	}
}
