/*
 * A marker interface with no methods; implementers are cast to EventsOwnerHolder when picker
 * actions run.
 */
package app.messages.picker;

public interface PickerActionListener {

}
