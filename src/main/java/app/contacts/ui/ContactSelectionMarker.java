/*
 * Empty marker interface, with no methods, for contact selection types.
 */
package app.contacts.ui;

public interface ContactSelectionMarker {
}
