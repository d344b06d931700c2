package app.threads.filter;

/**
 * Marker interface.
 */
public interface ThreadFilterMarker {

}
