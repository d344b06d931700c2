package app.events.ui;

import app.chat.attachment.EventEntry;

/**
 * Row listener of a conversation list: gives the rows the fragment whose loaders they restart.
 */
public class LoaderCallbackHolder implements EventEntry.Listener {
    public final BaseMessagesFragment fragment;

    public LoaderCallbackHolder(BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }
}
