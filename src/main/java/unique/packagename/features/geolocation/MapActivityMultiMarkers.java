/*
 * Shows on a map one marker for each location message exchanged with one contact number, in either
 * a free chat or a group chat. onCreate reads the number and chat type from the intent. setupMap
 * starts a cursor loader whose id is an entry type's ordinal, and onCreateLoader turns that id
 * into a query. onLoadFinished passes each cursor to loadMarkers, which drops the old markers and
 * builds one icon per row showing the sender, a relative time and an avatar. It then moves the
 * camera to fit the markers. The map, mapView and markers list are inherited from MapActivity.
 */
package unique.packagename.features.geolocation;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.jalvatra.contacts.Contact;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import app.contacts.ui.ContactsDao;
import app.events.factory.EventFactories;
import app.core.features.geolocation.MarkerBoundsListener;
import app.device.CommonUtils;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.LocationEventData;
import unique.packagename.events.entry.EntryProvider;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.PolicyOptionsChatFragment.ChatType;

public class MapActivityMultiMarkers extends MapActivity implements LoaderManager.LoaderCallbacks {
	
	/**
	 * Used as the only selection argument in both queries.
	 */
	public String contactNumber;
	public ChatType chatType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    contactNumber = getIntent().getStringExtra("contactnumber");
	    
	    chatType = (ChatType)getIntent().getExtras().get("chattype");
	    
	    chatType = (ChatType)getIntent().getSerializableExtra("chattype");
	}
	
	/**
	 * Runs once the map is ready. Markers come only from loadMarkers once the cursor loads.
	 */
	@Override
	public void setupMap () {
		// Any chat type other than FREE_CHAT, null included, loads group chat rows.
		EntryProvider.Type loaderType = chatType == ChatType.FREE_CHAT ? EntryProvider.Type.MESSAGE
				: EntryProvider.Type.GROUP_CHAT;
		
		// The type's ordinal becomes the loader id, and onCreateLoader switches on it.
		getSupportLoaderManager().initLoader(loaderType.ordinal(), null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Indexing values() and taking ordinal() gives back id itself. An id outside the enum
		// throws, and an id that matches no case returns null.
		int eventLoaderType = EntryProvider.Type.values()[id].ordinal();
		switch (eventLoaderType) {
			case 1: {
				// Rows with subtype 1 for this number from the free chat table, oldest first.
				return new CursorLoader(this, EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
						"number=? AND subtype in (1)",
						new String[] { contactNumber }, "timestamp");
			}
			case 2: {
				// The same query run against the group chat table.
				return new CursorLoader(this, EventsContract.GroupChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
						"number=? AND subtype in (1)",
						new String[] { contactNumber }, "timestamp");
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished (Loader loader, Object data) {
		loadMarkers((Cursor)data);
	}
	
	@Override
	public void onLoaderReset (Loader loader) {
		
	}
	
	public void loadMarkers (Cursor c) {
		c.toString();
		
		// Markers from an earlier cursor are removed before the rows are read again.
		if (markers != null) {
			for (Marker old : markers)
				old.remove();
			markers.clear();
		}
		// Rewinding before the first row lets the loop read every row, even if the cursor was read
		// before.
		c.moveToPosition(-1);
		
		while (c.moveToNext()) {
			LocationEventData data = null;
			
			// Columns 6 and 7 hold the event type and subtype
			if (EventFactories.getFactory(c.getInt(6), c.getInt(7)) != null)
				data = new LocationEventData(c);
			else {
				// A row whose type and subtype have no factory is logged and gets no marker.
				Log.w("TAG", "Cannot found factory for type:" + c.getInt(6) + " and subtype:" + c.getInt(7));
				continue;
			}
			
			// An empty or missing address becomes a single-space title.
			String title =  MyFirebaseMessagingService.MessagingUtils.isEmptyString(data.getAddress())?" ":data.getAddress();
			MarkerOptions markerOption = new MarkerOptions().title(title);
			Marker mark;
			
			// A new IconGenerator is made for each row, with a transparent background behind the
			// inflated layout.
			IconGenerator iconGenerator = new IconGenerator(this);
			
			iconGenerator.setBackground(getDrawable(R.drawable.transparent_bg));
			
			// The marker layout shows the sender name, a relative time such as minutes ago (60000
			// ms steps), and an avatar.
			View markerView = getLayoutInflater().inflate(R.layout.map_marker, null);
			
			String uri = null;
			Contact contact = null;
			// The contact is looked up by display name and is null when none matches.
			contact = ((ContactsDao) CommonUtils.contactLookup).findContact(data.displayName, false);
			
			if (!data.isIncoming()) {
				((TextView) markerView.findViewById(R.id.map_title)).setText(getString(R.string.message_me));
			} else {
				((TextView) markerView.findViewById(R.id.map_title)).setText((contact!=null) ? contact.name:data.displayName);
			}

			
			((TextView)markerView.findViewById(R.id.map_address)).setText(DateUtils.getRelativeTimeSpanString(new Date(data.timestamp).getTime(), Calendar.getInstance().getTimeInMillis(), 60000L).toString());
			ImageView avatarView = ((ImageView)markerView.findViewById(R.id.map_marker_avatar));
			
			// Incoming rows with a known contact use that contact's avatar URL. Incoming rows from
			// unknown senders pass a null URI and the display name. Outgoing rows use the user's
			// own avatar path.
			if (data.isIncoming()) {
				if (contact != null) {
					uri = contact.getAvatarUrl();
					Bitmap extra = AppImageLoader.getInstance().getBitmap(uri, this, contact.name);
					avatarView.setImageBitmap(extra);
				}
				else {
					Bitmap extra = AppImageLoader.getInstance().getBitmap(null, this, data.displayName);
					avatarView.setImageBitmap(extra);
				}
			}
			else {
				uri = AvatarManager.getInstance().getMyAvatarPath();
				Bitmap extra = AppImageLoader.getInstance().getBitmap(uri, this, getString(R.string.message_me));
				avatarView.setImageBitmap(extra);
			}
			
			iconGenerator.setContentView(markerView);
							
			// The filled-in layout is rendered into a bitmap that becomes the marker icon.
			markerOption = markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
			
			markerOption = markerOption.position(new LatLng (data.getLatitude(), data.getLongitude()));
			
			mark = map.addMarker(markerOption);
			
			// Hands the marker to MapActivity's tracking before it is listed locally.
			trackMarker(mark);
			
			// Created on the first marker, so it stays null until a row produces one.
			if (markers == null)
				markers = new LinkedList<Marker>();
			
			markers.add(mark);
		}
		
		// One marker centres the camera on it at zoom 10. Two or more fit the camera to bounds
		// that include every position. Zero markers, or a null list, leave the camera where it is.
		if (markers != null && markers.size() == 1) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 10);
			map.moveCamera(cameraUpdate);
		} else
			if (markers != null && markers.size() > 1) {
				LatLngBounds.Builder latLngBouilderBounds = LatLngBounds.builder();
				for (int i = 0; i < markers.size(); ++i) {
					latLngBouilderBounds.include(markers.get(i).getPosition());
				}
				// Bounds can only be applied once the map view has been laid out
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new MarkerBoundsListener(this, latLngBouilderBounds));
			}
	}

	@Override
	public GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
		return null;
	}
}
