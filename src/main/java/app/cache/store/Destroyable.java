/*
 * Declares a single teardown hook that implementers use to release what they hold.
 */
package app.cache.store;

public interface Destroyable {
	void destroy();
}
