/*
 * Shared set of pending numbers, where isAllowed is true only for numbers not in the set.
 */
package app.groupchat.info;

import java.util.HashSet;

public class PendingNumberRegistry {

    public static PendingNumberRegistry instance;

    /**
     * Starts empty, so every number is allowed until one is added.
     */
    public HashSet<String> pendingNumbers = new HashSet<>();

    public static PendingNumberRegistry getInstance() {
        if (instance == null) {
            instance = new PendingNumberRegistry();
        }
        return instance;
    }

    public boolean isAllowed(String number) {
        return !pendingNumbers.contains(number);
    }

}
