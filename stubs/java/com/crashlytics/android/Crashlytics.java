// Stand-in for the Crashlytics kit, which no registry serves: crash reports are not sent anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
