// Stand-in for the Fabric SDK, which no registry serves: crash reporting can't be had here.
// It accepts the kits the app hands it and does nothing with them.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
