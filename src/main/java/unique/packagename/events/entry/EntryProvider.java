/*
 * Builds a static registry of EventEntry objects once, at class load, and answers lookups from it.
 * Message entries come from the contact factories. Group-chat entries come from the subtype
 * factories plus one NotificationRowAdapter per notification subtype. Types 1 and 2 have fixed
 * entries. The getters pick a map or list by event type or view mode, and indexOfEntry turns a
 * type and subtype into a position.
 */
package unique.packagename.events.entry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.chat.attachment.EventEntry;
import app.chat.attachment.CallEntryRenderer;
import app.chat.attachment.NotificationRowAdapter;
import app.chat.attachment.VoicemailEntry;
import app.events.factory.AttachmentEventFactory;
import app.events.factory.EventFactories;

import unique.packagename.events.EventsContract;
import unique.packagename.events.factory.IEventFactory;

public class EntryProvider {
    public static final LinkedHashMap<Integer, EventEntry> typeEntries;
    public static final List<Integer> typeIds;

    public static final LinkedHashMap<Integer, EventEntry> subTypeEntries;
    public static final List<Integer> subTypeIds;

    public static final LinkedHashMap<Integer, EventEntry> fixedEntries;
    public static final List<Integer> defaultIds;

    public static final LinkedHashMap<Integer, List<Integer>> idGroups;

    public static final List<EventEntry> allEntries;
    /**
     * Types 3 and 4 are keyed by subtype and other types by the type itself; a key with no entry
     * gives null.
     */
    public static EventEntry getEntry(int type, int subType) {
        switch (type) {
            case 3:
                return typeEntries.get(Integer.valueOf(subType));
            case 4:
                return subTypeEntries.get(Integer.valueOf(subType));
            default:
                return fixedEntries.get(Integer.valueOf(type));
        }
    }

    public static Collection<EventEntry> getEntries(Type type) {
        switch (type) {
            case MESSAGE:
                return typeEntries.values();
            case GROUP_CHAT:
                return subTypeEntries.values();
            default:
                return allEntries;
        }
    }

    /**
     * In ALL mode, the position is the total size of every group ahead of the type's group in
     * idGroups, plus the subtype's index within its own group.
     */
    public static int indexOfEntry(Integer type, Integer subtype, Type viewMode) {
        switch (viewMode) {
            case MESSAGE:
                return typeIds.indexOf(subtype);
            case GROUP_CHAT:
                return subTypeIds.indexOf(subtype);
            default:
                // offset of the type's group within all groups, plus the subtype's position in it
                int cnt = 0;
                // For example, with five message ids and three group-chat ids, type 4 with a
                // subtype at index 1 gives 6, type 1 with subtype 0 gives 8, and type 2 with
                // subtype 0 gives 9.
                for (Map.Entry<Integer, List<Integer>> entry : idGroups.entrySet()) {
                    if (entry.getKey().equals(type)) {
                        return entry.getValue().indexOf(subtype) + cnt;
                    }
                    cnt += entry.getValue().size();
                }
                // Reached only when the type has no group, giving the total of all group sizes.
                return cnt;
        }
    }

    public enum Type {
        ALL,
        MESSAGE,
        GROUP_CHAT
    }

    static {
        typeEntries = new LinkedHashMap<>();
        for (Map.Entry<Integer, IEventFactory> entry : EventFactories.contactFactories.entrySet()) {
            typeEntries.put(entry.getKey(), entry.getValue().getEntry());
        }
        typeIds = new ArrayList<>(typeEntries.keySet());

        subTypeEntries = new LinkedHashMap<>();
        for (Map.Entry<Integer, IEventFactory> entry : EventFactories.subTypeFactories.entrySet()) {
            subTypeEntries.put(entry.getKey(), entry.getValue().getEntry());
        }

        // A notification subtype that repeats a factory key replaces that entry but keeps the
        // key's original position in the map.
        for (EventsContract.GroupChatNotification.SubType sub : EventsContract.GroupChatNotification.SubType.values()) {
            subTypeEntries.put(sub.subtype, new NotificationRowAdapter());
        }

        // Taken after both loops, so the id order matches the map's iteration order.
        subTypeIds = new ArrayList<>(subTypeEntries.keySet());

        fixedEntries = new LinkedHashMap<>();
        fixedEntries.put(1, new CallEntryRenderer());
        fixedEntries.put(2, new VoicemailEntry());

        defaultIds = new ArrayList<>();
        // Types 1 and 2 have no real subtypes and share this one-id group holding 0.
        defaultIds.add(0);

        idGroups = new LinkedHashMap<>();
        idGroups.put(3, typeIds);
        idGroups.put(4, subTypeIds);
        idGroups.put(1, defaultIds);
        idGroups.put(2, defaultIds);

        allEntries = new ArrayList<>();
        allEntries.addAll(fixedEntries.values());
        allEntries.addAll(typeEntries.values());
        allEntries.addAll(subTypeEntries.values());
    }
}
