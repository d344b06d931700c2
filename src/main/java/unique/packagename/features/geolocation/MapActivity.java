/*
 * Hosts a Google map in two modes chosen by the boolean extra "intent_markers": a viewer of the
 * markers passed in the intent, and a picker. onCreate reads the mode and asks for the map, and
 * onMapReady installs the tap listeners only in pick mode before drawing any received markers. In
 * pick mode, map taps, the nearby places dialog and the send item all work on the one tracked
 * marker. place holds the nearby place last chosen for it until the next map tap clears it.
 */
package unique.packagename.features.geolocation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.base.BaseActivity;
import app.places.web.MarkerData;
import app.places.web.Place;
import app.places.web.PlacesFetchTask;
import app.places.web.PlacesListener;

/**
 * The map. Started with "intent_received_markers" it shows those markers at "intent_zoom". Started
 * with "intent_markers" it picks a place: a tap puts the marker, a tap on the marker edits its
 * title, the places item lists places near it, and send returns the markers, the zoom and the
 * chosen place to the caller.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback, PlacesListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Null until onMapReady runs.
	 */
	public GoogleMap map;
	public View mapView;
	/**
	 * Only built by setupMap, and only when markers were received; otherwise it stays null.
	 */
	public List<Marker> markers;
	/** The marker the title field edits and send returns. */
	public Marker marker;
	public Place place;
	public boolean pickMode;
	public EditMarkerTitleFragment editFragment;

	/** Message 2 carries the places PlacesFetchTask found. */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// The handler runs on the main looper, so the dialog can be shown from here.
				showPlaces((List<Place>) msg.obj);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		pickMode = getIntent().getBooleanExtra("intent_markers", false);
		mapView = findViewById(R.id.map);
		editFragment = (EditMarkerTitleFragment) getSupportFragmentManager().findFragmentById(R.id.map_edittitle);
		// The title editor starts hidden; a marker tap shows it and a map tap hides it again.
		getSupportFragmentManager().beginTransaction().hide(editFragment).commit();
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setInfoWindowAdapter(getInfoWindowAdapter());
		if (pickMode) {
			map.setOnMapClickListener(this);
			map.setOnMarkerClickListener(this);
		}
		setupMap();
	}

	/**
	 * Shows the received markers, the camera on the first one.
	 */
	public void setupMap() {
		List<MarkerData> received = (List<MarkerData>) getIntent().getSerializableExtra("intent_received_markers");
		if (received == null || received.isEmpty()) {
			return;
		}
		markers = new LinkedList<Marker>();
		for (MarkerData data : received) {
			Marker m = map.addMarker(new MarkerOptions().position(new LatLng(data.latitude, data.longitude)).title(data.title));
			// trackMarker overwrites marker each time, so after the loop the tracked marker is the
			// last one received, while the camera goes to the first.
			trackMarker(m);
			markers.add(m);
		}
		// Zoom defaults to 14 when the intent has no "intent_zoom".
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), getIntent().getFloatExtra("intent_zoom", 14)));
	}

	public void trackMarker(Marker m) {
		marker = m;
	}

	/**
	 * A null adapter leaves the map's default info window in place; a subclass can override this.
	 */
	public GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
		return null;
	}

	@Override
	public void onMapClick(LatLng point) {
		getSupportFragmentManager().beginTransaction().hide(editFragment).commit();
		// Moving the marker drops the chosen place, so send then returns no place extras.
		place = null;
		if (marker == null) {
			// The first tap creates the marker; later taps only move it.
			trackMarker(map.addMarker(new MarkerOptions().position(point)));
		} else {
			marker.setPosition(point);
		}
	}

	@Override
	public boolean onMarkerClick(Marker m) {
		editFragment.setMarker(m);
		getSupportFragmentManager().beginTransaction().show(editFragment).commit();
		// Returning false lets the map also run its default marker handling after the fragment is
		// shown.
		return false;
	}

	public void showPlaces(final List<Place> places) {
		String[] names = new String[places.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = places.get(i).name;
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				place = places.get(which);
				if (place.location != null) {
					marker.setPosition(place.location);
				}
				marker.setTitle(place.name);
				marker.showInfoWindow();
			}
		}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (pickMode) {
			getMenuInflater().inflate(R.menu.map, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.map_places && marker != null) {
			LatLng at = marker.getPosition();
			// Locale.US keeps a dot as the decimal separator in the coordinates whatever the
			// device locale; the search covers 500 metres around the marker.
			new PlacesFetchTask(String.format(Locale.US,
					"https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%f,%f&radius=500&key=%s",
					at.latitude, at.longitude, getString(R.string.custom_map_key)), this).execute();
			return true;
		}
		if (item.getItemId() == R.id.map_send && marker != null) {
			LinkedList<MarkerData> picked = new LinkedList<MarkerData>();
			// Only the tracked marker is returned, as a one-element list.
			picked.add(new MarkerData(marker));
			Intent data = new Intent();
			data.putExtra("intent_markers", picked);
			// The zoom sent is the camera's current one, not the one received.
			data.putExtra("intent_zoom", map.getCameraPosition().zoom);
			if (place != null) {
				data.putExtra("intent_place_name", place.name);
				data.putExtra("intent_place_url", place.url);
				data.putExtra("intent_place_address", place.vicinity);
			}
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.location_attachment);
	}
}
