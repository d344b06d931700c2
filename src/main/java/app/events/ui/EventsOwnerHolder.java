/*
 * PickerActionListener implementation that holds the messages fragment it was created with, in the
 * final fragment field.
 */
package app.events.ui;

import app.messages.picker.PickerActionListener;

public class EventsOwnerHolder implements PickerActionListener {
    public final BaseMessagesFragment fragment;

    public EventsOwnerHolder(BaseMessagesFragment baseMessagesFragment) {
        fragment = baseMessagesFragment;
    }
}
