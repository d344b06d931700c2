// Stand-in for the Crashlytics NDK kit of Fabric: there is no native crash reporting here.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
