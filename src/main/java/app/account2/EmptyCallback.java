/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package app.account2;

public interface EmptyCallback {
}
