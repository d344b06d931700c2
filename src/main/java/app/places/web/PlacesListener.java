/*
 * Empty interface; PlacesFetchTask takes one as its listener and casts it to MapActivity.
 */
package app.places.web;

public interface PlacesListener {
}
