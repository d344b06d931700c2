package app.core.features.geolocation;

import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import unique.packagename.features.geolocation.MapActivity;

/**
 * Fits the camera to the markers' bounds once the map view has been laid out, then removes itself.
 */
public class MarkerBoundsListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final MapActivity activity;
	public final LatLngBounds.Builder bounds;

	public MarkerBoundsListener(MapActivity activity, LatLngBounds.Builder bounds) {
		this.activity = activity;
		this.bounds = bounds;
		activity.mapView.requestLayout();
	}

	@Override
	public void onGlobalLayout() {
		activity.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		// 50 px of padding keeps the outermost markers off the edges.
		activity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}
}
