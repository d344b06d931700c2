// Stand-in for the Crashlytics kit of Fabric: keeps the user's identifier and name locally.
package com.crashlytics.android;

public class Crashlytics {
    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
