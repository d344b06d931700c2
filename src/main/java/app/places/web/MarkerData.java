/*
 * Holds a map marker's longitude, latitude and title as public fields of a Serializable object,
 * copied either from a Marker's position and title or from raw values.
 */
package app.places.web;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public class MarkerData implements Serializable {
	public double longitude;
	public double latitude;
	public String title;
	
	public MarkerData(Marker marker) {
		LatLng position = marker.getPosition();
		String title = marker.getTitle();
		
		this.longitude = position.longitude;
		this.latitude = position.latitude;
		this.title = title;
	}
	
	public MarkerData(double longitude, double latitude, String title) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.title = title;
	}
}
