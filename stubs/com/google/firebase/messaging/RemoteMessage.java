// Stand-in for Firebase Cloud Messaging's RemoteMessage: sender, priority and data of one message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final String from;
    private final Map<String, String> data;
    private final int priority;
    private final int originalPriority;

    /**
     * Built from its fields here; Firebase's public constructor takes the message as a Bundle.
     */
    public RemoteMessage(String from, Map<String, String> data, int priority, int originalPriority) {
        this.from = from;
        this.data = data;
        this.priority = priority;
        this.originalPriority = originalPriority;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }

    public int getOriginalPriority() {
        return originalPriority;
    }
}
