package app.places.web;

import com.google.android.gms.maps.model.LatLng;

/**
 * One place of the places reply, as PlacesFetchTask fills it; fields stay null for a result
 * without a name.
 */
public class Place {
    public String placeId;
    public String name;
    public String url;
    public String vicinity;
    public String icon;
    public LatLng location;
}
