/*
 * ReplayHost implementation that only keeps the messages fragment it was built for; the reply
 * action sets one as the host of each reply entry.
 */
package app.events.ui;

import app.messages.replay.entry.BaseReplayEntry;

public class EventItemCallback implements BaseReplayEntry.ReplayHost {
    public final BaseMessagesFragment owner;

    public EventItemCallback(BaseMessagesFragment baseMessagesFragment) {
        owner = baseMessagesFragment;
    }
}
