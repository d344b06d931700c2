// Stand-in for Play Core's in-app update (com.google.android.play:core, not served by Maven
// Central). There is no Play Store here, so no update is ever available.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
