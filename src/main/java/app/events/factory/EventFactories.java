/*
 * Builds static lookup tables that map numeric event types and subtypes to factory instances, and
 * exposes getFactory to choose among them. Type 3 is resolved through contactFactories by subtype,
 * type 4 through subTypeFactories by subtype, and every other type through groupFactories. The
 * tables and the parser lists are filled once, in the static initializer, and the two factory
 * lists reuse instances taken from the maps.
 */
package app.events.factory;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.events.parser.CallParser;
import app.events.parser.EventParser;
import app.events.parser.MediaEventParser;
import app.events.parser.MessageParser;
import app.events.parser.TextEventParser;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.parser.GroupChatEventDataParser;
import unique.packagename.events.factory.IEventFactory;

public class EventFactories {

	/**
	 * Attachment-capable factories, keyed by event type: 3 for messages and 4 for group chat.
	 */
	public static final LinkedHashMap<Integer, AttachmentEventFactory> typeFactories;
	/**
	 * Keyed by event type and used by getFactory for every type other than 3 and 4.
	 */
	public static final LinkedHashMap<Integer, IEventFactory> groupFactories;
	/**
	 * Keyed by subtype for events of type 3. Key 0 is the plain chat message, and keys 1 to 7 are
	 * the attachment kinds.
	 */
	public static final LinkedHashMap<Integer, IEventFactory> contactFactories;
	/**
	 * Keyed by subtype for events of type 4, covering both group chat notifications and
	 * attachments.
	 */
	public static final LinkedHashMap<Integer, IEventFactory> subTypeFactories;
	public static final List<IEventFactory> groupFactoryList;
	public static final List<EventParser> textParsers;
	public static final List<EventParser> mediaParsers;
	public static final List<IEventFactory> contactFactoryList;

	static {
		typeFactories = new LinkedHashMap<>();
		// Each put builds a new instance, so the same factory class exists as separate objects in
		// different maps.
		typeFactories.put(3, new MessageEventFactory());
		typeFactories.put(4, new GroupChatEventFactory());
		groupFactories = new LinkedHashMap<>();
		groupFactories.put(1, new CallEventFactory());
		groupFactories.put(3, new MessageEventFactory());
		groupFactories.put(2, new VoicemailEventFactory());
		groupFactories.put(4, new GroupChatEventFactory());
		contactFactories = new LinkedHashMap<>();
		contactFactories.put(0, new ChatMessageEventFactory());
		contactFactories.put(1, new LocationEventFactory());
		contactFactories.put(7, new LinkEventFactory());
		contactFactories.put(2, new ImageEventFactory());
		contactFactories.put(4, new AudioEventFactory());
		contactFactories.put(3, new VideoEventFactory());
		contactFactories.put(5, new ContactVCardEventFactory());
		contactFactories.put(6, new FileEventFactory());
		subTypeFactories = new LinkedHashMap<>();
		EventsContract.GroupChatNotification.SubType[] subTypes = EventsContract.GroupChatNotification.SubType.values();
		// Reads the first 13 SubType constants, so SubType must have at least 13 of them or an
		// ArrayIndexOutOfBoundsException ends class loading.
		for (int i = 0; i < 13; i++) {
			subTypeFactories.put(subTypes[i].subtype, new GroupChatEventFactory());
		}
		// A later put on a key that already exists replaces the value and keeps the key's first
		// position. For example, if a SubType has subtype 2, key 2 ends up holding
		// ImageEventFactory.
		subTypeFactories.put(0, new GroupChatEventFactory());
		subTypeFactories.put(1, new LocationEventFactory());
		subTypeFactories.put(2, new ImageEventFactory());
		subTypeFactories.put(4, new AudioEventFactory());
		subTypeFactories.put(7, new LinkEventFactory());
		subTypeFactories.put(3, new VideoEventFactory());
		subTypeFactories.put(5, new ContactVCardEventFactory());
		subTypeFactories.put(6, new FileEventFactory());

		groupFactoryList = new LinkedList<>();
		// Holds the same objects stored under keys 4 and 3 of groupFactories, in that order.
		groupFactoryList.add(groupFactories.get(4));
		groupFactoryList.add(groupFactories.get(3));

		contactFactoryList = new LinkedList<>();
		// Leaves out key 0, the chat message factory, and lists only the attachment factories, in
		// the order 1, 2, 4, 3, 5, 6, 7.
		contactFactoryList.add(contactFactories.get(1));
		contactFactoryList.add(contactFactories.get(2));
		contactFactoryList.add(contactFactories.get(4));
		contactFactoryList.add(contactFactories.get(3));
		contactFactoryList.add(contactFactories.get(5));
		contactFactoryList.add(contactFactories.get(6));
		contactFactoryList.add(contactFactories.get(7));

		textParsers = new LinkedList<>();
		textParsers.add(new TextEventParser());
		textParsers.add(new GroupChatEventDataParser());
		textParsers.add(new MessageParser());
		mediaParsers = new LinkedList<>();
		mediaParsers.add(new CallParser());
		mediaParsers.add(new MediaEventParser());
	}

	/**
	 * For example, getFactory(3, 2) gives the ImageEventFactory from contactFactories, and
	 * getFactory(1, 9) gives the CallEventFactory. A key with no entry returns null.
	 */
	public static IEventFactory getFactory(int eventType, int eventSubType) {
		// event types 3 and 4 are resolved by their sub type
		switch (eventType) {
		case 3:
			return contactFactories.get(eventSubType);
		case 4:
			return subTypeFactories.get(eventSubType);
		default:
			return groupFactories.get(eventType);
		}
	}
}
