/*
 * Inherits every MessageEventFactory behaviour; getEntry returns a new BaseGroupAdapter, just as
 * the parent's does.
 */
package app.events.factory;

import app.chat.attachment.BaseGroupAdapter;
import app.chat.attachment.EventEntry;

public class ChatMessageEventFactory extends MessageEventFactory {

    @Override
    public EventEntry getEntry() {
        return new BaseGroupAdapter();
    }
}
